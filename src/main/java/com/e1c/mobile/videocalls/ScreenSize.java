/*
 * Mutable video dimensions with a frame rate and a profile flag.
 */
package com.e1c.mobile.videocalls;

public final class ScreenSize {
    public int width = 0;
    public int height = 0;
    public int frameRate = 0;
    public boolean defaultProfile = false;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ScreenSize size = (ScreenSize) o;
        // Only width and height are compared, so two sizes with different frame rates or profile
        // flags are equal.
        return this.width == size.width && this.height == size.height;
    }
}
