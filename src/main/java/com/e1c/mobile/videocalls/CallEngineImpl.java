/*
 * Manages local and remote WebRTC media for a call and turns media events into CallMessage objects
 * for a consumer. The constructor builds the peer connection factory on the shared EGL context.
 * startLocalMedia then creates the audio track and, if the video lock succeeds, the video source
 * and track, which startCamera needs before it can feed camera frames into it. Stream changes,
 * start and stop requests and capture-mode changes each become a typed CallMessage passed through
 * enqueue. Track references are also kept in SparseArray maps on the TrustChainValidator
 * singleton, keyed by peer id.
 */
package com.e1c.mobile.videocalls;

import android.util.SparseArray;

import com.app.mobile.App;
import com.app.mobile.MultimediaToolsImpl;
import com.app.mobile.TrustChainValidator;
import com.app.mobile.UIRTCVideoRendererView;
import com.app.mobile.VideoCapturerAdapter;
import com.app.mobile.VideoFrameDispatcher;
import com.app.mobile.VideoFrameSink;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.JavaI420Buffer;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.Size;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

public final class CallEngineImpl implements CallEventSink, VideoFrameSink {
    public final SparseArray peers = new SparseArray();
    public final PeerConnectionFactory factory;
    /**
     * Starts with one permit, and each enqueue releases one more, so permits run one ahead of
     * queued messages: after three messages there are four.
     */
    public final Semaphore eventSignal = new Semaphore(1);
    public final LinkedList<CallMessage> eventQueue = new LinkedList();
    public boolean audioStarted = false;
    public boolean videoEnabled = false;

    /**
     * -1 means no local stream peer is set, and sendCaptureMode does nothing while it holds that
     * value.
     */
    public int localStreamPeerId = -1;
    public int screenStreamPeerId = -1;
    /**
     * 1 means no camera is running; startCamera sets 2 or 3 on success and resets it to 1 when no
     * matching camera is found.
     */
    public int cameraMode = 1;
    public Size captureSize;
    public int frameRate;
    public boolean capturing = false;
    public CameraVideoCapturer capturer;
    private SurfaceTextureHelper cameraTextureHelper;
    public VideoCapturerAdapter captureCallback;
    public VideoSource videoSource;
    /**
     * Starts at -1 and is decremented once by each pushBlackFrame call.
     */
    public int pendingFrames = -1;
    public AudioTrack audioTrack = null;
    public VideoTrack screenTrack;
    public VideoTrack localVideoTrack = null;
    public final ScreenCaptureSession screenCapture;
    public final VideoFrameDispatcher frameStore;
    public final EglBase eglBase;

    public CallEngineImpl() {
        // The EGL context comes from the shared singleton, so the encoder, the decoder and the
        // capture thread's texture helper all use the same one.
        eglBase = (EglBase) TrustChainValidator.getInstance().trustAnchors;

        PeerConnectionFactory.InitializationOptions options = PeerConnectionFactory.InitializationOptions
                .builder(App.sActivity.getApplicationContext())
                .createInitializationOptions();

        // initialize must run before the factory builder is used.
        PeerConnectionFactory.initialize(options);
        // The two true flags turn on the Intel VP8 hardware encoder and H.264 High profile.
        VideoEncoderFactory encoderFactory = new DefaultVideoEncoderFactory(eglBase.getEglBaseContext(), true, true);
        VideoDecoderFactory decoderFactory = new DefaultVideoDecoderFactory(eglBase.getEglBaseContext());

        factory = PeerConnectionFactory.builder()
                .setOptions(new PeerConnectionFactory.Options())
                .setVideoEncoderFactory(encoderFactory)
                .setVideoDecoderFactory(decoderFactory)
                .createPeerConnectionFactory();

        screenCapture = new ScreenCaptureSession();
        frameStore = new VideoFrameDispatcher();
    }

    public void notifyStreamAdded(int peerId, MediaStream stream, int width, int height) {
        CallMessage msg = new CallMessage();
        // Both statuses start at 2 and are raised to 5 for each kind of track the stream carries;
        // a null stream or one with no tracks leaves both at 2 and the size at 0 by 0.
        msg.type = 21;
        msg.peerId = peerId;
        msg.webcamStatus = 2;
        msg.micStatus = 2;

        if (stream != null) {
            List<VideoTrack> videoTracks = stream.videoTracks;
            if (videoTracks != null && !videoTracks.isEmpty()) {
                // The peer id doubles as the video track identifier, and only the first video
                // track is registered and shown.
                msg.videoTrack = peerId;

                ((SparseArray) TrustChainValidator.getInstance().pathValidator)
                        .put(peerId, stream.videoTracks.get(0));
                UIRTCVideoRendererView.showTrack(peerId, stream.videoTracks.get(0));
                msg.webcamStatus = 5;

                msg.size.width = width;
                msg.size.height = height;
            }

            List<AudioTrack> audioTracks = stream.audioTracks;
            if (audioTracks != null && !audioTracks.isEmpty()) {
                msg.micStatus = 5;
            }
        }

        enqueue(msg);
    }

    public void startCamera(int mode) {
        // Asking again for the mode already running does nothing; any other request restarts
        // capture, so switching from 2 to 3 stops the current camera first.
        if (capturing && mode == this.cameraMode) {
            return;
        }

        stopCamera();

        // Capture is fixed at 720 by 720 at 30 fps, and pushBlackFrame later allocates frames of
        // this same size.
        captureSize = new Size(720, 720);
        frameRate = 30;

        CameraVideoCapturer cameraCapturer = null;
        // The helper is created before the search and is disposed in the else branch when no
        // camera matches.
        SurfaceTextureHelper textureHelper = SurfaceTextureHelper.create("CaptureThread", eglBase.getEglBaseContext());
        Camera1Enumerator enumerator = new Camera1Enumerator(false);

        // Mode 2 selects the front camera, mode 3 the back camera
        for (String deviceName : enumerator.getDeviceNames()) {
            boolean isFront = enumerator.isFrontFacing(deviceName);
            boolean isBack = enumerator.isBackFacing(deviceName);
            if (isFront && mode == 2 || isBack && mode == 3) {
                cameraCapturer = enumerator.createCapturer(deviceName, new FirstFrameListener(this));
                break;
            }
        }

        capturer = cameraCapturer;
        if (cameraCapturer != null) {
            cameraTextureHelper = textureHelper;
            // Requires videoSource from startLocalMedia; frames go to its capturer observer, and
            // adaptOutputFormat keeps the source's output at the capture size and rate.
            cameraCapturer.initialize(textureHelper, App.sActivity.getApplicationContext(), videoSource.getCapturerObserver());
            capturer.startCapture(captureSize.width, captureSize.height, frameRate);
            videoSource.adaptOutputFormat(captureSize.width, captureSize.height, frameRate);

            cameraMode = mode;
            capturing = true;
        } else {
            textureHelper.dispose();
            // With no matching camera the mode falls back to 1 and is reported at once, since no
            // first frame will arrive to trigger FirstFrameListener.
            cameraMode = 1;
            sendCaptureMode();
        }
    }

    public void startLocalMedia() {
        if (audioStarted) {
            return;
        }

        // Set before the device lock attempt, so a failed lock is not retried by later calls.
        audioStarted = true;
        if (MultimediaToolsImpl.NativeTryLockDevices(1, 1)) {
            MediaConstraints audioConstraints = new MediaConstraints();
            audioConstraints.optional.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "true"));
            audioConstraints.optional.add(new MediaConstraints.KeyValuePair("googAutoGainControl", "true"));
            audioConstraints.optional.add(new MediaConstraints.KeyValuePair("googHighpassFilter", "true"));
            audioConstraints.optional.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "true"));
            audioConstraints.optional.add(new MediaConstraints.KeyValuePair("googNoiseSuppression2", "true"));
            audioConstraints.optional.add(new MediaConstraints.KeyValuePair("googEchoCancellation2", "true"));
            audioConstraints.optional.add(new MediaConstraints.KeyValuePair("googAutoGainControl2", "true"));

            audioTrack = factory.createAudioTrack("audio", factory.createAudioSource(audioConstraints));
            // Video is tried only after the audio lock succeeds; if this lock fails, videoSource
            // stays null and startCamera cannot feed frames.
            videoEnabled = MultimediaToolsImpl.NativeTryLockDevices(2, 1);
            if (videoEnabled) {
                videoSource = factory.createVideoSource(false);
                localVideoTrack = factory.createVideoTrack("video", videoSource);
            }

            // Notified whenever audio was set up, whether or not video was.
            VoIPService service = VoIPService.getSharedInstance();
            if (service != null) {
                service.onRtcStreamCreated();
            }
        }
    }

    @Override
    public void start() {
        CallMessage msg = new CallMessage();
        // Type 24 with enabled true; stop sends the same type with false, both for
        // localStreamPeerId even while it is still -1.
        msg.type = 24;
        msg.peerId = localStreamPeerId;
        msg.enabled = true;
        enqueue(msg);
    }

    @Override
    public void stop() {
        CallMessage msg = new CallMessage();
        msg.type = 24;
        msg.peerId = localStreamPeerId;
        msg.enabled = false;
        enqueue(msg);
    }

    public void enqueue(CallMessage msg) {
        // Adding and releasing both happen under the queue lock, so each message is in the list
        // before its permit is released.
        synchronized (eventQueue) {
            eventQueue.add(msg);
            eventSignal.release();
        }
    }

    public void sendCaptureMode() {
        if (localStreamPeerId == -1) {
            return;
        }

        CallMessage msg = new CallMessage();
        msg.type = 35;
        msg.peerId = localStreamPeerId;
        msg.captureDevice = cameraMode;
        enqueue(msg);
    }

    public void releaseTrack(int peerId) {
        CallMessage message = new CallMessage();
        // The peer's entries are removed from both singleton maps and its view is cleared before
        // the type 22 message is queued.
        message.type = 22;
        message.peerId = peerId;

        ((SparseArray) TrustChainValidator.getInstance().pathValidator).remove(peerId);
        UIRTCVideoRendererView.showTrack(peerId, null);
        ((SparseArray) TrustChainValidator.getInstance().certificateFactory).remove(peerId);

        enqueue(message);
    }

    @Override
    public void onFrame(VideoFrame frame) {
    }

    // Feeds an empty frame of the capture size into the video source
    public void pushBlackFrame() {
        // Needs captureSize from startCamera and videoSource from startLocalMedia; the frame has
        // rotation 0 and timestamp 0.
        JavaI420Buffer buffer = JavaI420Buffer.allocate(captureSize.width, captureSize.height);
        VideoFrame frame = new VideoFrame(buffer, 0, 0);
        videoSource.getCapturerObserver().onFrameCaptured(frame);
        // Drops the reference this method holds once the frame has been handed on.
        frame.release();
        pendingFrames--;
    }

    public void stopCamera() {
        // Does nothing unless capturing; the flag is cleared after the try even when stopCapture
        // is interrupted.
        if (!capturing) {
            return;
        }
        try {
            capturer.stopCapture();
            capturer.dispose();
            capturer = null;
            if (cameraTextureHelper != null) {
                cameraTextureHelper.dispose();
                cameraTextureHelper = null;
            }
        } catch (InterruptedException ignored) {
        }
        capturing = false;
    }
}
