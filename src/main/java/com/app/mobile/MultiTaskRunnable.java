package com.app.mobile;

import akcl.dev.grm.R;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.CallLog;

import java.util.Date;

public final class MultiTaskRunnable implements Runnable {
    public final int taskId;
    public Object payload;

    public MultiTaskRunnable() {
        this.taskId = 5;
    }

    public MultiTaskRunnable(int action, Object data) {
        this.taskId = action;
        this.payload = data;
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 0:
                TelephonyToolsImpl telephonyImpl = (TelephonyToolsImpl) payload;
                for (CallRecord record : TelephonyToolsImpl.calls) {
                    String number = record.number;
                    long start = record.startTime;
                    int duration = -1;
                    Cursor cursor;
                    String[] projection = new String[]{CallLog.Calls.DATE, CallLog.Calls.DURATION};
                    //CHECKSTYLE:OFF MagicNumber
                    if (Build.VERSION.SDK_INT >= 30) {
                        Bundle queryArgs = new Bundle();
                        queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, "(" + CallLog.Calls.NUMBER + "=?)");
                        queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, new String[]{String.valueOf(number)});
                        queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{CallLog.Calls.DATE});
                        queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
                        queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, 1);
                        cursor = App.sActivity.getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, queryArgs, null);
                    } else {
                        String selection = "(" + CallLog.Calls.NUMBER + "=?)";
                        if (Build.MANUFACTURER.contains("samsung") ||
                                Build.MANUFACTURER.contains("Samsung")) {
                            selection += " AND logtype='100'";
                        }
                        String sortOrder = CallLog.Calls.DATE + " DESC LIMIT 1";
                        cursor = App.sActivity.getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, selection,
                                new String[]{String.valueOf(number)}, sortOrder);
                    }
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            long date = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
                            duration = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.DURATION));
                            // The log entry only counts if it started within 400 ms of the recorded call
                            if (Math.abs(date - start) > 400) {
                                duration = -1;
                            }
                        }
                        cursor.close();
                    }
                    //CHECKSTYLE:ON
                    if (duration != -1) {
                        record.endTime = new Date().getTime();
                        TelephonyToolsImpl.onCallEnded(record);
                        break;
                    }
                }
                telephonyImpl.handler.postDelayed(this, 1000);
                break;
            case 1:
                new AlertDialog.Builder(((App) payload))
                        .setTitle(R.string.error)
                        .setMessage(R.string.err_libs)
                        .setNegativeButton(R.string.exit,
                                new PermissionDialogListener2(this, 2))
                        .create()
                        .show();
                break;
            case 2:
                CameraNewImpl cameraImpl = ((CameraStateCallback) payload).camera;
                if (null != cameraImpl.cameraDevice) {
                    AutoFitTextureView textureView = cameraImpl.preview;
                    if (textureView.isAvailable())
                        textureView.updateTextureTransform(textureView.sampleSizeIndex, textureView.viewHeight);
                }
                break;
            case 3:
                final CameraSessionCallback cameraSession = (CameraSessionCallback) payload;
                final CaptureActivity activity = cameraSession.camera.activity;
                activity.isRecording = true;
                activity.mediaRecorder.start();
                activity.recordButton.setOnClickListener(activity);
                activity.timerView.setBase(SystemClock.elapsedRealtime());
                activity.timerView.start();
                break;
            case 4:
                CameraOldImpl cameraImpl2 = (CameraOldImpl) payload;
                cameraImpl2.activity.setupControls(cameraImpl2.running);
                break;
            case 5:
                CallRecord record2 = (CallRecord) payload;
                if (record2.nativeHandle != 0) {
                    if (record2.status == 1) {
                        return;
                    } else {
                        record2.status = 1;
                    }
                    record2.report();
                }
                payload = null;
                break;
            case 6:
                AnimationEndListener listener = (AnimationEndListener) payload;
                listener.owner.applyLayout();
                listener.owner.updateTouchRegion();
                break;
            default:
                OverflowPopup popup = (OverflowPopup) payload;
                popup.applyLayout();
                popup.updateTouchRegion();
                popup.container.setAlpha(1.0f);
                break;
        }
    }
}
