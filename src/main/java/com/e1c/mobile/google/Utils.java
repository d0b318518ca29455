/*
 * Two helpers called from native code. checkServices reports whether Google Play services are
 * available (ConnectionResult.SUCCESS) for the application context. showInputAppRate asks the
 * Play in-app review manager for a review flow. When the Play Store is missing, that task fails
 * with "Review Error(-1)" (logged under the "PlayCore" tag by the library); a completion listener
 * holding the activity launches the flow once the request succeeds.
 */
package com.e1c.mobile.google;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class Utils {
    @androidx.annotation.Keep
    public static boolean checkServices(Activity activity) {
        Context context = activity.getApplicationContext();
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    @androidx.annotation.Keep
    public static void showInputAppRate(Activity activity) {
        Context context = activity.getApplicationContext();
        // If no application context is returned, the activity itself is used.
        if (context == null)
            context = activity;
        ReviewManager manager = ReviewManagerFactory.create(context);
        // The request is posted to the Play Store's review service on a main-looper handler; with
        // no review service the task is already failed with status -1.
        Task<ReviewInfo> task = manager.requestReviewFlow();
        // Both ways end with a task, and the listener is attached to it together with the manager
        // and activity.
        task.addOnCompleteListener(result -> {
            if (result.isSuccessful())
                manager.launchReviewFlow(activity, result.getResult());
        });
    }
}
