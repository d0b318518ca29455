/*
 * Log-accelerate curve of the overflow open/close animations: 1 - f(1 - t) / f(1), f(x) = 1 - 100^-x.
 */
package com.app.mobile;

import android.view.animation.Interpolator;

public final class ExponentialInterpolator implements Interpolator {
    public static final int BASE = 100;
    public static final float SCALE = 1.0f / curve(1.0f);

    public static float curve(float t) {
        return (float) (1.0 - Math.pow(BASE, -t));
    }

    @Override
    public float getInterpolation(float t) {
        return 1.0f - curve(1.0f - t) * SCALE;
    }
}
