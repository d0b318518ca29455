package com.app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The engine's web view: UIWeb's @Keep methods and the page notices its clients send back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {UIWebTest.ShadowUIWebNative.class, UIWebTest.ShadowUtilsNative.class})
public class UIWebTest {
    /** Records UIWeb's notices to the engine. */
    @Implements(className = "com.app.mobile.UIWeb", isInAndroidSdk = false)
    public static class ShadowUIWebNative extends ShadowWebView {
        static final List<String> notices = new ArrayList<>();

        @Implementation
        protected static void NativeOnLoadStarting(long handle, String url) {
            notices.add("starting " + handle + " " + url);
        }

        @Implementation
        protected static void NativeOnLoadComplete(long handle, String url) {
            notices.add("complete " + handle + " " + url);
        }

        @Implementation
        protected static void NativeOnJSResult(long handle, String result) {
            notices.add("js " + handle + " " + result);
        }
    }

    /** The engine's strings: each text is its id. */
    @Implements(className = "com.app.mobile.Utils", isInAndroidSdk = false)
    public static class ShadowUtilsNative {
        @Implementation
        protected static String NativeLoadString(String id) {
            return id;
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private UIWeb web;

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        App.sActivity = Robolectric.buildActivity(App.class).get();
        ShadowUIWebNative.notices.clear();
        web = (UIWeb) UIWeb.create(77L);
    }

    @After
    public void tearDown() {
        App.sActivity = null;
    }

    private WebViewClient client() {
        return shadowOf((WebView) web).getWebViewClient();
    }

    @Test
    public void createdViewRunsScriptsAndTakesTheEnginesSettings() {
        WebSettings settings = web.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(client() instanceof UIWebViewClient);
        assertTrue(shadowOf((WebView) web).getWebChromeClient() instanceof WebProgressClient);

        web.setUserAgent("Engine/1.0");
        web.setSupportZoom(false);
        web.setStorageEnabled(true);
        assertEquals("Engine/1.0", settings.getUserAgentString());
        assertFalse(settings.supportZoom());
        assertTrue(settings.getDomStorageEnabled());
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, settings.getCacheMode());
        web.setStorageEnabled(false);
        assertEquals(WebSettings.LOAD_NO_CACHE, settings.getCacheMode());
    }

    @Test
    public void loadsUrlsAndLocalFiles() throws Exception {
        web.loadUrl("http://localhost:8080/app");
        assertEquals("http://localhost:8080/app", shadowOf((WebView) web).getLastLoadedUrl());
        assertTrue(web.loadedFromLocalhost);
        assertTrue(web.loading);

        File page = folder.newFile("page.html");
        Files.write(page.toPath(), "<p>local</p>".getBytes("UTF-8"));
        assertTrue(web.loadFile(page.getPath(), "html"));
        ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) web).getLastLoadDataWithBaseURL();
        assertEquals("<p>local</p>", data.data);
        assertEquals("text/html", data.mimeType);
        assertFalse(web.loadedFromLocalhost);

        assertFalse(web.loadFile(new File(folder.getRoot(), "missing.html").getPath(), "html"));
    }

    @Test
    public void mimeTypeComesFromTheExtensionOrDefaultsToHtml() {
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
        assertEquals("text/plain", UIWeb.getMimeTypeFromExtension("txt"));
        assertEquals("text/html", UIWeb.getMimeTypeFromExtension("unknown"));
    }

    @Test
    public void scriptResultGoesToTheEngineWhenAsked() {
        web.runJSScript("1+1", true);
        assertEquals("1+1", shadowOf((WebView) web).getLastEvaluatedJavascript());
        shadowOf((WebView) web).getLastEvaluatedJavascriptCallback().onReceiveValue("2");
        assertEquals(List.of("js 77 2"), ShadowUIWebNative.notices);

        web.runJSScript("void 0", false);
        assertNull(shadowOf((WebView) web).getLastEvaluatedJavascriptCallback());
    }

    @Test
    public void navigationIsLeftToTheEngineAndCommitReportsCompletion() {
        web.loadUrl("https://example.org/");
        assertTrue(client().shouldOverrideUrlLoading(web, "https://example.org/next"));
        client().onPageCommitVisible(web, "https://example.org/next");
        assertEquals(List.of("starting 77 https://example.org/next", "complete 77 https://example.org/next"),
                ShadowUIWebNative.notices);
        assertFalse(web.loading);
    }

    @Test
    public void connectionErrorShowsTheRetryPageOnlyForRemotePages() {
        web.loadUrl("https://example.org/a'b");
        client().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", "https://example.org/a'b");
        String script = shadowOf((WebView) web).getLastEvaluatedJavascript();
        assertTrue(script.startsWith("document.open();document.write('"));
        assertTrue(script.contains("IDS_WEBVIEW_CONNECTION_ERROR"));
        assertTrue(script.contains("IDS_WEBVIEW_BTN_RETRY"));
        assertTrue("the URL is escaped for the page's script", script.contains("https://example.org/a\\\\u0027b"));
        assertTrue(web.loadCommitted);

        UIWeb local = (UIWeb) UIWeb.create(78L);
        local.loadUrl("http://localhost/app");
        local.getUrl();
        shadowOf((WebView) local).getWebViewClient()
                .onReceivedError(local, WebViewClient.ERROR_HOST_LOOKUP, "no host", "http://localhost/app");
        assertNull(shadowOf((WebView) local).getLastEvaluatedJavascript());
    }

    @Test
    public void failedImageOfAPageLeavesThePageAlone() {
        web.loadUrl("https://example.org/");
        WebResourceRequest image = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://cdn.example.org/a.png"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        client().onReceivedError(web, image, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "no host"; }
        });
        assertNull(shadowOf((WebView) web).getLastEvaluatedJavascript());
        assertFalse(web.loadCommitted);
    }

    @Test
    public void syncedGeometryIsTheViewsBoundsAndPosition() {
        UIViewTest.syncGeometry(web, Color.GREEN, Color.BLACK, 1, 300f, 200f, 150f, 100f, 0.75f, 1f);
        RectF bounds = new RectF();
        web.getBounds(bounds);
        assertEquals(new RectF(0f, 0f, 300f, 200f), bounds);
        PointF position = new PointF();
        web.getPosition(position);
        assertEquals(new PointF(150f, 100f), position);
        assertEquals(Color.GREEN, web.getBackgroundColor());
        assertEquals(Color.BLACK, web.getBorderColor());
        assertEquals(0.75f, web.getAlpha(), 0f);
        assertSame(UIWeb.matchParentParams, web.getLayoutParams());
    }
}
