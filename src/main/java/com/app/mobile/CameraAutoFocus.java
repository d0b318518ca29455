/*
 * Keeps the camera refocusing as long as the focus mode read at construction is one listed in
 * CONTINUOUS_FOCUS_MODES. startAutoFocus asks the camera to focus, and the camera answers through
 * onAutoFocus. While focusing stays true, onAutoFocus schedules a FocusTask on the AsyncTask
 * thread pool. cancelFocus clears that flag, stops the pending task and cancels the camera's
 * focus. All three methods are synchronized, so focusing and focusTask change together.
 */
package com.app.mobile;

import android.hardware.Camera;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.concurrent.Executor;

public final class CameraAutoFocus implements Camera.AutoFocusCallback {
   public static final ArrayList CONTINUOUS_FOCUS_MODES = new ArrayList(4);
   public final Camera camera;
   public final boolean continuous;
   public boolean focusing;
   public long focusDelayMs = 1000L;
   public FocusTask focusTask;

   static {
      CONTINUOUS_FOCUS_MODES.add("auto");
      CONTINUOUS_FOCUS_MODES.add("macro");
      CONTINUOUS_FOCUS_MODES.add("continuous-video");
   }

   public CameraAutoFocus(Camera camera) {
      super();
      this.camera = camera;
      String focusMode = camera.getParameters().getFocusMode();
      // Both flags start true only for a listed mode; otherwise nothing is ever scheduled, because
      // startAutoFocus also checks continuous.
      this.focusing = this.continuous = CONTINUOUS_FOCUS_MODES.contains(focusMode);
      // Calling the callback directly schedules the first task without waiting for a camera focus
      // result.
      this.onAutoFocus(false, camera);
   }

   public final synchronized void cancelFocus() {
      if(this.continuous) {
         try {
            this.camera.cancelAutoFocus();
         } catch (RuntimeException e) {
            e.printStackTrace();
         }
      }

      AsyncTask task = this.focusTask;
      if(task != null) {
         task.cancel(true);
         this.focusTask = null;
      }

      this.focusing = false;
   }

   @Override
   public final synchronized void onAutoFocus(boolean success, Camera camera) {
      if(this.focusing) {
         // A new task is created on each callback and replaces the stored reference, so
         // cancelFocus can cancel only the latest one.
         this.focusTask = new FocusTask(1, this);
         try {
            // The executor is read by reflection from the public static field; if that throws, the
            // exception is printed and no task runs.
            Executor executor = (Executor)AsyncTask.class.getField("THREAD_POOL_EXECUTOR").get(AsyncTask.class);
            this.focusTask.executeOnExecutor(executor, null);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   public final synchronized void startAutoFocus() {
      if(this.continuous) {
         this.focusing = true;

         try {
            this.camera.autoFocus(this);
         } catch (RuntimeException e) {
            e.printStackTrace();
         }
      }
   }
}
