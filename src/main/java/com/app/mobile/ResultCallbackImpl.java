/*
 * Routes a visual picker result to App: kind 0 expects a List for onVisualPickerUris, and any
 * other kind expects a Uri for onVisualPickerUri.
 */
package com.app.mobile;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

import java.util.List;

public final class ResultCallbackImpl implements ActivityResultCallback
{
    public final int kind;

    public ResultCallbackImpl(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onActivityResult(Object obj) {
        switch (kind) {
            case 0:
                List list = (List)obj;
                App.onVisualPickerUris(list);
                break;
            default:
                Uri uri = (Uri)obj;
                App.onVisualPickerUri(uri);
        }
    }
}
