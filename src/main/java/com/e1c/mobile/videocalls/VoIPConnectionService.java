/*
 * Hands the Android telecom framework the connection held by the VoIPService shared instance. The
 * same connection is used for incoming and outgoing requests, whatever the account or request
 * details. When the framework reports that creating either kind of connection failed, the service
 * is told to fail its connection. Lifecycle callbacks only log.
 */
package com.e1c.mobile.videocalls;

import android.telecom.Connection;
import android.telecom.ConnectionRequest;
import android.telecom.ConnectionService;
import android.telecom.PhoneAccountHandle;

import androidx.annotation.Keep;

import com.app.mobile.Utils;

@Keep
public class VoIPConnectionService extends ConnectionService {

    @Override
    public void onCreate() {
        Utils.logMessage("VoIPConnectionService.onCreate");
        super.onCreate();
    }

    @Override
    public Connection onCreateIncomingConnection(
        PhoneAccountHandle connectionManagerPhoneAccount,
        ConnectionRequest request)
    {
        Utils.logMessage("VoIPConnectionService.onCreateIncomingConnection");
        VoIPService service = VoIPService.getSharedInstance();
        // Returns null when no VoIPService instance exists.
        return (service != null) ? service.getConnection() : null;
    }

    @Override
    public void onCreateIncomingConnectionFailed(
        PhoneAccountHandle connectionManagerPhoneAccount,
        ConnectionRequest request)
    {
        // The failed request is logged in full through its toString.
        Utils.logValue("VoIPConnectionService.onCreateIncomingConnectionFailed", request.toString());
        VoIPService service = VoIPService.getSharedInstance();
        if( service != null ) {
            service.failConnection();
        }
    }

    @Override
    public Connection onCreateOutgoingConnection(
        PhoneAccountHandle connectionManagerPhoneAccount,
        ConnectionRequest request)
    {
        Utils.logMessage("VoIPConnectionService.onCreateOutgoingConnection");
        VoIPService service = VoIPService.getSharedInstance();
        return (service != null) ? service.getConnection() : null;
    }
    @Override
    public void onCreateOutgoingConnectionFailed(PhoneAccountHandle connectionManagerPhoneAccount,
                                                 ConnectionRequest request) {

        Utils.logMessage("VoIPConnectionService.onCreateOutgoingConnectionFailed");
        VoIPService service = VoIPService.getSharedInstance();
        // Nothing is signalled when no VoIPService instance exists.
        if( service != null ) {
            service.failConnection();
        }
    }

    @Override
    public void onDestroy() {
        Utils.logMessage("VoIPConnectionService.onDestroy");
        super.onDestroy();
    }
}
