// Stand-in for Huawei HMS Push Kit's com.huawei.hms.push.RemoteMessage (not served by any
// registry): only the member the app calls.
package com.huawei.hms.push;

public class RemoteMessage {
    private final String data;

    public RemoteMessage(String data) {
        this.data = data;
    }

    // The message payload as a JSON object string.
    public String getData() {
        return data;
    }
}
