/*
 * Watches an anchor view before every draw and tells its PositionTracker when the view has moved
 * on screen or its visible area has changed. The tracker owns every array and rectangle used here,
 * so each frame reuses them rather than allocating new ones. Its last* fields hold the values seen
 * at the previous report.
 */
package com.app.mobile;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.Arrays;

public final class CallActionType implements ViewTreeObserver.OnPreDrawListener {
   public final PositionTracker tracker;

   public CallActionType(PositionTracker tracker) {
      super();
      this.tracker = tracker;
   }

   @Override
   public final boolean onPreDraw() {
      PositionTracker tracker = this.tracker;
      Rect lastVisibleRect = tracker.lastVisibleRect;
      View anchor = tracker.anchorView;
      int[] location = tracker.location;
      anchor.getLocationOnScreen(location);
      View rootView = anchor.getRootView();
      int[] rootLocation = tracker.rootLocation;
      rootView.getLocationOnScreen(rootLocation);
      Rect visibleRect = tracker.visibleRect;
      anchor.getGlobalVisibleRect(visibleRect);
      // getGlobalVisibleRect is relative to the window, so shifting it by the root view's screen
      // position puts it in the same screen coordinates as location.
      visibleRect.offset(rootLocation[0], rootLocation[1]);
      int[] lastLocation = tracker.lastLocation;
      if(!Arrays.equals(location, lastLocation) || !visibleRect.equals(lastVisibleRect)) {
         tracker.onPositionChanged();
         // Stored only after a report, so the next frame compares against the last reported state.
         lastLocation[0] = location[0];
         lastLocation[1] = location[1];
         lastVisibleRect.set(visibleRect);
      }

      // Returning true lets the current draw go ahead.
      return true;
   }
}
