package com.e1c.mobile.videocalls;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Audio route broadcasts during a call: kind 0 follows wired headset plugs for AudioDeviceManager,
 * kind 1 follows the Bluetooth headset connection and SCO audio for BluetoothScoController.
 */
public final class AudioRouteReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object owner;

    public AudioRouteReceiver(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.kind) {
            case 0: {
                AudioDeviceManager manager = (AudioDeviceManager) this.owner;
                int state = intent.getIntExtra("state", 0);
                Log.d("RTCAudioManager", "WiredHeadsetReceiver.onReceive state: " + state);
                manager.wiredHeadsetConnected = state == 1;
                manager.updateAudioDevice();
                return;
            }
            default: {
                BluetoothScoController controller = (BluetoothScoController) this.owner;
                if (controller.btState == 6) return;
                String action = intent.getAction();
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothHeadset.STATE_DISCONNECTED);
                if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                    Log.d("RTCBluetoothManager", "BluetoothHeadsetBroadcastReceiver connection state: " + state);
                    if (state == BluetoothHeadset.STATE_CONNECTED) {
                        controller.scoAttempts = 0;
                        controller.deviceManager.updateAudioDevice();
                    } else if (state == BluetoothHeadset.STATE_DISCONNECTED) {
                        controller.stopScoAudio();
                        controller.deviceManager.updateAudioDevice();
                    }
                } else if (BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(action)) {
                    Log.d("RTCBluetoothManager", "BluetoothHeadsetBroadcastReceiver audio state: " + state);
                    if (state == BluetoothHeadset.STATE_AUDIO_CONNECTED) {
                        controller.handler.removeCallbacks(controller.scoTimeoutRunnable);
                        if (controller.btState == 3) {
                            controller.btState = 5;
                            controller.scoAttempts = 0;
                            controller.deviceManager.updateAudioDevice();
                        }
                    } else if (state == BluetoothHeadset.STATE_AUDIO_DISCONNECTED && !isInitialStickyBroadcast()) {
                        controller.deviceManager.updateAudioDevice();
                    }
                }
                Log.d("RTCBluetoothManager", "BluetoothHeadsetBroadcastReceiver DONE state: "
                        + util.StringTemplates.bluetoothStateName(controller.btState));
            }
        }
    }
}
