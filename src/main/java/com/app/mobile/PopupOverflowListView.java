package com.app.mobile;

import android.view.MotionEvent;
import android.widget.ListView;

/**
 * List view shown in the overflow popup. Touch events are swallowed while the
 * popup animates, and its height is fixed by the popup's sizes.
 */
public final class PopupOverflowListView extends ListView
{
   public final OverflowPopup popup;

   public PopupOverflowListView(OverflowPopup popup)
   {
      super(popup.context);
      this.popup = popup;
   }

   @Override
   public final boolean awakenScrollBars()
   {
      return super.awakenScrollBars();
   }

   @Override
   public final boolean dispatchTouchEvent(MotionEvent event)
   {
      return popup.isAnimating() || super.dispatchTouchEvent(event);
   }

   @Override
   public final boolean hasWindowFocus()
   {
      if (super.hasWindowFocus())
         return true;
      return false;
   }

   @Override
   public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
   {
      OverflowPopup popup = this.popup;
      final int height = popup.overflowSize.height - popup.overflowButtonSize.height;

      heightMeasureSpec = MeasureSpec
        .makeMeasureSpec(height, MeasureSpec.EXACTLY);
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
   }
}
