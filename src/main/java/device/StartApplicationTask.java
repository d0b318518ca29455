package device;

import android.content.Intent;

import com.app.mobile.App;

/** Starts another app's activity for the engine; its result comes back through App.onActivityResult (10000 + slot). */
public final class StartApplicationTask implements Runnable {
    public final Intent intent;
    public final long requestId;

    public StartApplicationTask(Intent intent, long requestId) {
        this.intent = intent;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        App app = App.sActivity;
        int slot = app.unusedIndex;
        app.activityCallbackIds[slot] = requestId;
        app.unusedIndex = (slot + 1) % app.activityCallbackIds.length;
        try {
            app.startActivityForResult(intent, 10000 + slot);
        } catch (Exception e) {
            App.NativeOnActivityResult(requestId, false, 0, null, null, null, null, null);
        }
    }
}
