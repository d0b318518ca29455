// Stand-in for the RuStore/VK WebView map SDK's Base64 helper (not served by any registry).
package converters

import android.util.Base64

class ByteArrayToBase64Converter {
    fun convert(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)
}
