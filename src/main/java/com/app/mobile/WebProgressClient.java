/*
 * Reports load completion from progress updates on Android versions before API 23.
 */
package com.app.mobile;

import android.os.Build;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class WebProgressClient extends WebChromeClient {

    public final UIWeb webView;

    public WebProgressClient(UIWeb webView)
    {
        this.webView = webView;
    }

    public void onProgressChanged(WebView view, int newProgress)
    {

        // onPageCommitVisible only exists from API 23, so older devices treat 100 percent progress
        // with no error page written as the completion signal.
        if (Build.VERSION.SDK_INT < 23) {
            UIWeb web = this.webView;
            if (!web.loadCommitted && newProgress == 100) {
                String url = view.getUrl();
                web.notifyLoadComplete(url);
            }
        }
    }
}
