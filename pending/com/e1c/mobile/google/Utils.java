/*
 * Two helpers called from native code. checkServices reports whether f_2.b.b returns 0 for the
 * application context. showInputAppRate builds a review manager and a client holding a main-looper
 * Handler. It then gets a task, either by posting a request through manager.a or, when that is
 * null, as an already-failed task with status -1. In both cases m0_2 is attached to the task with
 * the client and activity.
 */
package com.e1c.mobile.google;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import c2.m0_2;

import com.google.android.gms.common.api.Status;

import dc.x_2;

import h5.g_2;

import i5.e_2;
import i5.k_2;

import java.util.HashMap;
import java.util.Locale;

import l2.l_2;

import l3.f_2;

import l4.h_2;
import l4.o_2;

public class Utils {
    @androidx.annotation.Keep
    public static boolean checkServices(Activity activity) {
        Context context = activity.getApplicationContext();
        return f_2.b.b(context, f_2.a) == 0;
    }

    @androidx.annotation.Keep
    public static void showInputAppRate(Activity activity) {
        Context context = activity.getApplicationContext();
        // If no application context is returned, the activity itself is used.
        if (context == null)
            context = activity;
        g_2 reviewManager = new g_2(context);
        l_2 reviewClient = new l_2();
        Looper mainLooper = Looper.getMainLooper();
        reviewClient.b = new Handler(mainLooper);
        reviewClient.a = reviewManager;
        g_2 manager = (g_2) reviewClient.a;
        String packageName = manager.b;
        e_2 logger = g_2.c;
        logger.a("requestInAppReview (%s)", packageName);
        k_2 service = manager.a;
        o_2 task;
        if (service == null) {
            // No review service available: complete with an error status
            Object[] noArgs = new Object[0];
            // The error is logged only when the "PlayCore" tag is loggable at level 6, which is
            // Log.ERROR.
            if (Log.isLoggable("PlayCore", 6)) {
                Log.e("PlayCore", e_2.e(logger.a, "Play Store app is either not installed or not the official version", noArgs));
            }
            Locale locale = Locale.getDefault();
            Integer errorCode = -1;
            HashMap errorNames = j5.a_2.a;
            Integer errorKey = -1;
            // When -1 is not a key in errorNames, the text is "Review Error(-1): ". Otherwise the
            // error name and a documentation link built from j5.a_2.b are appended.
            String message = String.format(locale, "Review Error(%d): %s", errorCode,
                    !errorNames.containsKey(errorKey) ? ""
                    : (String) errorNames.get(errorKey)
                    + " (https://developer.android.com/reference/com/google/android/play/core/review/model/ReviewErrorCode.html#"
                    + (String) j5.a_2.b.get(errorKey) + ")");
            Status status = new Status(-1, message, null, null);
            task = x_2.h(new h5.a_2(status));
        } else {
            h_2 completionSource = new h_2();
            h5.e_2 callback = new h5.e_2(manager, completionSource, completionSource);
            i5.h_2 request = new i5.h_2(service, completionSource, completionSource, callback);
            // The request runs on the handler returned by service.a(), and the task from
            // completionSource becomes the result.
            service.a().post(request);
            task = completionSource.a;
        }
        // Both branches end with a task, and m0_2 is attached to it together with reviewClient and
        // activity.
        task.b(new m0_2(1, reviewClient, activity));
    }
}
