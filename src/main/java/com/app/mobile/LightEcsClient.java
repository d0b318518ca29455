package com.app.mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.e1c.mobile.videocalls.VoIPService;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LightEcsClient {

    public String activeInvitationId;

    public boolean connected = false;
    public boolean connecting = false;
    public Timer timer = null;
    public Integer requestCounter = 1;

    public EcsTransport transport;

    public final EcsServerInfo credentials;

    public LightEcsClient(VoIPService service, String infobaseId) {
        EcsServerInfo credentials = new EcsServerInfo();
        credentials.token = "";
        credentials.server = "";

        if (infobaseId == null || infobaseId.isEmpty()) {
            this.credentials = credentials;
            return;
        }

        try {
            SharedPreferences prefs = service.getSharedPreferences("com.app.mobile.App", Context.MODE_PRIVATE);
            String encryptedTokenData = prefs.getString("ECS/TokenForInfobase", "");

            String[] parts = encryptedTokenData.split(",");
            // The version prefix has to be numeric; its value is not checked
            Integer.parseInt(parts[0]);

            byte[] encryptedData = Base64.decode(parts[1], Base64.DEFAULT);
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            byte[] iv = new byte[16];
            System.arraycopy(encryptedData, 0, iv, 0, 16);

            byte[] ciphertext = new byte[encryptedData.length - 16];
            System.arraycopy(encryptedData, 16, ciphertext, 0, ciphertext.length);

            SecretKey secretKey = (SecretKey) keyStore.getKey("ECS/TokenForInfobase", null);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));

            byte[] tokenBytes = cipher.doFinal(ciphertext);
            JSONArray infobases = new JSONArray(new String(tokenBytes, StandardCharsets.UTF_8));

            for (int index = 0; index < infobases.length(); index++) {
                JSONObject infobase = infobases.getJSONObject(index);
                try {
                    String id = infobase.getString("infobaseId");
                    String token = infobase.getString("token");
                    String server = infobase.getString("server");

                    if (!id.equals(infobaseId))
                        continue;

                    credentials.token = token;
                    credentials.server = server;

                    break;
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }

        this.credentials = credentials;
    }

    /**
     * Opens the invitation WebSocket (Socket.IO over Engine.IO 3, which connects the default
     * namespace by itself) to the stored server; onOpen authenticates with the stored token.
     * Without stored credentials, or if no connection is up within 10 s, the call fails.
     */
    public final void connect() {
        String server = credentials.server;
        if (server.isEmpty() || credentials.token.isEmpty()) {
            onConnectionChanged(false);
            return;
        }
        if (server.startsWith("https://")) {
            server = "wss://" + server.substring(8);
        } else if (server.startsWith("http://")) {
            server = "ws://" + server.substring(7);
        } else if (!server.startsWith("wss://") && !server.startsWith("ws://")) {
            server = "wss://" + server;
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        Utils.logMessage("VoIPLightEcsClient.connect", server);
        try {
            transport = new EcsTransport(URI.create(server + "/socket.io/?EIO=3&transport=websocket"), this);
        } catch (IllegalArgumentException e) {
            onConnectionChanged(false);
            return;
        }
        scheduleTimer(new EcsTimeoutHandler(this, 0), 10000);
        transport.connect();
    }

    /** Closes on purpose: connecting is set first, so the close does not end the call. */
    public final void closeWebSocketConnection() {
        scheduleTimer(null, 0);
        synchronized (this) {
            connecting = true;
        }
        if (transport != null) {
            transport.close();
        }
    }

    /** Tells the server that the active invitation was declined here. */
    public final void rejectInvitation() {
        if (activeInvitationId == null || transport == null || !transport.isOpen()) {
            return;
        }
        HashMap params = new HashMap();
        params.put("invitationId", activeInvitationId);
        sendMessage("rejectInvitation", params);
    }

    public final void sendMessage(String name, HashMap parameters) {
        ArrayList parts = new ArrayList();

        HashMap data = new HashMap();
        String id = requestCounter.toString();

        requestCounter++;

        data.put("correlationId", id);

        parts.add(name);
        parts.add(data);

        if (parameters != null) {
            parts.add(parameters);
        }

        String jsonMessage = "42" + new JSONArray(parts);

        Utils.logMessage("VoIPLightEcsClient.sendMessage", jsonMessage);
        transport.send(jsonMessage);
    }

    public final void scheduleTimer(TimerTask task, long delay) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (task != null) {
            timer = new Timer();
            timer.schedule(task, delay);
        }
    }

    public final void onInvitation(JSONObject invitationObject) throws JSONException {
        String state = invitationObject.getString("type");

        JSONObject invitation = invitationObject.getJSONObject("invitation");
        String conferenceId = invitation.getString("conferenceId");
        String id = invitation.getString("id");

        Utils.consoleLog("VoIPLightEcsClient.onInvitation", state, conferenceId);

        if (state.equals("ACTIVE")) {
            activeInvitationId = id;

            VoIPService service = VoIPService.getSharedInstance();
            if (service != null) {
                service.handleInvitationActive(conferenceId);
            }
        } else if (activeInvitationId != null && !activeInvitationId.isEmpty()
                && activeInvitationId.equals(id)) {
            activeInvitationId = null;

            String lightReason;
            switch (state) {
                case "REVOKED":
                    lightReason = "RemoteEnded";
                    break;
                case "DISCARDED":
                    lightReason = "Unanswered";
                    break;
                case "REJECTED":
                    lightReason = "DeclinedElsewhere";
                    break;
                case "ACCEPTED":
                    lightReason = "AnsweredElsewhere";
                    break;
                default:
                    lightReason = "Failed";
                    break;
            }

            VoIPService service = VoIPService.getSharedInstance();
            if (service != null) {
                service.handleInvitationEnd(conferenceId, lightReason);
            }
        }
    }

    public final synchronized void onConnectionChanged(boolean newConnected) {
        connected = newConnected;
        if (newConnected) {
            scheduleTimer(new EcsTimeoutHandler(this, 1), 4000);
        } else {
            if (!connecting) {
                VoIPService service = VoIPService.getSharedInstance();
                if (service != null) {
                    service.handleEcsVoIPConnectionFailed(false);
                }
            }
        }
    }
}
