/*
 * Holds a transform matrix, a mirrored flag and a zoom factor.
 */
package com.app.mobile;

import android.graphics.Matrix;

public final class PhotoData {
   public Matrix matrix;
   public boolean mirrored;
   public float zoom;
}
