/*
 * Turns drawable resources or bitmaps into MapMarker objects whose size is given in dp.
 * createMarkerForType maps a MarkerImage to a drawable resource. createMarkerFromResource renders
 * that resource into a bitmap at its intrinsic pixel size. createMarkerFromBitmap divides those
 * pixels by the display density and wraps the bitmap in a MapMarker. The Context is held only
 * weakly, so it must still be alive whenever a resource is converted.
 */
package app.map.marker

import akcl.dev.grm.R
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import app.adapter.MarkerAlignment
import app.adapter.MarkerImage
import app.zoom.MapMarker
import java.lang.ref.WeakReference
import androidx.appcompat.widget.AppCompatImageView

class ImageConverter {

    /**
     * Held weakly so the converter does not keep the Context alive.
     */
    val contextRef: WeakReference<Context>

    constructor(context: WeakReference<Context>) {
        contextRef = context
    }

    fun createMarkerFromResource(resId: Int, id: String, alignment: MarkerAlignment): MapMarker {
        // Throws NullPointerException if the Context has already been collected.
        val context = contextRef.get()!!
        val imageView = AppCompatImageView(context)
        imageView.setImageResource(resId)
        val drawable: Drawable = imageView.getDrawable()
        val markerWidth: Int = drawable.getIntrinsicWidth()
        val markerHeight: Int = drawable.getIntrinsicHeight()
        var bitmapResult: Bitmap? = null
        if (drawable is BitmapDrawable) {
            if (drawable.bitmap == null) {
                throw IllegalArgumentException("bitmap is null")
            }
            // Reuses the decoded bitmap when it already matches the intrinsic size; otherwise it
            // is scaled with filtering to that size.
            if (markerWidth == drawable.bitmap.width && markerHeight == drawable.bitmap.height) {
                bitmapResult = drawable.bitmap
            } else {
                bitmapResult =
                    Bitmap.createScaledBitmap(drawable.bitmap, markerWidth, markerHeight, true)
            }
        } else {
            // Other drawables, such as vectors, are drawn onto a new canvas. A drawable with no
            // intrinsic size reports -1, which createBitmap rejects.
            val b = drawable.getBounds()
            val oldLeft: Int = b.left
            val oldTop: Int = b.top
            val oldRight: Int = b.right
            val oldBottom: Int = b.bottom
            bitmapResult = Bitmap.createBitmap(markerWidth, markerHeight, Bitmap.Config.ARGB_8888)
            drawable.setBounds(0, 0, markerWidth, markerHeight)
            drawable.draw(Canvas(bitmapResult))
            // Restores the saved bounds so the drawable is not left at the marker's size after
            // rendering.
            drawable.setBounds(oldLeft, oldTop, oldRight, oldBottom)
        }

        return createMarkerFromBitmap(bitmapResult, id, alignment)
    }

    // The marker's size goes to the page in dp.
    fun createMarkerFromBitmap(bitmap: Bitmap, id: String, alignment: MarkerAlignment): MapMarker {
        val displayScale = Resources.getSystem().displayMetrics.density
        // Integer truncation applies: 96 px at density 2.0 gives 48 dp, and 100 px at density 3.0
        // gives 33. The density comes from the system resources, not from the held Context.
        val width = (bitmap.width / displayScale).toInt()
        val height = (bitmap.height / displayScale).toInt()
        return MapMarker(id, width, height, alignment, bitmap)
    }

    fun createMarkerForType(image: MarkerImage, id: String, alignment: MarkerAlignment): MapMarker {
        // The when must cover every MarkerImage value, so adding a value needs a new branch here.
        val drawableResId = when (image) {
            MarkerImage.LOCATION -> R.drawable.ic_mail_electric_pin
            MarkerImage.WARNING -> R.drawable.ic_mail_electric_warning
            MarkerImage.INFO -> R.drawable.ic_mail_electric_info
            MarkerImage.PHOTO -> R.drawable.ic_mail_electric_photo
            MarkerImage.TARGET -> R.drawable.ic_mail_electric_target
            MarkerImage.PERSON -> R.drawable.ic_mail_electric_person
            MarkerImage.STAR -> R.drawable.ic_mail_electric_star
        }
        return createMarkerFromResource(drawableResId, id, alignment)
    }
}
