/*
 * Holds a window's safe-area insets, on-screen keyboard inset and window size in pixels. An
 * instance is built empty, copied from another instance, or measured from an activity and its
 * WindowInsetsCompat. The measuring constructor reads the window bounds from
 * WindowMetricsCalculator and merges the system bar and display cutout insets. equals compares all
 * seven values.
 */
package com.app.mobile

import androidx.core.view.WindowInsetsCompat
import androidx.window.layout.WindowMetricsCalculator

class SafeAreaInsets {
    val imeInset: Int
    val left: Int
    val top: Int
    val right: Int
    val bottom: Int
    /**
     * Width and height can be changed later, while the inset fields are fixed after construction.
     */
    var width: Int
    var height: Int

    constructor() {
        imeInset = 0
        left = 0
        top = 0
        right = 0
        bottom = 0
        width = 0
        height = 0
    }

    constructor(other: SafeAreaInsets) {
        imeInset = other.imeInset
        width = other.width
        height = other.height
        left = other.left
        top = other.top
        right = other.right
        bottom = other.bottom
    }

    constructor(activity: App, windowInsets: WindowInsetsCompat) {
        val bounds = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(activity).bounds
        width = bounds.width()
        height = bounds.height()
        val imeVisible = windowInsets.isVisible(WindowInsetsCompat.Type.ime())
        val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
        // The keyboard inset is the keyboard's bottom inset while it is visible and 0 otherwise,
        // and it is kept separate from bottom.
        imeInset = if (imeVisible) {
            windowInsets.getInsets(WindowInsetsCompat.Type.ime()).bottom
        } else 0
        val l = insets.left
        val t = insets.top
        val r = insets.right
        val b = insets.bottom

        // The display cutout widens the system bar insets where it reaches further.
        val cutout = windowInsets.displayCutout
        if (cutout != null) {
            val l2 = cutout.safeInsetLeft
            val t2 = cutout.safeInsetTop
            val r2 = cutout.safeInsetRight
            val b2 = cutout.safeInsetBottom
            // Each side takes the larger of the two values, so a top bar of 24 with a cutout of 80
            // gives a top of 80.
            this.left = maxOf(l, l2)
            this.top = maxOf(t, t2)
            this.right = maxOf(r, r2)
            this.bottom = maxOf(b, b2)
        } else {
            this.left = l
            this.top = t
            this.right = r
            this.bottom = b
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // Requires exactly the same class, so null or any other type is unequal.
        if (other != null && SafeAreaInsets::class.java == other.javaClass) {
            val insets = other as SafeAreaInsets
            if (imeInset == insets.imeInset && left == insets.left && top == insets.top &&
                right == insets.right && bottom == insets.bottom &&
                width == insets.width && height == insets.height
            ) {
                return true
            }
        }
        return false
    }
}
