/*
 * Connects native call handling with the Java call services through static methods. The native
 * methods report user actions (answer, start, end, connect, microphone) and are skipped while
 * App.sActivity is null. The @Keep private methods are not called from Java here; they are kept by
 * name so outside code can reach them. callStates is the single shared table from call id to
 * state: setCallState edits it and recomputes whether the activity shows over the lock screen.
 * Most other entry points forward to the VoIPService shared instance and do nothing when it is
 * absent.
 */
package com.e1c.mobile.videocalls;

import android.content.Intent;
import android.os.Build;

import androidx.annotation.Keep;

import com.app.mobile.App;
import com.app.mobile.Utils;

import java.util.HashMap;
import java.util.Map;

public class VideoCalls {
    private static native void onAnswerCall( String id );
    private static native void onStartCall( String id );
    private static native void onEndCall( String id );
    private static native void onTryConnectEcs( String id );
    private static native void onMicroEnabled( String id, boolean isEnabled );

    // states: [callId, state]
    public static final HashMap<String, CallEvent> callStates = new HashMap<>();

    /**
     * Search state for call by id
     * @param id call id
     * @return the stored state, or NOT_FOUND if there is none
     */
    public static CallEvent findCallState( final String id ) {
        // Returns NOT_FOUND both for an unknown id and for an id mapped to null, so callers never
        // get null.
        if( callStates.containsKey(id) ) {
            CallEvent res = callStates.get(id);
            if( res != null ) return res;
        }
        return CallEvent.NOT_FOUND;
    }

    /**
     * Passing null removes the call. The lock-screen flag is then recomputed from all remaining
     * calls, so ending one call keeps the screen shown while another is still active.
     */
    public static void setCallState( final String id, final CallEvent state ) {
        Utils.consoleLog("VideoCalls setCallState", id, (state == null) ? "NULL" : state.label);

        if( state != null )
            callStates.put(id, state);
        else
            callStates.remove(id);

        // Without an activity only the map changes, and the lock-screen flag keeps its old value.
        if( App.sActivity != null ) {
            // show the activity over the lock screen while any call is active
            boolean hasActiveCall = false;
            for( Map.Entry<String, CallEvent> entry : callStates.entrySet() ) {
                // Values are never null here, because only non-null states are put.
                if( entry.getValue().equals(CallEvent.INCOMING_ANSWER_PRESSED)
                    || entry.getValue().equals(CallEvent.CALL_IN_PROGRESS)
                    || entry.getValue().equals(CallEvent.INCOMING_REPORTED) )
                {
                    hasActiveCall = true;
                    break;
                }
            }

            Utils.logValue( "SET SHOW WHEN LOCK", hasActiveCall ? "TRUE" : "FALSE");

            // setShowWhenLocked exists from API 27; older devices skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
                App.sActivity.setShowWhenLocked(hasActiveCall);
        }
    }

    /**
     * An unknown id yields NOT_FOUND's label rather than null.
     */
    @Keep
    private static String getCallState( String id ) {
        CallEvent ev = findCallState(id);

        return ev.label;
    }

    @Keep
    private static void startOutgoingCall( String id, String session ) {
        Utils.consoleLog("VideoCalls.startOutgoingCall", id, session);
        VoIPService.startOutgoingCall(App.sActivity, id, session);
    }

    /**
     * Dropped silently when no VoIPService instance exists; the same holds for the other
     * forwarding methods below.
     */
    @Keep
    private static void updateCallerInfo( String id, String caller ) {
        Utils.consoleLog("VideoCalls.updateCallerInfo", id, caller);
        VoIPService service = VoIPService.getSharedInstance();
        if( service != null )
            service.updateCallerInfo(id, caller);
    }

    @Keep
    private static void reportNewIncomingCall( String id, String caller ) {
        Utils.consoleLog("VideoCalls.reportNewIncomingCall", id, caller);
        VoIPService.reportNewIncomingCall(App.sActivity, id, caller);
    }

    /**
     * Moves a call to CALL_IN_PROGRESS only from INCOMING_REPORTED; in any other state the report
     * is ignored.
     */
    @Keep
    private static void reportIncomingCallAnswer( String id  ) {
        Utils.logValue("VideoCalls.reportIncomingCallAnswer", id);
        CallEvent ev = findCallState(id);
        if( ev == CallEvent.INCOMING_REPORTED ) {
            setCallState(id, CallEvent.CALL_IN_PROGRESS);
        }
    }

    @Keep
    private static void reportCallConnected(String id) {
        Utils.logValue("VideoCalls.reportCallConnected", id);
        VoIPService service = VoIPService.getSharedInstance();
        if( service != null )
            service.reportCallConnected(id);
    }

    @Keep
    private static void reportCallConnectingStarted(String id) {
        Utils.logValue("VideoCalls.reportCallConnectingStarted", id);
        VoIPService service = VoIPService.getSharedInstance();
        if( service != null )
            service.reportCallConnectingStarted(id);
    }

    /**
     * Removes the call only once the decline press was recorded, and the removal also recomputes
     * the lock-screen flag.
     */
    @Keep
    private static void reportIncomingCallDecline( String id  ) {
        Utils.logValue("VideoCalls.reportIncomingCallDecline", id);
        CallEvent ev = findCallState(id);
        if( ev == CallEvent.INCOMING_DECLINE_PRESSED )
            setCallState(id, null);
    }

    @Keep
    private static void setAudioState(boolean on) {
        VoIPService service = VoIPService.getSharedInstance();
        if( service != null )
            service.setAudioState(on);
    }

    @Keep
    private static void setMicroEnabled(String id, boolean on) {
        onMicroEnabled(id, on);
    }

    /**
     * Reaches native code only while App.sActivity is set; otherwise the action is dropped.
     */
    public static void answerCall( final String id ) {
        if( App.sActivity != null )
            onAnswerCall(id);
    }

    public static void terminateCall( final String id ) {
        if( App.sActivity != null )
            onEndCall(id);
    }

    public static void startCall( final String id ) {
        if( App.sActivity != null )
            onStartCall(id);
    }


    public static void connectToEcs( final String id ) {
        if( App.sActivity != null )
            onTryConnectEcs(id);
    }


    /**
     * endCall( String id, String state )
     * Apenas invoca VoIPService.endCall para se desfazer da ligação
     * @param id o call id
     * @param state o estado da ligação
     */
    @Keep
    private static void endCall( String id, String state ) {
        Utils.consoleLog("VideoCalls.endCall", id, state);
        // callStates is not changed here.
        VoIPService.endCall(id, state);
    }

    @Keep
    private static String[] getCalls() {
        // Copies the current ids into a new array. The order follows HashMap iteration and is
        // unspecified, and an empty map gives an empty array.
        return callStates.keySet().toArray(new String[0]);
    }

    @Keep
    public static void processAnswerIntent(Intent intent) {
        VoIPService service = VoIPService.getSharedInstance();
        if( service != null )
            service.processAnswerIntent(intent);
    }
}
