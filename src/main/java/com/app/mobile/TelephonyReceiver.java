package com.app.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import java.util.Date;

public final class TelephonyReceiver extends BroadcastReceiver {
    /** 0 handles incoming SMS, any other value handles call state changes. */
    public final int mode;

    public final TelephonyToolsImpl telephony;

    public TelephonyReceiver(TelephonyToolsImpl telephony, int mode) {
        this.mode = mode;
        this.telephony = telephony;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        SmsMessage[] parsedMessages;
        int i;
        byte[] pdu;
        String sender;
        String text;
        CallRecord callRecord;
        Object pduArray;
        Bundle extras;
        long timestamp;
        switch (mode) {
            case 0:
                if (TelephonyToolsImpl.supportTelephony()) {
                    extras = intent.getExtras();
                    if (extras != null && (pduArray = extras.get("pdus")) != null) {
                        Object[] pduObjects = (Object[]) pduArray;
                        if (pduObjects.length != 0) {
                            parsedMessages = new SmsMessage[pduObjects.length];
                            StringBuilder bodyBuilder = new StringBuilder();
                            for (i = 0; i < pduObjects.length; i++) {
                                pdu = (byte[]) pduObjects[i];
                                parsedMessages[i] = SmsMessage.createFromPdu(pdu);
                                bodyBuilder.append(parsedMessages[i].getMessageBody());
                            }
                            sender = parsedMessages[0].getOriginatingAddress();
                            text = bodyBuilder.toString();
                            if (telephony.nativeHandle != 0) {
                                timestamp = new Date().getTime();
                                TelephonyToolsImpl.notifySmsReceived(telephony.nativeHandle, sender, text, timestamp);
                            }
                        }
                    }
                }
                break;
            default:
                timestamp = new Date().getTime();
                String action = intent.getAction();
                extras = intent.getExtras();
                if (action == null || extras == null) break;
                if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                    String number = extras.getString(Intent.EXTRA_PHONE_NUMBER);
                    callRecord = new CallRecord(telephony, telephony.nativeHandle, number, timestamp, 2, 0);
                    TelephonyToolsImpl.calls.add(callRecord);
                    callRecord.report();
                } else if (TelephonyToolsImpl.supportTelephony()
                        && action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                    String state = extras.getString(TelephonyManager.EXTRA_STATE);
                    String phoneNumber = extras.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
                    if (state != null) {
                        if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                            if (phoneNumber != null && !phoneNumber.isEmpty()) {
                                for (CallRecord record : TelephonyToolsImpl.calls) {
                                    if (record.number.equals(phoneNumber)) {
                                        return;
                                    }
                                }
                                callRecord = new CallRecord(telephony, telephony.nativeHandle, phoneNumber, timestamp, 0, 1);
                                TelephonyToolsImpl.calls.add(callRecord);
                                callRecord.report();
                            }
                        } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                            if (phoneNumber != null && !phoneNumber.isEmpty()) {
                                for (CallRecord record : TelephonyToolsImpl.calls) {
                                    if (record.number.equals(phoneNumber) && record.status == 0) {
                                        TelephonyToolsImpl.onCallAnswered(record, timestamp);
                                        return;
                                    }
                                }
                            } else {
                                for (CallRecord record : TelephonyToolsImpl.calls) {
                                    if (record.status == 0) {
                                        TelephonyToolsImpl.onCallAnswered(record, timestamp);
                                        return;
                                    }
                                }
                            }
                        } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                            if (phoneNumber != null && !phoneNumber.isEmpty()) {
                                for (CallRecord record : TelephonyToolsImpl.calls) {
                                    if (record.number.equals(phoneNumber)) {
                                        record.endTime = timestamp;
                                        TelephonyToolsImpl.onCallEnded(record);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
                break;
        }
    }
}
