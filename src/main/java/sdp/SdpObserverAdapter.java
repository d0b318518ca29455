package sdp;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

// SdpObserver that ignores every result; subclasses override what they need.
public class SdpObserverAdapter implements SdpObserver {
    public SdpObserverAdapter(int kind) {
    }

    @Override
    public void onCreateSuccess(SessionDescription description) {
    }

    @Override
    public void onSetSuccess() {
    }

    @Override
    public void onCreateFailure(String error) {
    }

    @Override
    public void onSetFailure(String error) {
    }
}
