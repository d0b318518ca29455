/*
 * Subclasses MediaProjection.Callback without overriding anything, so projection events get the
 * base class's behaviour.
 */
package com.e1c.mobile.videocalls;

import android.media.projection.MediaProjection;

public final class ScreenCaptureCallback extends MediaProjection.Callback {
}
