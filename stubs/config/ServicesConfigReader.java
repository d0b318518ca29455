// Stand-in for Huawei AppGallery Connect core's options reader (agconnect-core, not served by any
// registry), the object AGConnectOptionsBuilder.build(Context) makes: it reads values of the
// "agconnect-services.json" asset by "/"-separated path, e.g. "client/app_id". Only the members
// the app calls.
package config;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public class ServicesConfigReader {
    private JSONObject root;

    public ServicesConfigReader(Context context, String packageName, Map options, List extras) {
        try (InputStream in = context.getAssets().open("agconnect-services.json")) {
            root = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            root = null;
        }
    }

    public String getString(String path, String defaultValue) {
        if (root == null)
            return defaultValue;
        String[] keys = path.split("/");
        JSONObject node = root;
        for (int i = 0; i < keys.length - 1; i++) {
            node = node.optJSONObject(keys[i]);
            if (node == null)
                return defaultValue;
        }
        return node.optString(keys[keys.length - 1], defaultValue);
    }
}
