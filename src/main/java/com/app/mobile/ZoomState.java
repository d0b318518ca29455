/*
 * Zoom factor, x and y offsets and image scale type of a view.
 */
package com.app.mobile;

import android.widget.ImageView;

public final class ZoomState
{
    public float zoom;
    public float offsetX;
    public float offsetY;
    public ImageView.ScaleType scaleType;
}
