// Stand-in for the native engine (libstarter, lib1cem), which is not part of this project: a
// Robolectric shadow that answers the one engine call the start depends on.
package engine;

import com.app.mobile.App;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native engine (libstarter, lib1cem), which is not part of this project: under Robolectric the
 * app's packages are instrumented, so every other engine call answers 0/false/null; this shadow answers the one
 * call the start depends on. It only answers: it does not imitate the engine.
 */
@Implements(value = App.Companion.class, isInAndroidSdk = false)
public class ShadowApp {
    /** Whether the engine's libraries are there to load; the start shows its error dialog when they are not. */
    public static boolean librariesPresent = true;

    @Implementation
    protected boolean NativeLoadLibs() {
        return librariesPresent;
    }
}
