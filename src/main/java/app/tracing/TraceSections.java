/*
 * Static wrappers over android.os.Trace, whose isEnabled and async section methods exist from API
 * level 29.
 */
package app.tracing;

import android.os.Trace;

public abstract class TraceSections {

    public static boolean isEnabled() {
        return Trace.isEnabled();
    }


    /**
     * The cookie and name given here must be passed unchanged to endAsyncSection to close this
     * same section.
     */
    public static void beginAsyncSection(int cookie, String sectionName) {
        Trace.beginAsyncSection(sectionName, cookie);
    }

    public static void endAsyncSection(int cookie, String sectionName) {
        Trace.endAsyncSection(sectionName, cookie);
    }
}
