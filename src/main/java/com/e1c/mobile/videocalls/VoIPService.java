/*
 * Runs one VoIP call at a time as an Android service, started by intents whose extras carry the
 * call type, call id, user name and infobase id; onStartCommand copies them into instance fields
 * and publishes the instance through sSharedInstance so static entry points and other components
 * can reach it. On API 26 and up, calls go through the Telecom framework via a phone account the
 * service registers itself and a lazily built VoipConnection; on older systems it shows its own
 * full-screen notification and starts the call directly. Incoming calls ring and vibrate under a
 * foreground notification until answered, declined or ended, and the answer, decline and end paths
 * all report through VideoCalls and finish with stopSelf. Ongoing-call work is handed to a bound
 * VoIPOngoingService once camera and microphone permissions are granted, and missed calls get
 * their own notification.
 */
package com.e1c.mobile.videocalls;

import akcl.dev.grm.R;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Person;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import androidx.annotation.Keep;

import com.app.mobile.App;
import com.app.mobile.BluetoothDiscovery;
import com.app.mobile.DefaultChannelSpec;
import com.app.mobile.EmptyMarker;
import com.app.mobile.LightEcsClient;
import com.app.mobile.PlatformHelper;
import com.app.mobile.Utils;
import com.app.mobile.VoipConnection;
import com.e1c.mobile.common.NotificationUtils;

import compat.NotificationBuilderHelper;
import sync.DeviceState;

import java.util.Random;

/**
 * Keep stops the code shrinker from removing or renaming this class, which the platform
 * instantiates by name from the intents built below.
 */
@Keep
public class VoIPService extends Service {
    /** android service contract extra for call identifier */
    public static final String CALL_ID_EXTRA = "callId";
    /** android service contract extra for call type */
    public static final String CALL_TYPE_EXTRA = "type";
    /** android service contract extra for infobase identifier */
    public static final String IB_ID_EXTRA = "infobaseId";
    /** android service contract extra for remote user name */
    public static final String USERNAME_EXTRA = "userName";
    /**
     * The value of extra {@link #CALL_TYPE_EXTRA} for the incoming call notification.
     */
    public static final String INCOMING_CALL_TYPE = "incoming";
    /**
     * The value of extra {@link #CALL_TYPE_EXTRA} for the outgoing call notification.
     */
    public static final String OUTGOING_CALL_TYPE = "outgoing";
    /**
     * The value of extra {@link #CALL_TYPE_EXTRA} for an incoming call reported by a push notification.
     */
    public static final String PUSH_INCOMING_CALL_TYPE = "push_incoming";

    /**
     * Intent action strings for notification buttons; actionName produces them and getActionType
     * maps them back, so the two methods must stay in step with these constants.
     */
    private static final String ANSWER_ACTION_ID = "1C.ECS.ANSWER_CALL";
    private static final String END_ACTION_ID = "1C.ECS.END_CALL";
    private static final String DECLINE_ACTION_ID = "1C.ECS.DECLINE_CALL";
    private static final String DEFAULT_ACTION_ID = "1C.ECS.VoIP";

    /**
     * Channel ids for incoming, missed and ongoing call notifications;
     * createNotificationChannelIfNeed recreates a channel with one of these ids when its
     * importance no longer matches.
     */
    private static final String INCOMING_NOTIFICATION_CHANNEL_ID = "1c_inc_call_channel";
    private static final String MISSED_NOTIFICATION_CHANNEL_ID = "1c_missed_call_channel";
    public static final String ONGOING_NOTIFICATION_CHANNEL_ID = "1c_call_channel";

    /**
     * True from API 26 (O) up; every branch between the Telecom connection path and the
     * notification-only fallback reads this flag.
     */
    static final boolean CONNECTION_SERVICE_AVAILABLE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

    /**
     * Set in onStartCommand once a call is accepted and cleared in onDestroy; endCall and
     * startOutgoingCall decide what to do by whether it is null.
     */
    private static VoIPService sSharedInstance;

    /**
     * Fixed ids: the incoming id is passed to startForeground and removed by stopForeground, the
     * ongoing id is reposted by updateOngoingNotification; missed calls use random ids instead.
     */
    private static final int INCOMING_CALL_NOTIFICATION = 1879048195;
    private static final int ONGOING_CALL_NOTIFICATION = 1879048194;

    /**
     * Guards creation and release of mRingtonePlayer so startRingAndVibrate and stopRinging on
     * different threads see one player at most.
     */
    private static final Object audioSync = new Object();

    /**
     * Its service field being non-null is read as "ongoing service is bound" by
     * ongoingServiceIsConnected and onDestroy.
     */
    private ServiceConnectionBase mOngoingConnection = new ForegroundServiceCallback(0, this);
    /**
     * Call fields start as empty strings so the equals checks in the do* methods simply fail
     * before the first start command sets them.
     */
    private String mRemoteName = "";
    private String mCallId = "";
    private String mCallType = "";
    /**
     * Created lazily by getConnection and cleared after disconnect in doDeclineCall and doEndCall.
     */
    private VoipConnection mCurrentConnection;
    private String mInfobaseId = "";
    /**
     * Always holds an AudioDeviceManager when set, and is cast back to that type at each use.
     */
    private EmptyMarker mVoipAudioManager;
    /**
     * Only created for a push-reported incoming call while no activity is visible; closed on
     * answer and destroy, and asked to reject on decline.
     */
    private LightEcsClient mEcsClient;

    /**
     * Both exist only while ringing; stopRinging releases and nulls them.
     */
    private MediaPlayer mRingtonePlayer;
    private Vibrator vibrator;

    /**
     * Maps a CallAction to the intent action used by notification buttons; eDefault and any other
     * value fall through to DEFAULT_ACTION_ID, which getActionType maps back to eDefault.
     */
    private String actionName(CallAction action) {
        switch (action) {
            case eEndCall:
                return END_ACTION_ID;
            case eDeclineCall:
                return DECLINE_ACTION_ID;
            case eAnswerCall:
                return ANSWER_ACTION_ID;
        }
        return DEFAULT_ACTION_ID;
    }

    /**
     * Button label for a CallAction; eDefault gives an empty string since only the three button
     * actions are ever labelled.
     */
    private String actionTitle(CallAction action) {
        switch (action) {
            case eEndCall:
                return getString(R.string.LOC_ECS_CALL_END);
            case eDeclineCall:
                return getString(R.string.LOC_ECS_CALL_DECLINE);
            case eAnswerCall:
                return getString(R.string.LOC_ECS_CALL_ANSWER);
        }
        return "";
    }

    /**
     * Returns null because the service is only started, never bound by clients.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Utils.logMessage("VoIPService onCreate");
        super.onCreate();
    }

    /**
     * Order matters: unbind the ongoing service, stop ringing and drop the foreground
     * notification, stop audio routing, close the ECS socket, and only then clear sSharedInstance
     * so static callers stop reaching this instance.
     */
    @Override
    public void onDestroy() {
        Utils.logMessage("VoIPService onDestroy");
        // unbindService throws IllegalArgumentException for a connection that is not bound, so the
        // bound state is checked first.
        if (mOngoingConnection.service != null) {
            unbindService(mOngoingConnection);
        }
        endRingingState();

        if (mVoipAudioManager != null) {
            ((AudioDeviceManager) mVoipAudioManager).stop();
        }

        if (mEcsClient != null) {
            mEcsClient.closeWebSocketConnection();
        }
        mVoipAudioManager = null;
        mEcsClient = null;
        sSharedInstance = null;

        super.onDestroy();
    }

    /**
     * Acts only when both the call id and the infobase id match the current call; any mismatch,
     * including null extras, leaves everything unchanged.
     */
    private void doAnswerCall(String callId, String infobaseId) {
        if (mCallId.equals(callId)) {
            if (mInfobaseId.equals(infobaseId)) {
                VideoCalls.setCallState(callId, CallEvent.INCOMING_ANSWER_PRESSED);

                endRingingState();

                tryBindOngoingService();

                // The light client served only to receive the invitation; it is closed and dropped
                // before connectToEcs opens the app's own connection.
                if (mEcsClient != null) {
                    mEcsClient.closeWebSocketConnection();
                    mEcsClient = null;
                }

                VideoCalls.answerCall(mCallId);
                VideoCalls.connectToEcs(mInfobaseId);
            }
        }
    }

    /**
     * Ignored for any id but the current call; the invitation is rejected over the ECS client only
     * when one exists, that is, for a push call answered without a visible activity.
     */
    private void doDeclineCall(String callId) {
        if (!mCallId.equals(callId)) {
            return;
        }

        VideoCalls.setCallState(callId, null);

        if (CONNECTION_SERVICE_AVAILABLE && mCurrentConnection != null) {
            mCurrentConnection.setDisconnected(VoipCompat.createLocalDisconnectCause());
            mCurrentConnection.destroy();
            mCurrentConnection = null;
        }

        if (mEcsClient != null) {
            mEcsClient.rejectInvitation();
        }

        // stopSelf only requests the stop and onDestroy runs later, so mCallId is still set for
        // terminateCall below.
        stopSelf();

        VideoCalls.terminateCall(mCallId);
    }

    /**
     * Maps the server reason to a DisconnectCause: "End" gives LOCAL, "Unanswered" BUSY,
     * "RemoteEnded" REMOTE, and from API 25 "AnsweredElsewhere" ANSWERED_ELSEWHERE and
     * "DeclinedElsewhere" CALL_PULLED; any other reason, such as "Failed", keeps ERROR.
     */
    private void doEndCall(String callId, String reason) {
        Utils.logMessage("VoIPService doEndCall");
        if (!mCallId.equals(callId)) {
            return;
        }

        if (CONNECTION_SERVICE_AVAILABLE && mCurrentConnection != null) {
            int reasonCode = DisconnectCause.ERROR;

            if (reason.equals("End")) {
                reasonCode = DisconnectCause.LOCAL;
            } else if (reason.equals("Unanswered")) {
                reasonCode = DisconnectCause.BUSY;
            } else if (reason.equals("RemoteEnded")) {
                reasonCode = DisconnectCause.REMOTE;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                if (reason.equals("AnsweredElsewhere")) {
                    reasonCode = DisconnectCause.ANSWERED_ELSEWHERE;
                } else if (reason.equals("DeclinedElsewhere")) {
                    reasonCode = DisconnectCause.CALL_PULLED;
                }
            }

            mCurrentConnection.setDisconnected(VoipCompat.createDisconnectCause(reasonCode));
            mCurrentConnection.destroy();
            mCurrentConnection = null;
        }

        // Every reason except "AnsweredElsewhere" and "End" posts a missed-call notification; for
        // example "RemoteEnded", "Unanswered" and "Failed" all do.
        if (!reason.equals("AnsweredElsewhere") && !reason.equals("End")) {
            showMissedCall();
        }

        VideoCalls.setCallState(callId, null);
        stopSelf();
        VideoCalls.terminateCall(mCallId);
    }

    /**
     * Static entry point: forwards to the live instance if any, then clears the call state itself,
     * so the state is reset even when no instance exists or its call id differs.
     */
    public static void endCall(String callId, String reason) {
        Utils.logValue("VoIPService.endCall", callId);

        if (sSharedInstance != null) {
            sSharedInstance.doEndCall(callId, reason);
        }

        VideoCalls.setCallState(callId, null);
    }

    /**
     * Stops sound and vibration, closes the incoming-call activity if it is showing, then
     * stopForeground(true) removes the incoming notification posted by showIncomingNotification.
     */
    private void endRingingState() {
        Utils.logMessage("VoIPService end ringing state");

        stopRinging();

        Activity activity = VoIPIncomingCallActivity.getSharedInstance();
        if (activity != null) {
            // A push-reported call closes the activity together with its task; other incoming
            // calls just finish it.
            if (mCallType.equals(PUSH_INCOMING_CALL_TYPE)) {
                activity.finishAndRemoveTask();
            } else {
                activity.finish();
            }
        }
        stopForeground(true);
    }

    /**
     * Inverse of actionName; unknown strings become eDefault, which handleVoIPAction and
     * processAnswerIntent both ignore.
     */
    private CallAction getActionType(String action) {
        if (action.equals(END_ACTION_ID)) {
            return CallAction.eEndCall;
        } else if (action.equals(ANSWER_ACTION_ID)) {
            return CallAction.eAnswerCall;
        } else if (action.equals(DECLINE_ACTION_ID)) {
            return CallAction.eDeclineCall;
        }
        return CallAction.eDefault;
    }

    /**
     * Builds the handle each time and registers a phone account with Telecom only when none is
     * registered for it yet, so repeated calls reuse the first registration.
     */
    private PhoneAccountHandle getPhoneAccountHandle() {
        TelecomManager telecomManager = telecomManager();
        PhoneAccountHandle phoneAccountHandle = createPhoneAccountHandle();
        // Only attempt to register ourselves if the phone account is not already set.
        if (telecomManager.getPhoneAccount(phoneAccountHandle) == null) {
            VoipCompat.prepareTelecom();

            PhoneAccount.Builder builder = VoipCompat.newPhoneAccountBuilder(phoneAccountHandle, getPackageName());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PlatformHelper.enableCallCapabilities(builder);
            }
            telecomManager.registerPhoneAccount(builder.build());
        }

        return phoneAccountHandle;
    }

    public static VoIPService getSharedInstance() {
        return sSharedInstance;
    }

    private boolean ongoingServiceIsConnected() {
        return mOngoingConnection.service != null;
    }

    /**
     * Marks the call INCOMING_REPORTED, then on API 26 and up asks Telecom to add an incoming call
     * on the registered account with empty extras; older systems go straight to the notification
     * UI.
     */
    private void placeIncomingCall() {
        Utils.consoleLog("VoIPService.placeIncomingCall", mCallId, mRemoteName);
        VideoCalls.setCallState(mCallId, CallEvent.INCOMING_REPORTED);

        if (CONNECTION_SERVICE_AVAILABLE) {
            PhoneAccountHandle phoneAccountHandle = getPhoneAccountHandle();
            TelecomManager telecomManager = telecomManager();

            Bundle extras = new Bundle();

            telecomManager.addNewIncomingCall(phoneAccountHandle, extras);
        } else {
            showIncomingCallUI();
        }
    }

    /**
     * Marks the call CALL_IN_PROGRESS; on API 26 and up Telecom places the call through the
     * registered account, with the remote name as the scheme-specific part of a URI that has an
     * empty scheme.
     */
    private void placeOutgoingCall() {
        Utils.consoleLog("VoIPService.placeOutgoingCall", mCallId, mRemoteName);
        VideoCalls.setCallState(mCallId, CallEvent.CALL_IN_PROGRESS);

        if (CONNECTION_SERVICE_AVAILABLE) {
            Bundle extras = new Bundle();
            Uri uri = Uri.fromParts("", mRemoteName, null);
            extras.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, getPhoneAccountHandle());
            telecomManager().placeCall(uri, extras);
        } else {
            tryBindOngoingService();
            // Without the connection service no connection callback runs, so report the call start here.
            VideoCalls.startCall(mCallId);
        }
    }

    /**
     * Starts the service with the incoming call type; no infobase id extra is added, so
     * mInfobaseId becomes an empty string.
     */
    public static void reportNewIncomingCall(Context context, String callId, String userName) {
        Utils.consoleLog("VoIPService.reportNewIncomingCall", callId, userName);
        Intent startExtras = new Intent(context, VoIPService.class);
        startExtras.putExtra(CALL_TYPE_EXTRA, INCOMING_CALL_TYPE);
        startExtras.putExtra(CALL_ID_EXTRA, callId);
        startExtras.putExtra(USERNAME_EXTRA, userName);
        context.startService(startExtras);
    }

    /**
     * Package name plus ".connectionService", e.g. "a.b" gives "a.b.connectionService"; used as
     * the phone account id.
     */
    private String serviceId() {
        return getPackageName() + ".connectionService";
    }

    /**
     * The channel is created first because on API 26 and up a notification needs an existing
     * channel; ringing starts only after the service is in the foreground.
     */
    private void showIncomingNotification() {
        createIncomingNotificationChannelIfNeed();
        startForeground(INCOMING_CALL_NOTIFICATION, buildIncomingNotification());
        startRingAndVibrate();
    }

    private void showMissedCall() {
        showMissedCall(mRemoteName);
    }

    /**
     * Does nothing while an instance exists, so a second outgoing call during an active one is
     * dropped without notice.
     */
    public static void startOutgoingCall(Activity activity, String callId, String userName) {
        Utils.consoleLog("VoIPService.startOutgoingCall", callId, userName);
        if (sSharedInstance == null) {
            Intent intent = new Intent(activity, VoIPService.class);
            intent.putExtra(CALL_TYPE_EXTRA, OUTGOING_CALL_TYPE);
            intent.putExtra(CALL_ID_EXTRA, callId);
            intent.putExtra(USERNAME_EXTRA, userName);
            activity.startService(intent);
        }
    }

    /**
     * The ringtone plays only in normal ringer mode; the null check runs outside and again inside
     * audioSync so that concurrent callers create at most one player.
     */
    private void startRingAndVibrate() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            if (mRingtonePlayer != null) {
                return;
            }
            synchronized (audioSync) {
                if (mRingtonePlayer != null) {
                    return;
                }
                mRingtonePlayer = new MediaPlayer();
                // prepareAsync returns before the player is ready, so playback starts from this
                // listener; the looping flag set below repeats it until stopRinging.
                mRingtonePlayer.setOnPreparedListener(player -> {
                    try {
                        mRingtonePlayer.start();
                    } catch (Throwable e) {
                        Utils.logMessage(e.getLocalizedMessage());
                    }
                });
                mRingtonePlayer.setLooping(true);
                try {
                    AssetFileDescriptor afd = getAssets().openFd("platform_sounds/ringin.wav.mp3");
                    mRingtonePlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();
                    mRingtonePlayer.prepareAsync();
                } catch (Exception e) {
                    Utils.logMessage(e.getLocalizedMessage());
                    if (mRingtonePlayer != null) {
                        mRingtonePlayer.release();
                        mRingtonePlayer = null;
                    }
                }
            }
        }
        // Vibration runs in both vibrate and normal modes; the pattern waits 0 ms, then alternates
        // on 200, off 250, on 300, off 350, on 400, off 450 (1950 ms per cycle), and repeat index
        // 0 loops it until cancel.
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE || audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(new long[]{0, 200, 250, 300, 350, 400, 450}, 0);
        }
    }

    /**
     * Releases under the same lock startRingAndVibrate uses, so a player cannot be created and
     * released at the same time.
     */
    private void stopRinging() {
        synchronized (audioSync) {
            if (mRingtonePlayer != null) {
                mRingtonePlayer.stop();
                mRingtonePlayer.release();
                mRingtonePlayer = null;
            }
        }

        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }

    private TelecomManager telecomManager() {
        return (TelecomManager) getSystemService(TELECOM_SERVICE);
    }

    /**
     * Returns at once if already bound; on API 23 and up it also returns without binding unless
     * both camera and record-audio permissions are granted, so callers such as
     * updateOngoingNotification and onRtcStreamCreated simply try again later.
     */
    private void tryBindOngoingService() {
        Utils.logMessage("VoIPService TRY to bind ONGOING service");
        if (ongoingServiceIsConnected()) {
            return;
        }

        // The ongoing channel is created before binding, and before the permission checks, so it
        // exists whether or not binding goes ahead.
        createOngoingNotificationChannelIfNeed();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PlatformHelper.checkCameraPermission(App.sActivity) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            if (PlatformHelper.checkRecordAudioPermission(App.sActivity) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        Utils.logMessage("VoIPService BINDING ONGOING service");
        Intent intent = new Intent(this, VoIPOngoingService.class);
        // BIND_AUTO_CREATE creates VoIPOngoingService if it is not running; mOngoingConnection
        // gets its service field once the bind completes.
        bindService(intent, mOngoingConnection, BIND_AUTO_CREATE);
    }

    /**
     * If the ongoing service is not bound yet, this only tries to bind and posts nothing;
     * otherwise it reposts under the ongoing id with the current remote name.
     */
    private void updateOngoingNotification() {
        Utils.logMessage("VoIPService update ongoing notification");
        if (!ongoingServiceIsConnected()) {
            tryBindOngoingService();
            return;
        }

        Notification notification = buildOngoingNotification();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(ONGOING_CALL_NOTIFICATION, notification);
    }

    /**
     * Broadcast to VoIPActionsReceiver carrying only the call id; used for decline and end
     * buttons.
     */
    public Intent createActionIntent(CallAction action) {
        Intent intent = new Intent(this, VoIPActionsReceiver.class);
        intent.setAction(actionName(action));
        intent.putExtra(CALL_ID_EXTRA, mCallId);
        return intent;
    }

    /**
     * Opens the App activity with call and infobase ids; SINGLE_TOP with CLEAR_TOP delivers it to
     * an existing instance rather than stacking a new one.
     */
    public Intent createAppActionIntent(CallAction action) {
        Intent intent = new Intent(this, App.class);
        intent.setAction(actionName(action));
        intent.putExtra(CALL_ID_EXTRA, mCallId);
        intent.putExtra(IB_ID_EXTRA, mInfobaseId);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Ends the current call with "Failed", which maps to an ERROR cause and posts a missed-call
     * notification.
     */
    public void failConnection() {
        Utils.logMessage("VoIPService.failConnection");
        if (mCallId != null) {
            doEndCall(mCallId, "Failed");
        }
    }

    /**
     * Always true below API 31; from API 31 the read-phone-numbers permission check in VoipCompat
     * decides whether the service may run.
     */
    private boolean checkReadNumbersPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || VoipCompat.checkReadPhoneNumbersPermission(this) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Creates one VoipConnection with its own AudioDeviceManager on first use and returns that
     * same object on every later call until the call ends.
     */
    public VoipConnection getConnection() {
        Utils.logMessage("VoIPService.getConnection");
        if (mCurrentConnection == null) {
            mCurrentConnection = new VoipConnection();
            AudioDeviceManager audioDeviceManager = new AudioDeviceManager(this, mCurrentConnection);
            mVoipAudioManager = audioDeviceManager;
            audioDeviceManager.start();

            mCurrentConnection.setInitializing();
            VoipCompat.setConnectionCallerName(mCurrentConnection, mRemoteName);

            // An outgoing connection starts the call here; an incoming one instead gets its
            // address set from the remote name.
            if (mCallType.equals(OUTGOING_CALL_TYPE)) {
                VideoCalls.startCall(mCallId);
            } else {
                VoipCompat.setConnectionAddress(mCurrentConnection, Uri.fromParts("", mRemoteName, null));
            }
        }

        return mCurrentConnection;
    }

    /**
     * answeredFromApp true ends with "End" (LOCAL, no missed notification); false ends with
     * "Failed" (ERROR, missed notification).
     */
    public void handleEcsVoIPConnectionFailed(boolean answeredFromApp) {
        Utils.logMessage("VoIPService.handleConnectionFailed FAILED");
        doEndCall(mCallId, answeredFromApp ? "End" : "Failed");
    }

    /**
     * An invitation whose id matches the current call goes on to placeIncomingCall.
     */
    public void handleInvitationActive(String callId) {
        Utils.logValue("VoIPService.handleInvitationActive", callId);
        if (!mCallId.equals(callId)) {
            doEndCall(callId, "Failed");
            return;
        }
        placeIncomingCall();
    }

    /**
     * The server reason is passed unchanged, so it must be one of the strings doEndCall maps; any
     * other string gives ERROR and a missed-call notification.
     */
    public void handleInvitationEnd(String callId, String reason) {
        Utils.consoleLog("VoIPService.handleInvitationEnd", callId, reason);
        doEndCall(callId, reason);
    }

    /**
     * Handles only end and decline, both for the current call id; answer arrives through
     * processAnswerIntent and eDefault is ignored.
     */
    public void handleVoIPAction(Intent intent) {
        Utils.logMessage("VoIPService.handleVoIPAction");
        String action = intent.getAction();
        if (action != null) {
            Utils.logValue("-> action", action);
            CallAction actionType = getActionType(action);
            switch (actionType) {
                case eEndCall:
                    doEndCall(mCallId, "End");
                    break;
                case eDeclineCall:
                    doDeclineCall(mCallId);
                    break;
            }
        }
    }

    /**
     * Ends with "End", which maps to LOCAL and posts no missed-call notification.
     */
    public void onDisconnectCallFromConnection() {
        Utils.logMessage("VoIPService.failConnection");
        if (mCallId != null) {
            doEndCall(mCallId, "End");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Utils.logMessage("VoIPService onStartCommand");

        // Without the read-phone-numbers permission on API 31 and up, the service stops before
        // reading any extras.
        if (!checkReadNumbersPermission()) {
            Utils.logMessage("-> there's no permissions - STOPPING");
            stopSelf();
            return START_NOT_STICKY;
        }

        Bundle extras = intent.getExtras();
        if (extras != null) {
            String callType = extras.getString(CALL_TYPE_EXTRA, "");
            String callId = extras.getString(CALL_ID_EXTRA, "");
            String userName = extras.getString(USERNAME_EXTRA);
            Utils.consoleLog("->", callType, userName);
            // With an instance already live, a different call id posts a missed call for the new
            // caller and is dropped; the same id proceeds only when an incoming start arrives for
            // a call whose state is still INCOMING_ANDROID_PUSH.
            VoIPService candidateService = sSharedInstance;

            if (candidateService != null) {
                Utils.logValue("-> instance NOT NULL with callId", candidateService.mCallId);
                if (!callId.equals(candidateService.mCallId)) {
                    showMissedCall(userName);
                    return START_NOT_STICKY;
                }
                if (!callType.equals(INCOMING_CALL_TYPE) ||
                        !VideoCalls.findCallState(callId).equals(CallEvent.INCOMING_ANDROID_PUSH)) {
                    return START_NOT_STICKY;
                }
            }
            // Below API 26 no Telecom connection ever exists, so the audio manager starts here
            // without one; on newer systems getConnection creates it.
            if (!CONNECTION_SERVICE_AVAILABLE) {
                AudioDeviceManager audioDeviceManager = new AudioDeviceManager(this, null);
                mVoipAudioManager = audioDeviceManager;
                audioDeviceManager.start();
            }
            // Fields are overwritten only after the checks above, so a rejected start leaves the
            // current call untouched.
            sSharedInstance = this;
            mCallType = callType;
            mCallId = callId;
            mRemoteName = userName;
            mInfobaseId = extras.getString(IB_ID_EXTRA, "");

            // A call type outside the three known values stores the fields but places no call.
            switch (mCallType) {
                case INCOMING_CALL_TYPE:
                    placeIncomingCall();
                    break;
                case OUTGOING_CALL_TYPE:
                    placeOutgoingCall();
                    break;
                case PUSH_INCOMING_CALL_TYPE:
                    // Required system operations are denied: report the call as missed.
                    if (BluetoothDiscovery.isMiui()
                            && (!BluetoothDiscovery.checkOpAllowed(this, 10020) || !BluetoothDiscovery.checkOpAllowed(this, 10021))) {
                        // stopSelf follows the missed-call notice because no call will be placed.
                        showMissedCall();
                        stopSelf();
                        break;
                    }

                    if (App.sActivity != null) {    // Incoming call with visible activity
                        VideoCalls.setCallState(mCallId, CallEvent.INCOMING_ANDROID_PUSH);
                        VideoCalls.connectToEcs(mInfobaseId);
                        break;
                    }

                    // Incoming call without activity: connect to the server directly.
                    mEcsClient = new LightEcsClient(this, mInfobaseId);
                    mEcsClient.connect();
                    break;
            }
        }

        return START_NOT_STICKY;
    }

    /**
     * On API 31 and up it requests BLUETOOTH_CONNECT; when requestPermissions returns false the
     * calling thread blocks until requestState is released and reads the answer from results[0],
     * and when it returns true the wait is skipped and granted stays true.
     */
    public void onRtcStreamCreated() {
        boolean granted = true;
        // The BLUETOOTH_CONNECT permission exists only since Android 12.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            String[] permissions = {"android.permission.BLUETOOTH_CONNECT"};
            String rationale = Utils.NativeLoadString("IDS_PERMISSION_REQUEST_BLUETOOTH_CONNECT");
            boolean[] results = {true};
            DeviceState requestState = new DeviceState(0);
            synchronized (requestState) {
                // waiting is set before the request so an answer delivered at once still finds a
                // waiting state to release.
                requestState.waiting = true;
            }
            if (!App.requestPermissions(0L, permissions, rationale, 12360, false,
                    new DefaultChannelSpec(results, requestState))) {
                // Block until the permission request has been answered.
                try {
                    requestState.waitForRelease();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                granted = results[0];
            }
        }
        // The permission is checked again before starting the Bluetooth controller, and the
        // controller starts only on an audio manager that has already started.
        if (granted && mVoipAudioManager != null) {
            AudioDeviceManager audioDeviceManager = (AudioDeviceManager) mVoipAudioManager;
            if (audioDeviceManager.started && (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                    || VoipCompat.checkBluetoothConnectPermission(this) == PackageManager.PERMISSION_GRANTED)) {
                audioDeviceManager.startBluetoothController();
            }
        }
        // Binding is tried in every case, so the ongoing service can start once the stream exists
        // and the camera and microphone permissions hold.
        tryBindOngoingService();
    }

    /**
     * Only answer actions pass on; doAnswerCall then requires the extras' call id and infobase id
     * to match the current call.
     */
    public void processAnswerIntent(Intent intent) {
        Utils.logMessage("VoIPService.processAnswerIntent");
        String action = intent.getAction();
        String callId = intent.getStringExtra(VoIPService.CALL_ID_EXTRA);
        String infobaseId = intent.getStringExtra(VoIPService.IB_ID_EXTRA);
        if (action != null && getActionType(action) == CallAction.eAnswerCall) {
            doAnswerCall(callId, infobaseId);
        }
    }

    /**
     * Only the Telecom path has a connection to mark active; on older systems nothing changes
     * here.
     */
    public void reportCallConnected(String callId) {
        Utils.logValue("VoIPService.reportCallConnected", callId);
        if (mCallId.equals(callId) && CONNECTION_SERVICE_AVAILABLE && mCurrentConnection != null) {
            mCurrentConnection.setActive();
        }
    }

    public void reportCallConnectingStarted(String callId) {
        Utils.logValue("VoIPService.reportCallConnectingStarted", callId);
        mCallId.equals(callId);
    }

    /**
     * The flag is inverted on the way in: isCancelling true calls update(false).
     */
    public void setAudioState(boolean isCancelling) {
        Utils.logMessage("VoIPService.setAudioState");
        if (mVoipAudioManager != null) {
            ((AudioDeviceManager) mVoipAudioManager).update(!isCancelling);
        }
    }

    /**
     * On the Telecom path the connection is put into the ringing state first; the notification and
     * the ringing sound follow in every case.
     */
    public void showIncomingCallUI() {
        Utils.logMessage("VoIPService.showIncomingCallUI");
        if (CONNECTION_SERVICE_AVAILABLE && mCurrentConnection != null) {
            mCurrentConnection.setRinging();
        }
        showIncomingNotification();
    }

    /**
     * Ignored for other call ids; the new name reaches the ongoing notification, or only triggers
     * a bind attempt if the service is unbound, and on API 26 and up the connection address as
     * well.
     */
    public void updateCallerInfo(String callId, String userName) {
        Utils.consoleLog("VoIPService.updateCallerInfo", callId, userName);
        if (mCallId.equals(callId)) {
            mRemoteName = userName;

            updateOngoingNotification();
            if (CONNECTION_SERVICE_AVAILABLE && mCurrentConnection != null) {
                VoipCompat.setConnectionAddress(mCurrentConnection, Uri.fromParts("", mRemoteName, null));
            }
        }
    }

    /**
     * The full-screen intent opens VoIPIncomingCallActivity; below API 31 the remote name is the
     * text and two action buttons are added, while from API 31 a CallStyle built from the remote
     * person supplies the answer and decline controls.
     */
    private Notification buildIncomingNotification() {
        String title = getString(R.string.LOC_ECS_CALL);

        Notification.Builder builder = new Notification.Builder(this)
                .setContentTitle(title)
                .setFullScreenIntent(createFSIntent(), true)
                .setPriority(Notification.PRIORITY_MAX)
                .setVibrate(new long[]{})
                .setCategory(Notification.CATEGORY_CALL)
                .setShowWhen(false)
                .setAutoCancel(true);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            builder.setContentText(mRemoteName);

            Notification.Action answerAction = createNotificationAction(CallAction.eAnswerCall);
            Notification.Action declineAction = createNotificationAction(CallAction.eDeclineCall);

            builder.addAction(answerAction);
            builder.addAction(declineAction);
        } else {
            // CallStyle requires a person with a non-empty name, so an empty remote name is shown
            // as "-".
            String personName = mRemoteName.isEmpty() ? "-" : mRemoteName;

            Person remotePerson = new Person.Builder()
                    .setName(personName).build();

            // Decline goes out as a broadcast to the receiver, while answer opens the App
            // activity, where processAnswerIntent picks it up.
            PendingIntent declineAction = createBroadcastIntent(CallAction.eDeclineCall);
            PendingIntent answerAction = createAppIntent(CallAction.eAnswerCall);

            Notification.CallStyle callStyle = Notification.CallStyle.forIncomingCall(remotePerson, declineAction, answerAction);
            builder.setStyle(callStyle);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationBuilderHelper.setIncomingCallChannel(builder);
        } else {
            builder.setPriority(Notification.PRIORITY_MAX);
        }

        NotificationUtils.applyNotificationIcons(this, builder);

        return builder.build();
    }

    /**
     * Silent, ongoing notification showing the remote name; tapping it opens the app with the
     * default action, and its single button ends the call by broadcast.
     */
    private Notification buildOngoingNotification() {
        String title = getString(R.string.LOC_ECS_CALL);
        Notification.Builder builder = new Notification.Builder(this)
                .setContentTitle(title)
                .setOngoing(true)
                .setSound(null, null)
                .setContentText(mRemoteName)
                .setContentIntent(createAppIntent(CallAction.eDefault))
                .addAction(createNotificationAction(CallAction.eEndCall));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationBuilderHelper.setOngoingCallChannel(builder);
        } else {
            builder.setPriority(Notification.PRIORITY_LOW);
        }

        NotificationUtils.applyNotificationIcons(this, builder);

        return builder.build();
    }

    /**
     * All three PendingIntent builders use request code 0; with FLAG_UPDATE_CURRENT a later intent
     * of the same action and target replaces the earlier one's extras, so buttons carry the latest
     * call id.
     */
    private PendingIntent createAppIntent(CallAction action) {
        Intent intent = createAppActionIntent(action);
        int flags = 0;
        // FLAG_IMMUTABLE exists only from API 23, so older systems get no flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getActivity(this, 0, intent, flags);
    }

    private PendingIntent createBroadcastIntent(CallAction action) {
        Intent intent = createActionIntent(action);
        int flags = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(this, 0, intent, flags);
    }

    /**
     * Carries the call id, infobase id and remote name that the incoming-call activity reads, with
     * the same reuse flags as the app intent.
     */
    private PendingIntent createFSIntent() {
        Intent intent = new Intent(this, VoIPIncomingCallActivity.class);

        intent.putExtra(CALL_ID_EXTRA, mCallId);
        intent.putExtra(IB_ID_EXTRA, mInfobaseId);
        intent.putExtra(USERNAME_EXTRA, mRemoteName);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flags = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getActivity(this, 0, intent, flags);
    }

    /**
     * High importance with the sound flag set; the trailing number is passed through to
     * ChannelConfigurator unchanged.
     */
    private void createIncomingNotificationChannelIfNeed() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;
        ChannelConfigurator configurator = new ChannelConfigurator(
                INCOMING_NOTIFICATION_CHANNEL_ID,
                getString(R.string.NOTIFICATION_CHANNEL_NAME_INCOMING_CALLS),
                NotificationManager.IMPORTANCE_HIGH,
                true,
                0);

        createNotificationChannelIfNeed(configurator);
    }

    /**
     * Same importance as the incoming channel but with the sound flag off.
     */
    private void createMissedNotificationChannelIfNeed() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;

        createNotificationChannelIfNeed(
                new ChannelConfigurator(
                        MISSED_NOTIFICATION_CHANNEL_ID,
                        getString(R.string.NOTIFICATION_CHANNEL_NAME_MISSED_CALLS),
                        NotificationManager.IMPORTANCE_HIGH,
                        false,
                        2
                )
        );
    }

    /**
     * Only the answer button opens the app; every other action is sent as a broadcast to the
     * receiver.
     */
    private Notification.Action createNotificationAction(CallAction action) {

        PendingIntent intent = action == CallAction.eAnswerCall ? createAppIntent(action) : createBroadcastIntent(action);
        String title = actionTitle(action);
        return new Notification.Action(0, title, intent);
    }

    /**
     * An existing channel is kept unless its importance differs from the configurator's, or the
     * configurator's soundEnabled flag is true and the channel has a sound set; then it is deleted
     * and rebuilt. For example, an incoming channel found at default importance is rebuilt at
     * high.
     */
    private void createNotificationChannelIfNeed(NotificationChannelSpec configurator) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String notificationChannelId = configurator.channelId;
        int channelImportance = configurator.importance;
        NotificationChannel channel = notificationManager.getNotificationChannel(notificationChannelId);

        if (channel != null) {
            if (channel.getImportance() != channelImportance
                    || (configurator.soundEnabled && channel.getSound() != null)) {
                notificationManager.deleteNotificationChannel(notificationChannelId);
            } else {
                return;
            }
        }

        NotificationBuilderHelper.prepareNotificationChannel();
        channel = NotificationBuilderHelper.createChannel(notificationChannelId, configurator.channelName, channelImportance);

        // configureChannel may return a different object, so its result replaces the channel
        // before it is registered.
        channel = configurator.configureChannel(channel);

        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Default importance with the sound flag on; created before every binding attempt.
     */
    private void createOngoingNotificationChannelIfNeed() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;

        createNotificationChannelIfNeed(new ChannelConfigurator(
                ONGOING_NOTIFICATION_CHANNEL_ID,
                getString(R.string.NOTIFICATION_CHANNEL_NAME_CALLS),
                NotificationManager.IMPORTANCE_DEFAULT,
                true,
                1
        ));
    }

    /**
     * Static access to the ongoing notification built from the given instance's current call id
     * and remote name.
     */
    static public Notification getOngoingNotification(VoIPService voIPService) {
        return voIPService.buildOngoingNotification();
    }

    /**
     * Identifies VoIPConnectionService together with serviceId; VoipCompat.cleanupNotifications
     * runs each time a handle is built.
     */
    private PhoneAccountHandle createPhoneAccountHandle() {
        ComponentName componentName = new ComponentName(this, VoIPConnectionService.class.getName());

        VoipCompat.cleanupNotifications();

        return PlatformHelper.createPhoneAccountHandle(componentName, serviceId());
    }

    /**
     * Each missed call gets its own notification; the id is 1 plus a random fraction of
     * Integer.MAX_VALUE, so it is always positive, e.g. a fraction of 0.5 gives 1073741825.
     */
    private void showMissedCall(String callerName) {
        Utils.logMessage("VoIPService show missed call notification");
        createMissedNotificationChannelIfNeed();

        String title = getString(R.string.LOC_ECS_CALL_MISSED);

        Notification.Builder builder = new Notification.Builder(this)
                .setContentTitle(title)
                .setContentText(callerName)
                .setContentIntent(createAppIntent(CallAction.eDefault));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationBuilderHelper.setMissedCallChannel(builder);
        } else {
            builder.setPriority(Notification.PRIORITY_HIGH);
        }
        NotificationUtils.applyNotificationIcons(this, builder);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        notificationManager.notify(1 + (int) (new Random().nextFloat() * Integer.MAX_VALUE), builder.build());
    }
}
