/*
 * Engine-created view of a call's video track (the "videoTrack" id of onChangeMediaStream), made like the
 * engine's other views (@Keep create with the native handle) and placed in its UIView parents. It holds a
 * SizedVideoRenderer, initialised with the call's EGL context, which calls refreshView() (through ActionRunnable,
 * on the UI thread) when the rotated frame size changes: the renderer is then laid out at the frame's aspect
 * ratio, centred in this view's bounds. The call code hands it the track stored under its id (showTrack) and
 * takes it back when the track goes; detaching the view removes the renderer from the track and releases it.
 */
package com.app.mobile;

import android.util.SparseArray;

import androidx.annotation.Keep;

import org.webrtc.EglBase;
import org.webrtc.Size;
import org.webrtc.VideoTrack;

public class UIRTCVideoRendererView extends UIView {
    /** The renderer view of each track id the engine shows. */
    public static final SparseArray<UIRTCVideoRendererView> views = new SparseArray<>();
    public final SizedVideoRenderer renderer = new SizedVideoRenderer(getContext());
    public int trackId;
    public VideoTrack track;

    @Keep
    public static IView create(long nativeView, int videoTrack) {
        UIRTCVideoRendererView view = new UIRTCVideoRendererView();
        view.nativeHandle = nativeView;
        view.trackId = videoTrack;
        view.addView(view.renderer);
        TrustChainValidator call = TrustChainValidator.getInstance();
        view.renderer.init(((EglBase) call.trustAnchors).getEglBaseContext(), null);
        synchronized (views) {
            views.put(videoTrack, view);
        }
        view.setTrack((VideoTrack) ((SparseArray) call.pathValidator).get(videoTrack));
        return view;
    }

    /** The call code stored the track of this id, or dropped it (null): its view, if any, renders it from now on. */
    public static void showTrack(int id, VideoTrack track) {
        UIRTCVideoRendererView view;
        synchronized (views) {
            view = views.get(id);
        }
        if (view != null) {
            view.setTrack(track);
        }
    }

    public synchronized void setTrack(VideoTrack track) {
        if (this.track != null) {
            this.track.removeSink(renderer);
        }
        this.track = track;
        if (track != null) {
            track.addSink(renderer);
        }
    }

    @Override
    public void detachNative() {
        synchronized (views) {
            if (views.get(trackId) == this) {
                views.remove(trackId);
            }
        }
        setTrack(null);
        renderer.release();
        super.detachNative();
    }

    @Override
    public void setBounds(float left, float top, float right, float bottom) {
        super.setBounds(left, top, right, bottom);
        refreshView();
    }

    public void refreshView() {
        // UIView lays out its plain children where they are: the renderer is placed here, in the bounds
        // (right, bottom) that applyLayout gives this view
        int width = Math.round(right);
        int height = Math.round(bottom);
        Size size = renderer.getSize();
        int w = width;
        int h = height;
        if (size.width > 0 && size.height > 0 && width > 0 && height > 0) {
            float scale = Math.min(width / (float) size.width, height / (float) size.height);
            w = Math.round(size.width * scale);
            h = Math.round(size.height * scale);
        }
        int x = (width - w) / 2;
        int y = (height - h) / 2;
        renderer.layout(x, y, x + w, y + h);
        invalidate();
    }
}
