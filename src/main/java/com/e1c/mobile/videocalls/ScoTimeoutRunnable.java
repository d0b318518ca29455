package com.e1c.mobile.videocalls;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.util.List;

/**
 * Checks the headset's SCO audio link when the connect timeout ends. The same code is case 5 of the R8-merged
 * androidx.activity.k_2, which stays out of the build (see README).
 */
public final class ScoTimeoutRunnable implements Runnable {
    public final BluetoothScoController controller;

    public ScoTimeoutRunnable(BluetoothScoController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        Log.d("RTCBluetoothManager", "bluetoothTimeout state: ".concat(util.StringTemplates.bluetoothStateName(controller.btState)));
        // Only state 3 is handled; any other state at timeout leaves the controller untouched.
        if (controller.btState != 3) {
            return;
        }
        List<BluetoothDevice> connectedDevices = controller.headset.getConnectedDevices();
        if (!connectedDevices.isEmpty()) {
            // Only the first connected headset is checked: if its audio link is up, the state becomes 5 and the
            // attempt counter resets; otherwise, or when no device is connected, SCO audio is stopped.
            BluetoothDevice bluetoothDevice = connectedDevices.get(0);
            if (!controller.headset.isAudioConnected(bluetoothDevice)) {
                Log.d("RTCBluetoothManager", "SCO is NOT CONNECTED with " + bluetoothDevice.getName());
                controller.stopScoAudio();
            } else {
                Log.d("RTCBluetoothManager", "SCO is CONNECTED with " + bluetoothDevice.getName());
                controller.btState = 5;
                controller.scoAttempts = 0;
            }
        } else {
            controller.stopScoAudio();
        }
        controller.deviceManager.updateAudioDevice();
        Log.d("RTCBluetoothManager", "bluetoothTimeout DONE state: ".concat(util.StringTemplates.bluetoothStateName(controller.btState)));
    }
}
