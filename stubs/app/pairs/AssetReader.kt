// Stand-in for the RuStore/VK WebView map SDK's asset reader (not served by any registry): reads
// a text file from the app's assets; a failure is reported and thrown on.
package app.pairs

import android.content.Context
import errors.ErrorDispatcher
import java.io.IOException

class AssetReader(private val context: Context, private val errorDispatcher: ErrorDispatcher) {
    @Throws(IOException::class)
    fun readAsset(file: String): String {
        try {
            return context.assets.open(file).bufferedReader().use { it.readText() }
        } catch (e: IOException) {
            errorDispatcher.dispatch(e)
            throw e
        }
    }
}
