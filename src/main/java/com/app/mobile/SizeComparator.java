/*
 * Compares image sizes by pixel area, using android.util.Size for kind 0 and the older Camera.Size
 * for any other kind.
 */
package com.app.mobile;

import android.hardware.Camera;
import android.util.Size;

import java.util.Comparator;

// orders sizes by area; the products are computed as long to avoid overflow
public final class SizeComparator implements Comparator
{
    public final int kind;

    public SizeComparator(final int kind)
    {
        this.kind = kind;
    }

    @Override
    public int compare(final Object lhs, final Object rhs)
    {
        switch (this.kind)
        {
        case 0:
            final Size lhsSize = (Size)lhs;
            final Size rhsSize = (Size)rhs;
            // Long.signum reduces the difference to -1, 0 or 1. For example, 1920x1080 against
            // 1280x720 gives 2073600 minus 921600, so 1.
            return Long.signum((long)lhsSize.getWidth() * lhsSize.getHeight() - (long)rhsSize.getWidth() * rhsSize.getHeight());
        default:
            final Camera.Size lhsCameraSize = (Camera.Size)lhs;
            final Camera.Size rhsCameraSize = (Camera.Size)rhs;
            return Long.signum((long)lhsCameraSize.width * lhsCameraSize.height - (long)rhsCameraSize.width * rhsCameraSize.height);
        }
    }
}
