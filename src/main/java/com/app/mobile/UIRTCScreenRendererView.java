package com.app.mobile;

import android.util.SparseArray;

import androidx.annotation.Keep;

// Engine-created view of a peer's shared screen (the "videoTrack" id of onOpenScreen), made like the engine's
// other views (@Keep create with the native handle) and placed in its UIView parents. It shows, fitted, the canvas
// rebuilt from the tiles received over the data channel: the peer's VideoRendererHolder gets it as its renderer,
// which DesktopPacketTask hands each complete frame, until the view is detached.
public class UIRTCScreenRendererView extends UIView {
    public VideoRendererHolder holder;

    @Keep
    public static IView create(long nativeView, int videoTrack) {
        UIRTCScreenRendererView view = new UIRTCScreenRendererView();
        view.nativeHandle = nativeView;
        view.contentMode = 1;
        VideoRendererHolder holder =
                (VideoRendererHolder) ((SparseArray) TrustChainValidator.getInstance().certificateFactory).get(videoTrack);
        if (holder != null) {
            view.holder = holder;
            holder.renderer = view;
            if (holder.frame != null) {
                view.setContentImage(holder.frame);
            }
        }
        return view;
    }

    @Override
    public void detachNative() {
        if (holder != null && holder.renderer == this) {
            holder.renderer = null;
        }
        holder = null;
        super.detachNative();
    }
}
