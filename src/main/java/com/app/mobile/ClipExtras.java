/*
 * Static helpers that each set one flag on a Message, a PersistableBundle or an
 * AccessibilityNodeInfo.
 */
package com.app.mobile;

import android.os.Message;
import android.os.PersistableBundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

public abstract class ClipExtras {
   public static void markAsynchronous(Message message) {
      // A Looper does not hold asynchronous messages back behind a synchronization barrier.
      message.setAsynchronous(true);
   }

   public static void markSensitive(PersistableBundle bundle) {
      bundle.putBoolean("android.content.extra.IS_SENSITIVE", true);
   }

   public static void setPeriodic(PersistableBundle bundle, boolean periodic) {
      bundle.putBoolean("EXTRA_IS_PERIODIC", periodic);
   }

   public static void setTraversalAfter(View view, AccessibilityNodeInfo info) {
      // Orders accessibility traversal so that this node comes after the given view.
      info.setTraversalAfter(view);
   }
}
