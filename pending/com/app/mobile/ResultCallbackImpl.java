/*
 * Routes a visual picker result to App: kind 0 expects a List for onVisualPickerResult, and any
 * other kind expects a Uri for onVisualPickerUri.
 */
package com.app.mobile;

import android.net.Uri;

import java.util.List;

public final class ResultCallbackImpl implements e.b_2
{
    public final int kind;

    public ResultCallbackImpl(int kind) {
        this.kind = kind;
    }

    @Override
    public final void a(Object obj) {
        switch (kind) {
            case 0:
                List list = (List)obj;
                App.onVisualPickerResult(list);
                break;
            default:
                Uri uri = (Uri)obj;
                App.onVisualPickerUri(uri);
        }
    }
}
