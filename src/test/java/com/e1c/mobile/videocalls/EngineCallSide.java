package com.e1c.mobile.videocalls;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the engine's side of one RTCProcessImpl (one device in a call): sends its commands, reads its events
 * (receiveMessage), and passes SDP and ICE candidates between two of them as the engine's signalling does.
 */
public final class EngineCallSide {
    public final RTCProcessImpl process = new RTCProcessImpl();
    /** Every event read so far. */
    public final List<JSONObject> events = new ArrayList<>();

    /** Sends a command (lenient JSON) and reads the events it queued. */
    public void send(Object command) throws JSONException {
        process.sendMessage(command.toString());
        read();
    }

    public void read() throws JSONException {
        while (!process.state.eventQueue.isEmpty()) {
            events.add(new JSONObject(process.receiveMessage()));
        }
    }

    /** The last event of that type read for that peer. */
    public JSONObject last(String type, int peerId) {
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i).optString("type").equals(type) && events.get(i).optInt("peerId") == peerId) {
                return events.get(i);
            }
        }
        throw new AssertionError("no " + type + " for peer " + peerId + " in " + events);
    }

    /** The engine's signalling: the caller connects, the callee receives, offer, answer and candidates pass over. */
    public static void call(EngineCallSide caller, String connect, EngineCallSide callee, String receive)
            throws JSONException {
        int callerPeer = new JSONObject(connect).getInt("peerId");
        int calleePeer = new JSONObject(receive).getInt("peerId");
        caller.send(connect);
        callee.send(receive);
        callee.send(new JSONObject().put("type", "setSDPOffer").put("peerId", calleePeer)
                .put("sdp", caller.last("onSDPOffer", callerPeer).getString("sdp")));
        caller.send(new JSONObject().put("type", "setSDPAnswer").put("peerId", callerPeer)
                .put("sdp", callee.last("onSDPAnswer", calleePeer).getString("sdp")));
        caller.send(new JSONObject(callee.last("onIceCandidate", calleePeer).toString())
                .put("type", "setIceCandidate").put("peerId", callerPeer));
        callee.send(new JSONObject(caller.last("onIceCandidate", callerPeer).toString())
                .put("type", "setIceCandidate").put("peerId", calleePeer));
    }
}
