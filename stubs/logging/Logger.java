// Stand-in for the log helper of Huawei's secure-encrypt library (not served by any registry),
// which crypto.hash.DigestUtils reports its failures through. Only the member the app calls.
package logging;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
