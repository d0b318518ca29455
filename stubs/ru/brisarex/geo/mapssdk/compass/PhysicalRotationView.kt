// Stand-in for the RuStore/VK WebView map SDK's rotating compass image (not served by any
// registry): an ImageView turned to a given angle in degrees.
package ru.brisarex.geo.mapssdk.compass

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class PhysicalRotationView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {
    fun rotate(degrees: Float) {
        rotation = degrees
    }
}
