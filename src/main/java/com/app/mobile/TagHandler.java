/*
 * Callback that receives an NFC Tag together with an array of Parcelables.
 */
package com.app.mobile;

import android.nfc.Tag;
import android.os.Parcelable;

public interface TagHandler {
    void handleTag(Tag tag, Parcelable[] parcelable);
}
