/*
 * Tracks a Bluetooth headset for the call and starts or stops its SCO audio link. Its state lives
 * in btState, which AudioDeviceManager.updateAudioDevice and BluetoothServiceListener also read
 * and change. startBluetooth() moves from state 6 to 1 only when an adapter exists, off-call SCO
 * is available and the headset proxy request succeeds; the proxy itself arrives later through
 * serviceListener. stopBluetooth() stops SCO, unregisters the receiver, closes the proxy and
 * returns to 6.
 */
package com.e1c.mobile.videocalls;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class BluetoothScoController {
  public BluetoothAdapter adapter;
  public BluetoothHeadset headset;
  // 6 means Bluetooth handling has not been started yet
  public int btState = 6;
  public AudioRouteReceiver headsetReceiver;
  /**
   * Reset by startBluetooth(); updateAudioDevice refuses a new SCO start once it reaches 2.
   */
  public int scoAttempts = 0;
  public final AudioDeviceManager deviceManager;
  /**
   * Bound to the main looper, so the SCO timeout runs on the main thread.
   */
  public final Handler handler = new Handler(Looper.getMainLooper());
  public final ScoTimeoutRunnable scoTimeoutRunnable = new ScoTimeoutRunnable(this);
  public final AudioManager audioManager;
  public final VoIPService service;
  public final BluetoothServiceListener serviceListener = new BluetoothServiceListener(this);

  public BluetoothScoController(VoIPService voIPService, AudioDeviceManager audioDeviceManager) {
    this.service = voIPService;
    this.audioManager = (AudioManager) voIPService.getSystemService(Context.AUDIO_SERVICE);
    this.deviceManager = audioDeviceManager;
  }

  public final void startBluetooth() {
    int state = this.btState;
    if (state != 6) {
      Log.w("RTCBluetoothManager", "Invalid BT state: " + util.StringTemplates.bluetoothStateName(state));
      return;
    }
    // Clears leftovers from an earlier session before the new adapter is looked up.
    this.headset = null;
    this.adapter = BluetoothAdapter.getDefaultAdapter();
    this.scoAttempts = 0;
    if (this.adapter == null) {
      Log.w("RTCBluetoothManager", "Bluetooth ISN'T SUPPORTED");
    } else if (!this.audioManager.isBluetoothScoAvailableOffCall()) {
      Log.e("RTCBluetoothManager", "Bluetooth SCO is NOT AVAILABLE OFF CALL");
    } else if (!this.adapter.getProfileProxy(this.service, this.serviceListener, BluetoothProfile.HEADSET)) {
      Log.e("RTCBluetoothManager", "bluetooth.getAdapterProxy FAILED");
    } else {
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
      intentFilter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED );
      AudioRouteReceiver audioRouteReceiver = new AudioRouteReceiver(1, this);
      this.headsetReceiver = audioRouteReceiver;
      this.service.registerReceiver(audioRouteReceiver, intentFilter);
      // Set only on full success. After any earlier failure the state stays 6, so a later
      // startBluetooth() can try again.
      this.btState = 1;
    }
  }

  /** Undoes startBluetooth(): stops SCO audio, drops the headset receiver and the headset profile. */
  public final void stopBluetooth() {
    // Runs first because stopScoAudio() acts only in states 3 or 5, which are lost once the state
    // is reset to 6 below.
    stopScoAudio();
    if (this.btState != 6) {
      if (this.headsetReceiver != null) {
        this.service.unregisterReceiver(this.headsetReceiver);
        this.headsetReceiver = null;
      }
      // Also cancels a pending SCO timeout posted while connecting.
      this.handler.removeCallbacks(this.scoTimeoutRunnable);
      if (this.headset != null) {
        this.adapter.closeProfileProxy(BluetoothProfile.HEADSET, this.headset);
        this.headset = null;
      }
      this.adapter = null;
      this.btState = 6;
    }
  }

  public final void stopScoAudio() {
    Log.d("RTCBluetoothManager", "stopScoAudio state: " + util.StringTemplates.bluetoothStateName(this.btState) + ", scoIsOn:" + this.audioManager.isBluetoothScoOn());
    int state = this.btState;
    // Only states 3 and 5 have SCO requested or running; any other state returns without touching
    // AudioManager.
    if (state != 3 && state != 5) {
      Log.d("RTCBluetoothManager", "startSco ISN'T DONE: Sco is not Connected/Connecting");
      return;
    }
    Log.d("RTCBluetoothManager", "cancelTimer");
    this.handler.removeCallbacks(this.scoTimeoutRunnable);
    this.audioManager.stopBluetoothSco();
    this.audioManager.setBluetoothScoOn(false);
    // Leaves state 4, which updateAudioDevice then resolves to 1 or 2 from the headset proxy.
    this.btState = 4;
    Log.d("RTCBluetoothManager", "stopScoAudio is DONE, state: " + util.StringTemplates.bluetoothStateName(this.btState) + ", scoIsOn:" + this.audioManager.isBluetoothScoOn());
  }
}
