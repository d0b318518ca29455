/*
 * Routes WebView navigation and load events to a UIWeb and replaces failed main-frame loads with a
 * local error page. Link clicks go to native code instead of loading in place. loadCommitted is
 * cleared on each new navigation and on page finish, and set once an error page is written, so at
 * most one error page is written per load.
 */
package com.app.mobile;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Objects;

public final class UIWebViewClient extends WebViewClient {

    public final UIWeb webView;

    public UIWebViewClient(UIWeb webView)
    {
        this.webView = webView;
    }

    /**
     * Returns true when the error is left to the default WebViewClient handling and false when
     * this class takes it over.
     */
    public final boolean handleLoadError(int errorCode, String failingUrl)
    {
        UIWeb web = this.webView;
        // Taken over only while a load is in progress, and only for connect or timeout errors, or
        // host lookup errors when the page did not come from localhost; anything else returns
        // true.
        if (!(web.loading && (errorCode == ERROR_HOST_LOOKUP && !web.loadedFromLocalhost || errorCode == ERROR_CONNECT || errorCode == ERROR_TIMEOUT))) {
            return true;
        }

        // Skipped when this load already has an error page, but the error still counts as handled.
        if (!web.loadCommitted) {
            String connectionErrorText = Utils.NativeLoadString("IDS_WEBVIEW_CONNECTION_ERROR");
            String errorDetailsText = Utils.NativeLoadString("IDS_WEBVIEW_ERROR_DETAILS");
            String failedUrlText = Utils.NativeLoadString("IDS_WEBVIEW_FAILED_URL");
            String retryText = Utils.NativeLoadString("IDS_WEBVIEW_BTN_RETRY");

            // String.valueOf turns a null URL into the text null instead of failing.
            String urlText = String.valueOf(failingUrl);
            // The first argument lands inside a JavaScript string in reload_page, so it gets JS
            // escaping; the fifth is shown as page text, so it is HTML-encoded.
            Object[] formatArgs = new Object[] {escapeJsString(urlText), connectionErrorText, errorDetailsText, failedUrlText, TextUtils.htmlEncode(urlText), retryText};
            String htmlTemplate = "<html><head><meta content=\"width=device-width, minimum-scale=1.0\" name=\"viewport\" /><style>.btn-link {background:none!important;border:none;padding:0!important;color:#069;text-decoration:underline;} .btn-primary {background-color: #fce851;border-color: #fce851;color: black;} .btn-primary:active {color: #fff;background-color: #007bff;border-color: #007bff;} .btn {display: inline-block;font-weight: 400;text-align: center;white-space: nowrap;vertical-align: middle;user-select: none;border: 1px solid transparent;padding: .375rem .75rem;font-size: 1rem;line-height: 1.5;border-radius: .25rem;transition: color .15s ease-in-out,background-color .15s ease-in-out,border-color .15s ease-in-out,box-shadow .15s ease-in-out;text-decoration: none !important;}</style><script language=\"javascript\">function toggle_visibility() {var failed_url=document.getElementById(\"failed_url\");failed_url.style.display=\"block\";var details=document.getElementById(\"details\");details.style.display=\"none\";} function reload_page() {if (document.readyState == \"complete\") {var reload_btn=document.getElementById(\"reload_btn\");reload_btn.disabled=true;window.location.href=\"%s\";}}</script></head><body><div align=\"center\" style=\"color:black;overflow-wrap:break-word;font-size:1rem;font-family: -apple-system,BlinkMacSystemFont,\"Segoe UI\",Roboto,\"Helvetica Neue\",Arial,sans-serif,\"Apple Color Emoji\",\"Segoe UI Emoji\",\"Segoe UI Symbol\";\"><br>%s<br><br><input type=\"button\" class=\"btn-link\" style=\"display:block\" id=\"details\" onclick=\"toggle_visibility()\" value=\"%s\" /><div id=\"failed_url\" style=\"display:none\">%s <br><b>%s</b></div><br><br><input id=\"reload_btn\" type=\"button\" class=\"btn btn-primary\" onclick=\"reload_page()\" value=\"%s\"/></div></body></html>";
            String formattedHtml = String.format(htmlTemplate, formatArgs);
            // The page is written through a single-quoted JS literal, so quotes, backslashes and line breaks are escaped
            String escapedHtml = formattedHtml.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");

            // Set before writing so that a further error for the same load skips this block.
            web.loadCommitted = true;
            web.runJSScript("document.open();document.write('" + escapedHtml + "');document.close();", false);
        }

        return false;
    }

    /**
     * Replaces control characters, both quote marks, backslash, angle brackets, ampersand and the
     * two Unicode line and paragraph separators with a backslash, u and four hex digits, so the
     * value can sit in a quoted script string inside HTML; a single quote, for example, becomes
     * backslash u0027.
     */
    private static String escapeJsString(String value)
    {
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            if (c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Reports the load as complete once the new page's content is first visible.
     */
    public void onPageCommitVisible(WebView view, String url)
    {
        this.webView.notifyLoadComplete(url);
    }

    /**
     * Clearing the flag lets the next failed load write a fresh error page.
     */
    public void onPageFinished(WebView view, String url)
    {
        this.webView.loadCommitted = false;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        if (handleLoadError(errorCode, failingUrl)) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * Returning true stops the WebView from loading the URL itself; native code, reached through
     * nativeHandle, decides what to load.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        UIWeb variant = this.webView;
        variant.loadCommitted = false;
        UIWeb.notifyLoadStarting(variant.nativeHandle, url);
        return true;
    }

    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
    {
        CharSequence description = error.getDescription();
        String descStr = Objects.toString(description);
        int errorCode = error.getErrorCode();
        final Uri url = request.getUrl();
        String urlString = url.toString();
        // Sub-frame errors always get the default handling; main-frame errors get it only when
        // handleLoadError does not take them over.
        if (!request.isForMainFrame() || handleLoadError(errorCode, urlString)) {
            super.onReceivedError(view, request, error);
        }
    }
}
