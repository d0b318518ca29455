// Stand-in for the system's install of the "AndroidKeyStore" provider before an app's process runs
// (which the host does not do): a Robolectric shadow of the app's Application (Robolectric's own
// Application shadow otherwise) that installs a new, empty AndroidKeyStore with each Application.
package keystore;

import com.app.mobile.E1cApplication;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

@Implements(value = E1cApplication.class, isInAndroidSdk = false)
public class ShadowE1cApplication extends ShadowApplication {
    public ShadowE1cApplication() {
        AndroidKeyStore.install();
    }
}
