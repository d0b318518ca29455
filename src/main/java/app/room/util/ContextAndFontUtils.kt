/*
 * Gives subclasses open no-op state hooks and provides three stateless static helpers. The first
 * derives a weight-adjusted Typeface from the configuration's font weight adjustment. The other
 * two combine a single coroutine context Element with another context, or strip it from one.
 */
package app.room.util

import android.content.res.Configuration
import android.graphics.Typeface
import android.graphics.fonts.FontStyle
import android.os.Build
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Element
import kotlin.coroutines.CoroutineContext.Key
import kotlin.coroutines.EmptyCoroutineContext

abstract class ContextAndFontUtils {
    // No-op hooks for subclasses.

    @Suppress("UNUSED_PARAMETER")
    open fun setEnabledState(isEnabled: Boolean) {}

    @Suppress("UNUSED_PARAMETER")
    open fun setActiveState(isActive: Boolean) {}

    companion object {
        @JvmStatic
        fun applyFontWeightAdjustment(configuration: Configuration, typeface: Typeface): Typeface? {
            // fontWeightAdjustment exists only from API 31 (S). An undefined or zero adjustment
            // leaves nothing to change, and null signals that.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
                configuration.fontWeightAdjustment == Configuration.FONT_WEIGHT_ADJUSTMENT_UNDEFINED ||
                configuration.fontWeightAdjustment == 0
            ) {
                return null
            }

            // The sum is clamped to Typeface's 1..1000 weight range. For example, 900 + 300 = 1200
            // becomes 1000, 100 - 300 = -200 becomes 1, and 400 + 300 stays 700.
            val newWeight = typeface.weight + configuration.fontWeightAdjustment
            val adjustedWeight = when {
                newWeight < FontStyle.FONT_WEIGHT_MIN -> FontStyle.FONT_WEIGHT_MIN
                newWeight > FontStyle.FONT_WEIGHT_MAX -> FontStyle.FONT_WEIGHT_MAX
                else -> newWeight
            }
            return Typeface.create(typeface, adjustedWeight, typeface.isItalic)
        }

        @JvmStatic
        fun Element.plus(context: CoroutineContext): CoroutineContext =
            if (context === EmptyCoroutineContext) this else // fast path -- avoid lambda creation
                (this as CoroutineContext).plus(context) // the library's CoroutineContext.plus

        @JvmStatic
        fun Element.minusKey2(key: Key<*>): CoroutineContext {
            return if (this.key == key) EmptyCoroutineContext else this // it's a single element context
        }
    }
}
