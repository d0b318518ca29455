package helpers;

import android.content.Context;

// Texts of notifications built outside the native engine.
public final class NotificationTextHelper {
    // The default title is the application's label.
    public static String getDefaultTitle(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    // A push names a localized text by the name of a string resource; null when there is none.
    public static String getLocalizedText(Context context, String key) {
        if (key == null || key.isEmpty())
            return null;
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : null;
    }
}
