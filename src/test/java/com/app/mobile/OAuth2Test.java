package com.app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import com.e1c.mobile.oauth2.LoginProcessingActivity;
import com.e1c.mobile.oauth2.RedirectReceiverActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OAuth2Test.Engine.class)
public class OAuth2Test {
    @Implements(OAuth2LoginImpl.class)
    public static class Engine {
        static final List<String> results = new ArrayList<>();

        @Implementation
        protected static void NativeOnResult(long handle, String vrs, String user, String pn, String idToken) {
            results.add(handle + " " + vrs + " " + user + " " + pn + " " + idToken);
        }
    }

    private App app;

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        app = Robolectric.buildActivity(App.class).get();
        App.sActivity = app;
        Engine.results.clear();
    }

    /** Runs an engine call that waits for App's activity result; gives what it started, then answers it. */
    static ShadowActivity.IntentForResult startedFromEngine(App app, Runnable call, int resultCode, Intent result) throws InterruptedException {
        Thread engine = new Thread(call, "engine");
        engine.start();
        ShadowActivity.IntentForResult started = null;
        for (int i = 0; i < 200 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedActivityForResult();
            if (started == null) {
                Thread.sleep(10);
            }
        }
        shadowOf(app).receiveResult(started.intent, resultCode, result);
        engine.join(5000);
        assertTrue("the engine's call returned", !engine.isAlive());
        return started;
    }

    private static Intent loginIntent(App app) {
        return new Intent(app, LoginProcessingActivity.class).putExtra("url", "https://idp/auth?a=1")
                .putExtra("native", 77L).putExtra("logout", false);
    }

    @Test
    public void loginAndLogoutStartTheProcessingActivityForResult() throws InterruptedException {
        ShadowActivity.IntentForResult login = startedFromEngine(app, () -> OAuth2LoginImpl.login(77, "https://idp/auth?a=1"), Activity.RESULT_CANCELED, new Intent().putExtra("native", 77L));
        assertEquals(5000, login.requestCode);
        assertEquals(LoginProcessingActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals("https://idp/auth?a=1", login.intent.getStringExtra("url"));
        assertEquals(77, login.intent.getLongExtra("native", 0));
        assertEquals(Arrays.asList("77 0   "), Engine.results);

        ShadowActivity.IntentForResult logout = startedFromEngine(app, () -> OAuth2LoginImpl.logout(78, "https://idp/out?a=1", "all"), Activity.RESULT_OK, null);
        assertEquals("https://idp/out?a=1&isLogout=all", logout.intent.getStringExtra("url"));
        assertTrue(logout.intent.getBooleanExtra("logout", false));
    }

    @Test
    public void theRedirectIsDecryptedAndItsFieldsReachTheEngine() throws Exception {
        ActivityController<LoginProcessingActivity> controller = Robolectric.buildActivity(LoginProcessingActivity.class, loginIntent(app)).create();
        LoginProcessingActivity activity = controller.get();
        assertTrue("the redirect scheme resolves and a client key was made", activity.launchReady);
        assertEquals("https://idp/auth?a=1&clikey=" + activity.clientKey + "&appid=akcl.dev.grm", activity.url);
        activity.bound = true; // the Custom Tab is open

        String fields = "vrs=" + Base64.encodeToString("v1".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) + "&un=alice&pn=Alice&idt=tok";
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.decode(activity.clientKey, Base64.DEFAULT), "AES"), new IvParameterSpec(new byte[16]));
        String once = Base64.encodeToString(cipher.doFinal(fields.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        String res = Base64.encodeToString(once.getBytes(StandardCharsets.US_ASCII), Base64.NO_WRAP);
        controller.newIntent(new Intent().setData(Uri.parse("e1c://akcl.dev.grm/oauth2redirect?res=" + Uri.encode(res)))).resume();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        OAuth2LoginImpl.onLoginResult(Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        assertEquals(Arrays.asList("77 v1 alice Alice tok"), Engine.results);
    }

    @Test
    public void aRedirectWithoutItsResultEndsTheLoginWithoutData() {
        ActivityController<LoginProcessingActivity> controller = Robolectric.buildActivity(LoginProcessingActivity.class, loginIntent(app)).create();
        LoginProcessingActivity activity = controller.get();
        activity.bound = true;
        controller.newIntent(new Intent().setData(Uri.parse("e1c://akcl.dev.grm/oauth2redirect?error=access_denied"))).resume();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        OAuth2LoginImpl.onLoginResult(Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        assertEquals(Arrays.asList("77 null null null null"), Engine.results);
    }

    @Test
    public void withoutABrowserTheLoginEndsWithAnError() {
        shadowOf(app.getApplication()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        LoginProcessingActivity activity = Robolectric.buildActivity(LoginProcessingActivity.class, loginIntent(app)).setup().get();

        assertTrue(activity.isFinishing());
        assertEquals(2, shadowOf(activity).getResultCode());
        OAuth2LoginImpl.onLoginResult(2, shadowOf(activity).getResultIntent());
        assertEquals(Arrays.asList("77    "), Engine.results);
    }

    @Test
    public void theRedirectReceiverHandsTheUriToTheWaitingLogin() {
        Uri redirect = Uri.parse("e1c://akcl.dev.grm/oauth2redirect?res=abc");
        Intent view = new Intent(Intent.ACTION_VIEW, redirect);
        assertEquals("the manifest routes the redirect", RedirectReceiverActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);

        RedirectReceiverActivity receiver = Robolectric.buildActivity(RedirectReceiverActivity.class, view).create().get();
        Intent next = shadowOf(receiver).getNextStartedActivity();
        assertEquals(LoginProcessingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(redirect, next.getData());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, next.getFlags());
        assertTrue(receiver.isFinishing());
    }
}
