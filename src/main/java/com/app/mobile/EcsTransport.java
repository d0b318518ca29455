/*
 * A WebSocket client that carries the ECS signalling for a LightEcsClient. When the socket opens,
 * it sends an authenticate message with the client's token, a mobile client type and two enabled
 * features. Each incoming text is parsed as a JSON array of a name, an object and a payload. An
 * authenticate-ok reply marks the client connected and subscribes to invitations, and an
 * invitation notification hands its payload to the client. Close and error both mark the client
 * disconnected.
 */
package com.app.mobile;

import java.net.URI;
import java.util.HashMap;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EcsTransport extends WebSocketClient {
   public final LightEcsClient connection;

   public EcsTransport(URI uri, LightEcsClient connection) {
      super(uri);
      this.connection = connection;
   }

   @Override
   public final void onClose(int code, String reason, boolean remote) {
      Utils.logWithTag("EcsWebSocketConnection.onClose", reason);
      this.connection.onConnectionChanged(false);
   }

   @Override
   public final void onError(Exception error) {
      Utils.logWithTag("EcsWebSocketConnection.onError", error.getMessage());
      this.connection.onConnectionChanged(false);
   }

   @Override
   public final void onMessage(String message) {
      Utils.logWithTag("EcsWebSocketConnection.onMessage", message);
      LightEcsClient client = this.connection;

      try {
         // The first two characters are skipped before parsing; two prefix characters followed by
         // ["name",{},{}] yield that name and an empty payload object.
         JSONArray array = new JSONArray(message.substring(2));
         String name = array.getString(0);
         // Element 1 is never used, but it must be an object; otherwise the JSONException drops
         // the whole message.
         array.getJSONObject(1);
         JSONObject payload = array.getJSONObject(2);
         if(name.equals(MessageNames.authenticateOkMessage)) {
            client.onConnectionChanged(true);
            // Invitations are requested only after the authenticate reply, so the subscription
            // goes out on an authenticated connection.
            client.sendMessage("subscribeInvitation", null);
         }

         if(name.equals(MessageNames.subscribeInvitationNotifyMessage)) {
            client.onInvitation(payload);
         }
      } catch (JSONException e) {
         // malformed messages are ignored
      }
   }

   @Override
   public final void onOpen(ServerHandshake handshake) {
      Utils.logWithTag("EcsWebSocketConnection.onOpen", handshake.toString());
      LightEcsClient client = this.connection;
      HashMap features = new HashMap();
      Boolean enabled = Boolean.TRUE;
      features.put("videoSimulcast", enabled);
      features.put("screenSharingV2", enabled);
      HashMap params = new HashMap();
      params.put("authType", "TOKEN");
      params.put("token", client.credentials.token);
      params.put("clientType", "MOBILE");
      params.put("features", features);
      client.sendMessage("authenticate", params);
   }
}
