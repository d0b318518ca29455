/*
 * Receives a WebView value callback, casting the result to Boolean and reading the shared lock
 * from HTTPConnectionImpl.
 */
package com.app.mobile;

import android.webkit.ValueCallback;

public final class BooleanValueCallback implements ValueCallback
{
    @Override
    public void onReceiveValue(final Object object)
    {
        final Boolean result = (Boolean)object;
        final Object lock = HTTPConnectionImpl.sLock;
    }
}
