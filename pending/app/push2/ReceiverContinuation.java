/*
 * Holds the resume state for a suspended handleMessage call on a receiver: on resumption,
 * invokeSuspend stores the result, marks the frame as resumed, and re-enters handleMessage with
 * this frame.
 */
package app.push2;

import com.e1c.mobile.rustore.PushNotificationReceiver;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReceiverContinuation extends ContinuationImpl {
    public Object result;
    public int stateFlags;
    public app.push.messages.VideoFormat savedState;
    public PushNotificationReceiver savedReceiver;
    public final PushNotificationReceiver receiver;

    public ReceiverContinuation(PushNotificationReceiver receiver, ContinuationImpl completion) {
        super(completion);
        this.receiver = receiver;
    }

    public final Object invokeSuspend(Object result) {
        this.result = result;
        // sign bit marks the call as a resumption
        this.stateFlags |= Integer.MIN_VALUE;
        // Re-entering passes this same frame, so the call returns either the final value or the
        // coroutine suspension marker.
        return this.receiver.handleMessage(null, this);
    }
}
