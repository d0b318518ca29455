// Stand-in for the RuStore Push SDK's ru.rustore.sdk.pushclient.messaging.model.RemoteMessage (not
// served by any registry): only the members the app calls.
package ru.rustore.sdk.pushclient.messaging.model;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = data;
        this.notification = notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }
}
