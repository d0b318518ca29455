package channels;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

// Notification channel calls of API 26 and above used by NotificationUtils.
public final class NotificationChannelHelper {
    public static NotificationChannel createChannel(String id, String name) {
        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
    }

    // Before API 26 every notification gets the default lights; channels keep that.
    public static void configureChannel(NotificationChannel channel) {
        channel.enableLights(true);
    }

    public static Notification.Builder createBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }
}
