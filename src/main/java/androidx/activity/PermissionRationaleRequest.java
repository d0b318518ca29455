package androidx.activity;

import android.app.AlertDialog;

import com.app.mobile.App;
import com.app.mobile.DefaultOngoingServiceConnection;
import com.app.mobile.Utils;

/** Shows why a permission is needed; OK asks for it again. */
public final class PermissionRationaleRequest implements Runnable {
    public final String[] permissions;
    public final int requestCode;
    public final String message;

    public PermissionRationaleRequest(String[] permissions, int requestCode, String message) {
        this.permissions = permissions;
        this.requestCode = requestCode;
        this.message = message;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(App.sActivity).setTitle(Utils.NativeLoadString("IDS_PERMISSION_TITLE2")).setMessage(message)
                .setPositiveButton(Utils.NativeLoadString("IDS_OK"), new DefaultOngoingServiceConnection(requestCode, permissions))
                .setCancelable(false).create().show();
    }
}
