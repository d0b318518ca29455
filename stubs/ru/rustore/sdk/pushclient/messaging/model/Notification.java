// Stand-in for the RuStore Push SDK's ru.rustore.sdk.pushclient.messaging.model.Notification (not
// served by any registry): only the members the app calls.
package ru.rustore.sdk.pushclient.messaging.model;

public class Notification {
    private final String title;
    private final String body;

    public Notification(String title, String body) {
        this.title = title;
        this.body = body;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }
}
