/*
 * Runs an OAuth2 login or logout round trip in a browser tab and hands the outcome back with
 * setResult, adding the native handle to the result. onCreate checks the extras and that the app's
 * oauth2redirect URI resolves to an activity. For a login it also creates an AES key and appends
 * it and the package name to the URL, then sets launchReady. The first onResume binds the
 * custom-tabs service through CustomTabsConnection. A later onResume reads the data of the intent
 * stored by onNewIntent, decrypts its res parameter with clientKey, and finishes with the decoded
 * fields.
 */
package com.e1c.mobile.oauth2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import androidx.browser.customtabs.CustomTabsClient;

import browsertabs.CustomTabsConnection;

public class LoginProcessingActivity extends Activity {

    public long nativeHandle;
    public String url;
    public String clientKey;
    public boolean logout;

    public CustomTabsConnection connection;
    public boolean bound;
    public boolean launchReady;

    /**
     * Every finish in this class goes through here, so each result carries the native handle. A
     * null intent is replaced by an empty one.
     */
    public final void finishWithResult(int resultCode, Intent intent) {
        if(intent == null) {
            intent = new Intent();
        }

        intent.putExtra("native", nativeHandle);
        setResult(resultCode, intent);
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bound = false;
        launchReady = false;

        Bundle extras = getIntent().getExtras();
        if(extras == null) {
            // Missing extras leave launchReady false, so the first onResume finishes with result
            // code 2.
            return;
        }

        nativeHandle = extras.getLong("native");
        logout = extras.getBoolean("logout");
        // Sanity check.
        String packageName = getPackageName();
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("e1c://" + packageName + "/oauth2redirect"));
        // If nothing resolves the app's redirect URI, setup stops with launchReady false, and
        // onResume finishes with code 2.
        if(browserIntent.resolveActivity(getPackageManager()) == null) {
            return;
        }

        url = extras.getString("url");
        if(url == null || url.isEmpty()){
            return;
        }

        if(!logout) {
            try {
                // A new AES key of the provider's default size is made for each login. Its Base64
                // form, with no line breaks, goes into clientKey and later decrypts the response.
                // Any failure leaves clientKey null and stops setup.
                KeyGenerator keyGen = KeyGenerator.getInstance("AES");
                Key key = keyGen.generateKey();

                clientKey = new String(Base64.encode(key.getEncoded(), Base64.NO_WRAP), "UTF-8");
            }catch (Exception e) {
                e.printStackTrace();
            }

            if(clientKey == null || clientKey.isEmpty()) {
                return;
            }

            // Parameters are appended with '&', so "...?a=1" becomes "...?a=1&clikey=K&appid=pkg";
            // the incoming URL is expected to already hold a query string.
            url += "&clikey=" + clientKey;
        }

        url += "&appid=" + packageName;
        launchReady = true;
    }

    @Override
    public final void onDestroy() {
        // The connection exists only after onResume created it. It is set to null after unbinding
        // so it is not unbound twice.
        if(connection != null) {
            unbindService(connection);
            connection = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the redirect intent makes the next onResume read its data rather than the
        // original launch intent.
        setIntent(intent);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // bound is false only on the first resume. Returning after binding leaves result handling
        // to a later resume, and a failed or unready setup finishes with code 2.
        if(!bound) {
            if(launchReady) {
                connection = new CustomTabsConnection(this);

                boolean connected = CustomTabsClient.bindCustomTabsService(this, "com.android.chrome", connection);
                if(!connected) {
                    finishWithResult(2, null);
                    return;
                }
                bound = true;
            } else {
                finishWithResult(2, null);
            }
            return;
        }

        // restart LoginProcessingActivity with data intent return back from url launched in CustomTabs
        getIntent();
        // A later resume whose intent has no data URI means no redirect arrived, so the result is
        // RESULT_CANCELED.
        if(getIntent().getData() == null) {
            // cancel OAuth2 User Action
            finishWithResult(RESULT_CANCELED, null);
            return;
        }

        Bundle bundle = null;
        // A logout skips all decoding and finishes with RESULT_OK and no extras.
        if(!logout) {
            Uri uri = getIntent().getData();
            if(uri != null) {
                String res = uri.getQueryParameter("res");
                if(!logout) {
                    try {
                        // res is Base64 twice over: the outer decode gives Base64 text, and the
                        // inner decode gives the ciphertext. That ciphertext is decrypted with
                        // AES/CBC/PKCS5Padding using the client key and a zero-filled 16-byte IV.
                        String enc = new String(Base64.decode(res, Base64.DEFAULT));
                        byte[] inBytes = Base64.decode(enc, Base64.DEFAULT);
                        byte[] keysBytes = Base64.decode(clientKey, Base64.DEFAULT);

                        SecretKey keys = new SecretKeySpec(keysBytes, "AES");
                        byte[] IV = new byte[16];
                        AlgorithmParameterSpec params = new IvParameterSpec(IV);

                        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                        cipher.init(Cipher.DECRYPT_MODE, keys, params);
                        byte[] outBytes = cipher.doFinal(inBytes);

                        res = new String(outBytes, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                        res = "";
                    }

                    // An empty result, whether from a failed decryption or an empty plaintext,
                    // still finishes with RESULT_OK but without vrs, un, pn or idt.
                    if(res.isEmpty()) {
                        // decryption failed: finish without result data
                        finishWithResult(RESULT_OK, null);
                        return;
                    }
                }

                // The decrypted text is a query string. Prefixing "fake.uri?" lets
                // getQueryParameter split it and URL-decode each value, so "vrs=0&un=a" gives vrs
                // "0" and un "a".
                uri = Uri.parse("fake.uri?" + res);
                String vrs = uri.getQueryParameter("vrs");
                // A vrs of "0" is passed on unchanged; any other value is Base64-decoded first.
                if(!vrs.equals("0")) {
                    vrs = new String(Base64.decode(vrs, Base64.DEFAULT));
                }

                bundle = new Bundle();
                bundle.putString("vrs", vrs);
                bundle.putString("un", uri.getQueryParameter("un"));
                bundle.putString("pn", uri.getQueryParameter("pn"));

                String idt = uri.getQueryParameter("idt");
                // idt becomes an empty string when it is absent, while un and pn are stored as
                // returned, which may be null.
                if(idt == null) {
                    idt = "";
                }
                bundle.putString("idt", idt);
            }
        }

        Intent intent = new Intent();
        if(bundle != null) {
            intent.putExtras(bundle);
        }
        // RESULT_OK = -1
        finishWithResult(RESULT_OK, intent);
    }
}
