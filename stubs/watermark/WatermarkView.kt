// Stand-in for the RuStore/VK WebView map SDK's watermark (logo) view (not served by any registry).
package watermark

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class WatermarkView : ImageView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
