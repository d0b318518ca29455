/*
 * Opens the OAuth2 login or logout screen on behalf of native code and passes the outcome back
 * through NativeOnResult. The native handle travels inside the intent as the "native" extra, so
 * onLoginResult can route the result to the object that asked without keeping any state here.
 */
package com.app.mobile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;

import androidx.annotation.Keep;

import com.e1c.mobile.oauth2.LoginProcessingActivity;

public class OAuth2LoginImpl {
    @Keep
    public static void login(long nativeHandle, String urlString) {
        // The parsed Uri is discarded; the raw string is what gets passed on.
        Uri.parse(urlString);

        Intent intent = new Intent(App.sActivity, LoginProcessingActivity.class);
        intent.putExtra("url", urlString);
        intent.putExtra("native", nativeHandle);
        intent.putExtra("logout", false);
        intent.setPackage(App.sActivity.getPackageName());
        App.startActivityInternal(intent, true, 5000);
    }

    @Keep
    public static void logout(long nativeHandle, String urlString, String events) {
        // The flag is appended with '&', so urlString is expected to already carry a query string.
        String fullUrl = urlString + "&isLogout=" + events;
        Uri.parse(fullUrl);

        Intent intent = new Intent(App.sActivity, LoginProcessingActivity.class);
        intent.putExtra("url", fullUrl);
        intent.putExtra("native", nativeHandle);
        intent.putExtra("logout", true);
        intent.setPackage(App.sActivity.getPackageName());
        App.startActivityInternal(intent, true, 5000);
    }

    @Keep
    public static void onLoginResult(int resultCode, Intent intent) {
        BaseBundle r = intent.getExtras();

        // OK forwards the returned extras, CANCELED sends "0" followed by empty strings, and any
        // other code sends only empty strings.
        if (resultCode == Activity.RESULT_OK) {
            OAuth2LoginImpl.NativeOnResult(r.getLong("native"), r.getString("vrs"), r.getString("un"), r.getString("pn"), r.getString("idt"));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            OAuth2LoginImpl.NativeOnResult(r.getLong("native"), "0", "", "", "");
        } else {
            OAuth2LoginImpl.NativeOnResult(r.getLong("native"), "", "", "", "");
        }
    }

    @SuppressWarnings("unused")   // native
    public static native void NativeOnResult(long nativeObject, String vrs, String userName, String pn, String idToken);
}
