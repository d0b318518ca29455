/*
 * Receives the headset profile proxy requested by BluetoothScoController.startBluetooth. On
 * connection it stores the proxy and recomputes the route. On disconnection it stops SCO, drops
 * the proxy, sets state 1 and recomputes. Other profiles are ignored, and so are callbacks while
 * the controller is in state 6, so a proxy that arrives after stopBluetooth() is not stored.
 */
package com.e1c.mobile.videocalls;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

public final class BluetoothServiceListener implements BluetoothProfile.ServiceListener {
  public final BluetoothScoController owner;

  public BluetoothServiceListener(BluetoothScoController owner) {
    this.owner = owner;
  }

  @Override
  public final void onServiceConnected(int profile, BluetoothProfile proxy) {
    if (profile == BluetoothProfile.HEADSET ) {
      final BluetoothScoController owner = this.owner;
      if (owner.btState == 6) return;
      Log.d("RTCBluetoothManager", "BluetoothServiceListener.onServiceConnected");
      owner.headset = (BluetoothHeadset) proxy;
      owner.deviceManager.updateAudioDevice();
      Log.d("RTCBluetoothManager", "BluetoothServiceListener.onServiceConnected DONE state: " + util.StringTemplates.bluetoothStateName(owner.btState));
    }
  }

  @Override
  public final void onServiceDisconnected(int profile) {
    if (profile == BluetoothProfile.HEADSET ) {
      final BluetoothScoController owner = this.owner;
      if (owner.btState == 6) return;
      Log.d("RTCBluetoothManager", "BluetoothServiceListener.onServiceDisconnected");
      owner.stopScoAudio();
      owner.headset = null;
      owner.btState = 1;
      owner.deviceManager.updateAudioDevice();
      Log.d("RTCBluetoothManager", "BluetoothServiceListener.onServiceDisconnected DONE state: " + util.StringTemplates.bluetoothStateName(owner.btState));
    }
  }
}
