/*
 * Connects a JSON text protocol to a WebRTC call engine held in the state field. sendMessage
 * parses one command string into local variables. It then acts on the shared CallEngineImpl, its
 * peer map, the capture objects and the track maps reached through
 * TrustChainValidator.getInstance(). receiveMessage blocks until the engine's event queue holds a
 * CallMessage and returns it as a JSON event string. In both directions, integer codes pass
 * through IntEnumLookup.ordinal and a VoIPEnumMaps table before a switch picks the branch. Many
 * commands reply by enqueuing CallMessage objects on the engine, and receiveMessage is how a
 * caller reads those replies back.
 */
package com.e1c.mobile.videocalls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.Surface;

import androidx.annotation.Keep;

import capture.CapturerObserverAdapter;

import com.app.mobile.App;
import com.app.mobile.BackgroundExecutors;
import com.app.mobile.FrameBuffer;
import com.app.mobile.MediaSession;
import com.app.mobile.MultimediaToolsImpl;
import com.app.mobile.TrustChainValidator;
import com.app.mobile.UIRTCVideoRendererView;
import com.app.mobile.VideoCapturerAdapter;
import com.app.mobile.VideoFrameDispatcher;
import com.app.mobile.VideoStartTask;
import com.app.mobile.DeviceInitTask;

import Enums.IntEnumLookup;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.SessionDescription;
import org.webrtc.Size;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

import sdp.SdpObserverAdapter;
import stats.PeerStatsCallback;

public class RTCProcessImpl {

    /**
     * Takes one message from the engine's queue and returns it as a JSON object string. Each
     * branch writes a "type" field plus only the fields that event carries. If the lookup picks no
     * branch, the result is "{}". If a put throws, the result holds only the fields written before
     * the exception.
     */
    @Keep
    public String receiveMessage() {
        // The queue object itself is the lock. Polling happens inside synchronized, but the
        // semaphore wait happens outside it, so a producer can take the lock and add a message
        // while this thread sleeps.
        CallEngineImpl engine = state;
        CallMessage msg;
        while (true) {
            synchronized (engine.eventQueue) {
                // Checking emptiness and polling under the same lock means poll never returns null
                // here.
                if (!engine.eventQueue.isEmpty()) {
                    msg = (CallMessage) engine.eventQueue.poll();
                    break;
                }
            }
            // wait until a new message is enqueued
            try {
                // An interrupt is printed and swallowed, and the loop checks the queue again, so
                // interrupting the thread does not end the wait.
                engine.eventSignal.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        JSONObject json = new JSONObject();
        try {
            // The table entry for the message's type code chooses the event name. A code whose
            // entry matches no case leaves the object empty.
            switch (VoIPEnumMaps.thirtySixValueSwitchMap[IntEnumLookup.ordinal(msg.type)]) {
                case 19:
                    json.put("type", "onSDPOffer");
                    json.put("peerId", msg.peerId);
                    json.put("sdp", msg.sdp);
                    break;
                case 20:
                    json.put("type", "onSDPAnswer");
                    json.put("peerId", msg.peerId);
                    json.put("sdp", msg.sdp);
                    break;
                case 21:
                    json.put("type", "onIceCandidate");
                    json.put("peerId", msg.peerId);
                    json.put("sdp", msg.sdp);
                    json.put("sdpMid", msg.sdpMid);
                    json.put("sdpMLineIndex", msg.sdpMLineIndex);
                    break;
                case 22:
                    json.put("type", "onNewMediaStream");
                    json.put("peerId", msg.peerId);
                    break;
                case 23:
                    json.put("type", "onChangeMediaStream");
                    json.put("peerId", msg.peerId);
                    json.put("videoTrack", msg.videoTrack);
                    json.put("micStatus", RTCProcessImpl.statusName(msg.micStatus));
                    json.put("webcamStatus", RTCProcessImpl.statusName(msg.webcamStatus));
                    json.put("width", msg.size.width);
                    json.put("height", msg.size.height);
                    break;
                case 24:
                    json.put("type", "onCloseMediaStream");
                    json.put("peerId", msg.peerId);
                    break;
                case 25:
                    json.put("type", "onMediaStreamFailure");
                    json.put("peerId", msg.peerId);
                    break;
                case 26:
                    json.put("type", "onLocalScreenSharing");
                    json.put("peerId", msg.peerId);
                    json.put("enabled", msg.enabled);
                    break;
                case 27:
                    json.put("type", "onRemoteScreenSharing");
                    json.put("peerId", msg.peerId);
                    json.put("enabled", msg.enabled);
                    break;
                case 28:
                    json.put("type", "onOpenScreen");
                    json.put("peerId", msg.peerId);
                    json.put("videoTrack", msg.videoTrack);
                    json.put("width", msg.size.width);
                    json.put("height", msg.size.height);
                    json.put("dpi", msg.dpi);
                    break;
                case 29:
                    json.put("type", "onCloseScreen");
                    json.put("peerId", msg.peerId);
                    break;
                case 30:
                    json.put("type", "onMute");
                    json.put("peerId", msg.peerId);
                    json.put("video", msg.videoMuted);
                    json.put("audio", msg.audioMuted);
                    break;
                case 31:
                    json.put("type", "onMediaInfoChanged");
                    json.put("peerId", msg.peerId);
                    json.put("width", msg.size.width);
                    json.put("height", msg.size.height);
                    json.put("frameRate", msg.size.frameRate);
                    json.put("defaultProfile", msg.size.defaultProfile);
                    break;
                case 32:
                    json.put("type", "onVideoQualityChanged");
                    json.put("peerId", msg.peerId);
                    // The quality level goes through its own table. A level that matches none of
                    // the three cases writes no "quality" field, but "stalled" is still written.
                    switch (VoIPEnumMaps.otherThreeValueSwitchMap[IntEnumLookup.ordinal(msg.mediaState.level)]) {
                        case 1:
                            json.put("quality", "good");
                            break;
                        case 2:
                            json.put("quality", "average");
                            break;
                        case 3:
                            json.put("quality", "bad");
                            break;
                    }

                    json.put("stalled", msg.mediaState.stalled);
                    break;
                case 33:
                    json.put("type", "onShutdown");
                    break;
                case 34:
                    json.put("type", "onChangeCaptureDevice");
                    json.put("peerId", msg.peerId);
                    // A capture device whose table entry matches no case writes no "captureDevice"
                    // field, only the type and peer id.
                    switch (VoIPEnumMaps.threeValueSwitchMap[IntEnumLookup.ordinal(msg.captureDevice)]) {
                        case 1:
                            json.put("captureDevice", "frontCamera");
                            break;
                        case 2:
                            json.put("captureDevice", "backCamera");
                            break;
                        case 3:
                            json.put("captureDevice", "none");
                            break;
                    }
                    break;
                case 35:
                    json.put("type", "onPeerTalking");
                    json.put("peerId", msg.peerId);
                    json.put("isTalking", false);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Maps a device status code through fiveValueSwitchMap to a word. Any code whose table entry
     * is not 1 to 4 yields "notFound". sendMessage sets statuses 5 and 2 for the local stream, and
     * both are translated here when the event is read.
     */
    public static String statusName(int status) {
        switch (VoIPEnumMaps.fiveValueSwitchMap[IntEnumLookup.ordinal(status)]) {
            case 1:
                return "busy";
            case 2:
                return "Error";
            case 3:
                return "unknown";
            case 4:
                return "acquired";
        }
        return "notFound";
    }

    /**
     * The one engine shared by both entry points: sendMessage changes it and enqueues replies, and
     * receiveMessage drains its queue. The field is final, so both always see the same instance.
     */
    public final CallEngineImpl state = new CallEngineImpl();

    /**
     * Helper for the current screen capturer. It is kept so that the next start of screen sharing
     * can dispose of it before creating a new one.
     */
    private SurfaceTextureHelper screenHelper;

    @Keep
    public RTCProcessImpl() {
    }

    /**
     * Builds IceServerConfig entries, keeping only objects that have all three keys url, username
     * and password. Other entries are skipped without error, including non-object items, for which
     * optJSONObject returns null. Example: [{url,username,password},{url}] yields a one-element
     * list, and an empty array yields an empty list.
     */
    public static ArrayList parseIceServers(JSONArray iceServers) {
        ArrayList iceServerList = new ArrayList<>();
        for (int i = 0; i < iceServers.length(); i++) {
            JSONObject iceServer = iceServers.optJSONObject(i);
            if (iceServer != null && iceServer.has("url") && iceServer.has("username") && iceServer.has("password")) {
                IceServerConfig config = new IceServerConfig();
                config.url = iceServer.optString("url");
                config.username = iceServer.optString("username");
                config.password = iceServer.optString("password");
                iceServerList.add(config);
            }
        }
        return iceServerList;
    }

    /**
     * Maps a profile word to a level code: "off" gives 1, "low" 2 and "high" 4. Any other word
     * gives 3. A null argument throws NullPointerException from the string switch.
     */
    public static int parseVideoProfile(String profile) {
        switch (profile) {
            case "low":
                return 2;

            case "off":
                return 1;

            case "high":
                return 4;
        }
        return 3;
    }

    @Keep
    public void sendMessage(String message) {
        boolean useSimulcast = false, muteVideo = false, muteAudio = false;
        String sdpMid = null, sdpText = null;
        // channelType starts at 1, the value chosen for connType 0, so a message without connType
        // behaves like connType 0.
        int type = 0, peerId = 0, localPeerId = 0, sdpMLineIndex = 0, channelType = 1;
        // Both video profiles default to 3, the code parseVideoProfile gives for any word other
        // than off, low or high.
        int inVideo = 3;
        int outVideo = 3;
        // captureDevice stays 1 when the key is absent or names neither camera. "frontCamera"
        // gives 2 and "backCamera" gives 3.
        int captureDevice = 1;
        ArrayList iceServerList = null;
        // setMediaInfo ignores the update if width, height or frameRate is 0 after parsing.
        ScreenSize resolution = new ScreenSize();
        // fields parsed before a failure keep their values, the rest stay at their defaults
        try {
            JSONObject json = new JSONObject(message);
            // A message without "type" throws here and is caught below, so every local keeps its
            // default.
            if (!json.has("type")) {
                throw new Exception("deserialize");
            }
            // Each known command name gets a fixed code from 1 to 19. An unknown name throws
            // before any optional field is read, so all of them stay at their defaults.
            switch (json.getString("type")) {
                case "makeLocalStream":
                    type = 1;
                    break;
                case "makeScreenStream":
                    type = 2;
                    break;
                case "connect":
                    type = 3;
                    break;
                case "receive":
                    type = 4;
                    break;
                case "closeMediaStream":
                    type = 5;
                    break;
                case "openScreenStream":
                    type = 6;
                    break;
                case "closeScreenStream":
                    type = 7;
                    break;
                case "startScreenSharing":
                    type = 8;
                    break;
                case "stopScreenSharing":
                    type = 9;
                    break;
                case "mute":
                    type = 10;
                    break;
                case "setSDPOffer":
                    type = 11;
                    break;
                case "setSDPAnswer":
                    type = 12;
                    break;
                case "setIceCandidate":
                    type = 13;
                    break;
                case "setMediaInfo":
                    type = 14;
                    break;
                case "setMediaProfile":
                    type = 15;
                    break;
                case "shutdown":
                    type = 16;
                    break;
                case "setCaptureDevice":
                    type = 17;
                    break;
                case "setProximityState":
                    type = 18;
                    break;
                case "updatePeersStats":
                    type = 19;
                    break;
                default:
                    throw new IllegalStateException("Deserialize message: Unexpected message type: message.type = " + json.getString("type"));
            }
            // Each optional field is read only when present. A value of the wrong kind throws
            // JSONException, which stops the parsing of every later field.
            if (json.has("peerId")) {
                peerId = json.getInt("peerId");
            }
            if (json.has("localPeerId")) {
                localPeerId = json.getInt("localPeerId");
            }
            if (json.has("sdp")) {
                sdpText = json.getString("sdp");
            }
            if (json.has("sdpMid")) {
                sdpMid = json.getString("sdpMid");
            }
            if (json.has("sdpMLineIndex")) {
                sdpMLineIndex = json.getInt("sdpMLineIndex");
            }
            if (json.has("video")) {
                muteVideo = json.getBoolean("video");
            }
            if (json.has("audio")) {
                muteAudio = json.getBoolean("audio");
            }
            if (json.has("width")) {
                resolution.width = json.getInt("width");
            }
            if (json.has("height")) {
                resolution.height = json.getInt("height");
            }
            if (json.has("frameRate")) {
                resolution.frameRate = json.getInt("frameRate");
            }
            if (json.has("defaultProfile")) {
                resolution.defaultProfile = json.getBoolean("defaultProfile");
            }
            if (json.has("inVideoProfile")) {
                inVideo = parseVideoProfile(json.getString("inVideoProfile"));
            }
            if (json.has("outVideoProfile")) {
                outVideo = parseVideoProfile(json.getString("outVideoProfile"));
            }
            if (json.has("inAudioProfile")) {
                parseVideoProfile(json.getString("inAudioProfile"));
            }
            if (json.has("outAudioProfile")) {
                parseVideoProfile(json.getString("outAudioProfile"));
            }
            if (json.has("captureDevice")) {
                switch (json.getString("captureDevice")) {
                    case "backCamera":
                        captureDevice = 3;
                        break;
                    case "frontCamera":
                        captureDevice = 2;
                        break;
                }
            }
            if (json.has("iceServers")) {
                iceServerList = parseIceServers(json.getJSONArray("iceServers"));
            }
            if (json.has("proximityState")) {
                json.getBoolean("proximityState");
            }
            // connType 0 to 3 maps to channel types 1 to 4. Any other value aborts parsing: fields
            // read earlier keep their values, and useSimulcast stays false.
            if (json.has("connType")) {
                int connType = json.getInt("connType");
                if (connType == 0) {
                    channelType = 1;
                } else if (connType == 1) {
                    channelType = 2;
                } else if (connType == 2) {
                    channelType = 3;
                } else if (connType == 3) {
                    channelType = 4;
                } else {
                    throw new IllegalStateException("Deserialize message: Unexpected connectionType = " + connType);
                }
            }
            if (json.has("useSimulcast")) {
                useSimulcast = json.getBoolean("useSimulcast");
            }
        } catch (Exception e) {
            System.out.println("Deserialize exception in" + " " + message);
        }
        CallEngineImpl engine = state;
        // The parsed code goes through the same table as in receiveMessage to choose the action.
        switch (VoIPEnumMaps.thirtySixValueSwitchMap[IntEnumLookup.ordinal(type)]) {
            case 1: {
                // Records peerId as the local stream's id and starts local media. It then reports
                // two events: one with only the peer id, and one describing the stream's tracks
                // and sizes.
                engine.localStreamPeerId = peerId;
                engine.startLocalMedia();
                CallMessage msg = new CallMessage();
                msg.type = 20;
                msg.peerId = peerId;
                engine.enqueue(msg);
                // The camera starts, with mode 2, only when the engine has video enabled. The same
                // flag decides whether the second event carries a video track.
                if (engine.videoEnabled) {
                    engine.startCamera(2);
                }
                CallMessage msg2 = new CallMessage();
                msg2.type = 21;
                msg2.peerId = peerId;
                if (engine.videoEnabled) {
                    msg2.videoTrack = peerId;
                    // The local track is stored under peerId in the SparseArray held in
                    // pathValidator and shown in the renderer view under the same id. Closing that
                    // stream removes the map entry again.
                    TrustChainValidator validator = TrustChainValidator.getInstance();
                    VideoTrack track = engine.localVideoTrack;
                    ((SparseArray) validator.pathValidator).put(peerId, track);
                    UIRTCVideoRendererView.showTrack(peerId, track);
                    msg2.webcamStatus = 5;
                    Size sz = engine.captureSize;
                    int width = sz.width;
                    ScreenSize dim = msg2.size;
                    dim.width = width;
                    dim.height = sz.height;
                } else {
                    msg2.webcamStatus = 2;
                }
                // Microphone status is 5 when an audio track exists and 2 otherwise, matching the
                // webcam status codes above.
                msg2.micStatus = (engine.audioTrack != null) ? 5 : 2;
                engine.enqueue(msg2);
            }
            break;
            case 2: {
                // The screen stream id is recorded even when no capture session exists. The track
                // and sinks are created only when the engine has one.
                engine.screenStreamPeerId = peerId;
                ScreenCaptureSession registry = engine.screenCapture;
                if (registry != null) {
                    // The engine, its frame store and a VideoCapturerAdapter feeding the new
                    // source are all added as sinks, so each screen frame reaches all three. The
                    // adapter is kept in captureCallback so that closing the stream can remove the
                    // same instance.
                    registry.addSink(engine);
                    registry.addSink(engine.frameStore);
                    PeerConnectionFactory factory = engine.factory;
                    VideoSource source = factory.createVideoSource(true);
                    engine.screenTrack = factory.createVideoTrack("screen", source);
                    VideoCapturerAdapter cap = new VideoCapturerAdapter(source);
                    engine.captureCallback = cap;
                    registry.addSink(cap);
                }
                CallMessage msg = new CallMessage();
                msg.type = 20;
                msg.peerId = peerId;
                engine.enqueue(msg);
            }
            break;
            case 3:
            case 4: {
                // The peer gets the parsed ICE server list, which is null when the message had no
                // iceServers key.
                CallPeer p = new CallPeer(peerId, engine, iceServerList, engine.factory);
                PeerConnection pc = p.connection;
                // For any channel type other than 3, tracks are chosen by which stream localPeerId
                // names. The local stream adds audio plus camera video, and the screen stream adds
                // screen video. Any other id adds nothing. When both stream ids are equal, the
                // local stream wins.
                if (channelType != 3) {
                    engine.startLocalMedia();
                    if (localPeerId == engine.localStreamPeerId) {
                        pc.addTrack(engine.audioTrack, Collections.singletonList("stream"));
                        VideoTrack localTrack = engine.localVideoTrack;
                        if (localTrack != null) {
                            p.addVideoTrack(localTrack, useSimulcast);
                        }
                    } else if (localPeerId == engine.screenStreamPeerId) {
                        VideoTrack screenTrack = engine.screenTrack;
                        if (screenTrack != null) {
                            p.addVideoTrack(screenTrack, useSimulcast);
                        }
                    }
                }
                // The peer is registered before the offer is created, so later setSDPAnswer or
                // setIceCandidate commands for this id find it in the map.
                engine.peers.put(peerId, p);
                CallMessage msg = new CallMessage();
                msg.type = 20;
                msg.peerId = peerId;
                engine.enqueue(msg);
                // only the "connect" side creates the offer and the data channel
                boolean isOffer = type == 3;
                // Channel type 4 attaches a MediaSession bound to the frame store. The answering
                // side creates no data channel here.
                if (channelType == 4) {
                    VideoFrameDispatcher dispatcher = engine.frameStore;
                    p.session = new MediaSession(p, dispatcher);
                    if (isOffer) {
                        DataChannel channel = pc.createDataChannel("desktop", new DataChannel.Init());
                        p.session.setChannel(channel);
                    }
                }
                if (isOffer) {
                    // CreateSdpObserver gets 0 here and 1 where an answer is created for a remote
                    // offer.
                    pc.createOffer(new CreateSdpObserver(p, 0), new MediaConstraints());
                }
            }
            break;
            case 5: {
                SparseArray peers = engine.peers;
                // The id is checked against the local stream, then the screen stream, then the
                // peer map, and the first match is torn down. In every case, the track entries for
                // the id are removed afterwards.
                if (peerId == engine.localStreamPeerId) {
                    // -1 marks no active stream, so later connect commands whose localPeerId is
                    // the old id no longer attach these tracks.
                    engine.localStreamPeerId = -1;
                    // Devices are unlocked only if audio had been started. NativeUnlockDevices is
                    // called with 2 when video was in use, then with 1.
                    if (engine.audioStarted) {
                        engine.audioStarted = false;
                        if (engine.videoEnabled) {
                            engine.stopCamera();
                            engine.videoSource = null;
                            engine.localVideoTrack = null;
                            MultimediaToolsImpl.NativeUnlockDevices(2);
                        }
                        engine.audioTrack = null;
                        MultimediaToolsImpl.NativeUnlockDevices(1);
                    }
                } else if (peerId == engine.screenStreamPeerId) {
                    engine.screenStreamPeerId = -1;
                    ScreenCaptureSession capturer = engine.screenCapture;
                    if (capturer != null) {
                        // Capture is stopped before its sinks are removed. captureCallback is
                        // removed before it is cleared, because removeSink needs the instance that
                        // was added.
                        capturer.stopScreenCapture();
                        capturer.removeSink(engine);
                        capturer.removeSink(engine.frameStore);
                        engine.screenTrack = null;
                        capturer.removeSink(engine.captureCallback);
                        engine.captureCallback = null;
                    }
                } else {
                    CallStateMarker peer2 = (CallStateMarker) peers.get(peerId);
                    if (peer2 != null) {
                        CallPeer p = (CallPeer) peer2;
                        p.close();
                        peers.remove(peerId);
                    }
                }
                ((SparseArray) TrustChainValidator.getInstance().pathValidator).remove(peerId);
                ((SparseArray) TrustChainValidator.getInstance().certificateFactory).remove(peerId);
                engine.releaseTrack(peerId);
            }
            break;
            case 6: {
                // Starts viewing a peer's remote stream on the primary background executor.
                // Unknown ids and peers without a MediaSession are ignored.
                CallStateMarker peer = (CallStateMarker) engine.peers.get(peerId);
                if (peer != null) {
                    MediaSession session = ((CallPeer) peer).session;
                    if (session != null) {
                        FrameBuffer buffer = session.remoteStream;
                        BackgroundExecutors.primaryExecutor.execute(new VideoStartTask(session, buffer, buffer.id));
                    }
                }
            }
            break;
            case 7: {
                CallStateMarker peer = (CallStateMarker) engine.peers.get(peerId);
                if (peer != null) {
                    MediaSession session = ((CallPeer) peer).session;
                    if (session != null) {
                        // Stopping the view also runs on the executor, passing the session's
                        // currently viewed stream id.
                        BackgroundExecutors.primaryExecutor.execute(new DeviceInitTask(session, session.viewedStreamId));
                    }
                }
            }
            break;
            case 8: {
                ScreenCaptureSession capturer = engine.screenCapture;
                // asks the user for the screen capture permission and waits for the result
                App.startActivityInternal(((MediaProjectionManager) App.sActivity.getApplication().getSystemService(Context.MEDIA_PROJECTION_SERVICE))
                        .createScreenCaptureIntent(), true, 9000);
                Intent resultData;
                // Only a RESULT_OK result with its intent is used. Any other result leaves the
                // capture session unchanged.
                if (App.lastResultCode == Activity.RESULT_OK) {
                    resultData = App.activityResultIntent;
                } else {
                    resultData = null;
                }
                if (resultData != null) {
                    capturer.capturer = new ScreenCapturerAndroid(resultData, new ScreenCaptureCallback());
                    // The previous helper is disposed before a new one is created, so each start
                    // owns exactly one helper.
                    if (screenHelper != null) {
                        screenHelper.dispose();
                    }
                    SurfaceTextureHelper helper = SurfaceTextureHelper.create("CaptureThread",
                            ((EglBase) TrustChainValidator.getInstance().trustAnchors).getEglBaseContext());
                    screenHelper = helper;
                    Context applicationContext = App.sActivity.getApplicationContext();
                    capturer.capturer.initialize(helper, applicationContext, new CapturerObserverAdapter(7, capturer));
                    DisplayMetrics metrics = new DisplayMetrics();
                    Display defaultDisplay = App.sActivity.getWindowManager().getDefaultDisplay();
                    defaultDisplay.getMetrics(metrics);
                    int rotation = defaultDisplay.getRotation();
                    int widthPixels = metrics.widthPixels;
                    int heightPixels = metrics.heightPixels;
                    // landscape rotations swap the display dimensions
                    if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                        int swap = widthPixels;
                        widthPixels = heightPixels;
                        heightPixels = swap;
                    }
                    // Example: metrics of 1080 by 2340 reported at ROTATION_90 give Size(2340,
                    // 1080). At ROTATION_0 they give Size(1080, 2340).
                    capturer.captureSize = new Size(widthPixels, heightPixels);
                    // BIND_AUTO_CREATE creates the screen sharing service if needed, and the
                    // session's serviceConnection receives the connection callbacks.
                    applicationContext.bindService(new Intent(applicationContext, VoIPScreenSharingService.class),
                            capturer.serviceConnection, Context.BIND_AUTO_CREATE);
                }
            }
            break;
            case 9:
                // Only stops capture. Sinks and the screen track are removed when the screen
                // stream is closed.
                engine.screenCapture.stopScreenCapture();
                break;
            case 10: {
                // Mute flags are true to mute, so each track is enabled with the negated flag.
                if (peerId == engine.localStreamPeerId) {
                    engine.audioTrack.setEnabled(!muteAudio);
                    if (engine.videoEnabled) {
                        engine.localVideoTrack.setEnabled(!muteVideo);
                        // Muting video also stops the camera, sets pendingFrames to 2 and pushes a
                        // black frame. The stats command later pushes further black frames while
                        // the track is disabled and the counter is positive.
                        if (muteVideo) {
                            engine.stopCamera();
                            engine.pendingFrames = 2;
                            engine.pushBlackFrame();
                        } else {
                            // Unmuting restarts the camera in its last mode unless that mode is 1.
                            // pendingFrames -1 keeps the stats command from pushing black frames.
                            int mode = engine.cameraMode;
                            if (mode != 1) {
                                engine.pendingFrames = -1;
                                engine.startCamera(mode);
                            }
                        }
                    }
                } else if (peerId == engine.screenStreamPeerId) {
                    MediaStreamTrack screenTrack = engine.screenTrack;
                    if (screenTrack != null) {
                        screenTrack.setEnabled(!muteVideo);
                    }
                }
                // The mute event is enqueued for any peer id, even one that matches neither
                // stream.
                CallMessage msg = new CallMessage();
                msg.type = 28;
                msg.peerId = peerId;
                msg.audioMuted = muteAudio;
                msg.videoMuted = muteVideo;
                engine.enqueue(msg);
            }
            break;
            case 11: {
                CallStateMarker peer = (CallStateMarker) engine.peers.get(peerId);
                if (peer != null) {
                    // The remote offer is applied, and an answer is requested at once. The answer
                    // is delivered to CreateSdpObserver with code 1.
                    SessionDescription sdp = new SessionDescription(SessionDescription.Type.OFFER, sdpText);
                    CallPeer p = (CallPeer) peer;
                    PeerConnection pc = p.connection;
                    pc.setRemoteDescription(new SdpObserverAdapter(4), sdp);
                    pc.createAnswer(new CreateSdpObserver(p, 1), new MediaConstraints());
                }
            }
            break;
            case 12: {
                CallStateMarker peer = (CallStateMarker) engine.peers.get(peerId);
                if (peer != null) {
                    SessionDescription sdp = new SessionDescription(SessionDescription.Type.ANSWER, sdpText);
                    CallPeer p = (CallPeer) peer;
                    PeerConnection pc = p.connection;
                    pc.setRemoteDescription(new SdpObserverAdapter(4), sdp);
                }
            }
            break;
            case 13: {
                CallStateMarker peer = (CallStateMarker) engine.peers.get(peerId);
                if (peer != null) {
                    // The candidate text arrives in the message's "sdp" field, together with
                    // sdpMid and sdpMLineIndex.
                    IceCandidate ice = new IceCandidate(sdpMid, sdpMLineIndex, sdpText);
                    CallPeer p = (CallPeer) peer;
                    PeerConnection pc = p.connection;
                    pc.addIceCandidate(ice);
                }
            }
            break;
            case 14: {
                CallStateMarker peer = (CallStateMarker) engine.peers.get(peerId);
                if (peer != null) {
                    CallPeer p = (CallPeer) peer;
                    // Example: width 640, height 480 and frameRate 0 leave the peer's localSize
                    // unchanged. This break leaves the whole switch.
                    if (resolution.width == 0 || resolution.height == 0 || resolution.frameRate == 0) {
                        break;
                    }
                    p.localSize = resolution;
                }
            }
            break;
            case 15: {
                CallStateMarker peer = (CallStateMarker) engine.peers.get(peerId);
                if (peer != null) {
                    CallPeer p = (CallPeer) peer;
                    // inVideoProfile sets defaultQualityLevel and outVideoProfile sets
                    // qualityLevel, each 3 when absent, before applyQualityLevel reads them.
                    p.defaultQualityLevel = inVideo;
                    p.qualityLevel = outVideo;
                    p.applyQualityLevel();
                }
            }
            break;
            case 16: {
                SparseArray peers = engine.peers;
                // Detaches every stored track from its view, clears both track maps, then releases
                // the shared EglBase and sets it to null. It then closes and forgets all peers and
                // enqueues the final event. Later screen sharing needs a new EglBase in
                // trustAnchors.
                TrustChainValidator cert = TrustChainValidator.getInstance();
                SparseArray tracks = (SparseArray) cert.pathValidator;
                for (int i = 0; i < tracks.size(); ++i) {
                    UIRTCVideoRendererView.showTrack(tracks.keyAt(i), null);
                }
                ((SparseArray) cert.pathValidator).clear();
                ((SparseArray) cert.certificateFactory).clear();
                ((EglBase) cert.trustAnchors).release();
                cert.trustAnchors = null;
                for (int i = 0; i < peers.size(); ++i) {
                    CallPeer p = (CallPeer) peers.get(peers.keyAt(i));
                    p.close();
                }
                peers.clear();
                CallMessage msg = new CallMessage();
                msg.type = 34;
                engine.enqueue(msg);
            }
            break;
            case 17: {
                // The camera restarts only when video is enabled and the requested mode differs.
                // This break skips sendCaptureMode on the restart path.
                if (engine.videoEnabled && engine.cameraMode != captureDevice) {
                    engine.stopCamera();
                    engine.startCamera(captureDevice);
                    break;
                }
                engine.sendCaptureMode();
            }
            break;
            case 18: {
                SparseArray peers = engine.peers;
                // Requests stats from every peer, and the results arrive through
                // PeerStatsCallback.
                for (int i = 0; i < peers.size(); ++i) {
                    CallPeer p = (CallPeer) peers.get(peers.keyAt(i));
                    p.connection.getStats(new PeerStatsCallback(1, p));
                }
                ScreenCaptureSession capturer = engine.screenCapture;
                if (capturer != null) {
                    // A session with no capture size gets rotation -1. Once a size is set, the
                    // next pass sees a change against any real rotation value.
                    if (capturer.captureSize == null) {
                        capturer.displayRotation = -1;
                    } else {
                        int rotation = App.sActivity.getWindowManager().getDefaultDisplay().getRotation();
                        if (capturer.displayRotation != rotation) {
                            capturer.displayRotation = rotation;
                            int width = capturer.captureSize.width;
                        }
                    }
                }
                if (engine.videoEnabled) {
                    MediaStreamTrack track = engine.localVideoTrack;
                    // Keeps feeding black frames while video is muted and pendingFrames is still
                    // positive.
                    if (track != null && !track.enabled() && engine.pendingFrames > 0) {
                        engine.pushBlackFrame();
                    }
                }
            }
            break;
        }
    }
}
