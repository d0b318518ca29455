/*
 * Linear layout for the OverflowPopup content. While the popup is animating, it measures at
 * exactly the popup's itemSize width and intercepts every touch, so its children receive none.
 */
package com.app.mobile;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public final class ToolbarLayout extends LinearLayout
{
    public final OverflowPopup toolbar;

    public ToolbarLayout(final OverflowPopup toolbar, final Context context)
    {
        super(context);
        this.toolbar = toolbar;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, final int heightMeasureSpec)
    {
        if (this.toolbar.isAnimating())
        {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(this.toolbar.itemSize.width, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event)
    {
        // Outside animation no touches are intercepted, and children handle them as usual.
        return this.toolbar.isAnimating();
    }
}
