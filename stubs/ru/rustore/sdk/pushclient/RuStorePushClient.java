// Stand-in for the RuStore Push SDK's ru.rustore.sdk.pushclient.RuStorePushClient (a Kotlin object;
// not served by any registry): only the members the app calls. init keeps the project the client
// asks tokens for; without RuStore there is no token.
package ru.rustore.sdk.pushclient;

import android.app.Application;

import ru.rustore.sdk.core.tasks.Task;

public final class RuStorePushClient {
    public static final RuStorePushClient INSTANCE = new RuStorePushClient();

    public String projectId;

    private RuStorePushClient() {
    }

    public void init(Application application, String projectId) {
        this.projectId = projectId;
    }

    public Task<String> getToken() {
        return new Task<>(null);
    }
}
