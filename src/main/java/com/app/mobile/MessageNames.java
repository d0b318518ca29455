package com.app.mobile;

public abstract class MessageNames {
    public static final String authenticateOkMessage = "authenticate" + "Ok";
    public static final String subscribeInvitationNotifyMessage = "subscribeInvitation" + "Notify";
}
