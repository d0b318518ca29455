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

    // Push tokens are cached in the "notifications" preferences under their getter's key. A token
    // saved while the engine asks for it (active) also makes that key the "actual_token_type",
    // the only source whose messages the push receivers show.
    public static void save(Context context, String key, String token, boolean active) {
        android.content.SharedPreferences.Editor editor = context.getSharedPreferences("notifications", Context.MODE_PRIVATE).edit();
        editor.putString(key, token);
        if (active)
            editor.putString("actual_token_type", key);
        editor.apply();
    }

    public static String load(Context context, String key) {
        return context.getSharedPreferences("notifications", Context.MODE_PRIVATE).getString(key, null);
    }
}
