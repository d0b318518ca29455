/*
 * Connection to the browser's Custom Tabs service for LoginProcessingActivity: once the service is
 * connected, it warms the browser up and opens the activity's login URL in a Custom Tab.
 */
package browsertabs;

import android.content.ComponentName;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import com.e1c.mobile.oauth2.LoginProcessingActivity;

public final class CustomTabsConnection extends CustomTabsServiceConnection {
    public final LoginProcessingActivity activity;

    public CustomTabsConnection(LoginProcessingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
        client.warmup(0);
        CustomTabsSession session = client.newSession(null);
        new CustomTabsIntent.Builder(session).build().launchUrl(activity, Uri.parse(activity.url));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
