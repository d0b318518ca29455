/*
 * Chooses and applies the call's audio output route. start() checks for a wired headset, starts
 * Bluetooth handling and registers a headset-plug receiver; when the platform connection service
 * is not in use, it also saves the current AudioManager settings and takes audio focus. stop()
 * reverses these steps. updateAudioDevice() refreshes the BluetoothScoController state, may begin
 * SCO audio, and then picks a device code in priority order: Bluetooth controller state, wired
 * headset, earpiece preference, then the default. setAudioDevice() sends that route to the telecom
 * connection, or toggles the speakerphone directly when there is no connection.
 */
package com.e1c.mobile.videocalls;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import com.app.mobile.VoipConnection;
import com.app.mobile.EmptyMarker;

import compat.NotificationBuilderHelper;

public final class AudioDeviceManager implements EmptyMarker {
  public final VoIPService context;
  public final VoipConnection telecomManager;
  public final AudioManager audioManager;
  /**
   * Guards start() and stop(), so repeated calls do nothing and stop() before start() touches
   * nothing.
   */
  public boolean started = false;
  /**
   * Device code last passed to setAudioDevice. It is 5 while stopped or just started, which
   * differs from every code that updateAudioDevice passes.
   */
  public int selectedDevice = 0;
  public final BluetoothScoController bluetoothController;
  /**
   * Set through update(); the earpiece is used only when no Bluetooth or wired route wins.
   */
  public boolean useEarpiece = false;
  public boolean wiredHeadsetConnected;
  /**
   * The saved mode, speakerphone and mute values are filled and restored only on the direct
   * AudioManager path.
   */
  public int savedMode;
  public boolean savedSpeakerphone;
  public boolean savedMicMute;
  public AudioRouteReceiver wiredReceiver;
  private AudioManager.OnAudioFocusChangeListener focusListener;

  public AudioDeviceManager(VoIPService context, VoipConnection telecomManager) {
    this.context = context;
    this.telecomManager = telecomManager;
    this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    this.bluetoothController = new BluetoothScoController(context, this);
  }

  public final void start() {
    if (this.started) return;
    // The direct path runs only when the connection service is unavailable or there is no
    // connection. stop() tests the same condition, so values are restored only if they were saved.
    if (!VoIPService.CONNECTION_SERVICE_AVAILABLE || this.telecomManager == null) {
      AudioManager audioManager = this.audioManager;
      this.savedMode = audioManager.getMode();
      this.savedMicMute = audioManager.isMicrophoneMute();
      this.savedSpeakerphone = audioManager.isSpeakerphoneOn();
      // From API 23, the full device list is scanned and the first USB device, wired headset or
      // wired headphones sets the flag. An empty list, or one with no match, leaves it false.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        AudioDeviceInfo[] inputs = VoipCompat.getAudioDevices(audioManager);
        int length = inputs.length;
        int i = 0;
        while (true) {
          if (i >= length) {
            this.wiredHeadsetConnected = false;
            break;
          }
          int type = inputs[i].getType();
          // wired headset, wired headphones or USB device
          if (type == AudioDeviceInfo.TYPE_USB_DEVICE || type == AudioDeviceInfo.TYPE_WIRED_HEADSET || type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES) {
            this.wiredHeadsetConnected = true;
            break;
          }
          i++;
        }
      } else {
        this.wiredHeadsetConnected = audioManager.isWiredHeadsetOn();
      }
      this.focusListener = new AudioFocusListener();
      audioManager.requestAudioFocus(this.focusListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN );
      audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
      // Clears a leftover mute so the local microphone is live for the call.
      if (audioManager.isMicrophoneMute()) {
        audioManager.setMicrophoneMute(false);
      }
    }
    // A code outside 1 to 4 makes the first setAudioDevice call see a change, so the direct path
    // always applies the speakerphone state once.
    this.selectedDevice = 5;
    // From Android 12, Bluetooth handling starts only if BLUETOOTH_CONNECT is granted. Otherwise
    // startBluetoothController() can start it once the permission is granted.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || VoipCompat.checkBluetoothConnectPermission(this.context)  == PackageManager.PERMISSION_GRANTED) {
      this.bluetoothController.startBluetooth();
    }
    // Picks the initial route before the plug receiver is registered.
    updateAudioDevice();
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
    AudioRouteReceiver  audioRouteReceiver  = new AudioRouteReceiver(0, this);
    this.wiredReceiver = audioRouteReceiver;
    this.context.registerReceiver(audioRouteReceiver, intentFilter);
    this.started = true;
  }

  /** Undoes start(): drops the receivers and the Bluetooth headset, restores the saved audio settings. */
  public final void stop() {
    if (!this.started) return;
    this.context.unregisterReceiver(this.wiredReceiver);
    this.wiredReceiver = null;
    this.bluetoothController.stopBluetooth();
    if (!VoIPService.CONNECTION_SERVICE_AVAILABLE || this.telecomManager == null) {
      this.audioManager.setSpeakerphoneOn(this.savedSpeakerphone);
      this.audioManager.setMicrophoneMute(this.savedMicMute);
      this.audioManager.setMode(this.savedMode);
      if (this.focusListener != null) {
        this.audioManager.abandonAudioFocus(this.focusListener);
        this.focusListener = null;
      }
    }
    // Resets to 5 so the next start() forces the route to be applied again.
    this.selectedDevice = 5;
    this.started = false;
  }

  /** Starts Bluetooth headset handling once BLUETOOTH_CONNECT has been granted during the call. */
  public final void startBluetoothController() {
    // startBluetooth() only logs a warning unless the controller is in state 6, so a second call
    // does not register twice.
    this.bluetoothController.startBluetooth();
    updateAudioDevice();
  }

  /** Chooses the earpiece (true) or the speaker (false) as the default route when no headset is present. */
  public final void update(boolean earpiece) {
    this.useEarpiece = earpiece;
    updateAudioDevice();
  }

  public final void updateAudioDevice() {
    BluetoothScoController  bluetoothScoController = this.bluetoothController;
    int state = bluetoothScoController.btState;
    Log.d("RTCAudioManager", "updateAudioDevice wired: " + this.wiredHeadsetConnected + ", state:" + util.StringTemplates.bluetoothStateName(state));
    // In controller states 1, 2 or 4, once a headset proxy exists, the state is recomputed from
    // the proxy: no connected devices gives 1, and any connected device gives 2. Example: state 4
    // after SCO stopped, with one device still connected, becomes 2.
    if ((state == 4 || state == 2 || state == 1) && bluetoothScoController.btState != 6 && bluetoothScoController.headset != null) {
      Log.d("RTCBluetoothManager", "bluetoothDeviceState UPDATING");
      if (bluetoothScoController.headset.getConnectedDevices().isEmpty()) {
        bluetoothScoController.btState = 1;
      } else {
        bluetoothScoController.btState = 2;
      }
      Log.d("RTCBluetoothManager", "bluetoothDeviceState UPDATED state: " + util.StringTemplates.bluetoothStateName(bluetoothScoController.btState));
    }
    // State 2 starts SCO. scoAttempts is reset only by startBluetooth(), so after two attempts a
    // third pass at state 2 just logs and stays at 2.
    if (bluetoothScoController.btState == 2) {
      Log.d("RTCBluetoothManager", "startScoAudio state: " + util.StringTemplates.bluetoothStateName(bluetoothScoController.btState) + ", scoIsOn:" + bluetoothScoController.audioManager.isBluetoothScoOn());
      if (bluetoothScoController.scoAttempts >= 2) {
        Log.d("RTCBluetoothManager", "TOO MANY ATTEMPS");
      } else if (bluetoothScoController.btState != 2) {
        Log.d("RTCBluetoothManager", "startSco failed: Headset is unavailable");
      } else {
        // The state moves to 3 before SCO is requested, which lets stopScoAudio() cancel it while
        // it is pending.
        bluetoothScoController.btState = 3;
        bluetoothScoController.audioManager.startBluetoothSco();
        bluetoothScoController.audioManager.setBluetoothScoOn(true);
        bluetoothScoController.scoAttempts++;
        Log.d("RTCBluetoothManager", "startTimer");
        // Posts the timeout runnable 4000 ms later on the main-looper handler; stopScoAudio() and
        // stopBluetooth() remove it.
        bluetoothScoController.handler.postDelayed(bluetoothScoController.scoTimeoutRunnable, 4000L);
        Log.d("RTCBluetoothManager", "startScoAudio is DONE, state: " + util.StringTemplates.bluetoothStateName(bluetoothScoController.btState) + ", scoIsOn:" + bluetoothScoController.audioManager.isBluetoothScoOn());
      }
    }
    // Example: with btState 5 the code is 4 even if a wired headset is plugged in. With no
    // Bluetooth, no wired headset and useEarpiece false, the code is 1.
    if (bluetoothScoController.btState == 5) {
      setAudioDevice(4);
    } else if (this.wiredHeadsetConnected) {
      setAudioDevice(2);
    } else if (this.useEarpiece) {
      setAudioDevice(3);
    } else {
      setAudioDevice(1);
    }
    Log.d("RTCAudioManager", "new selected device: " + util.StringTemplates.audioDeviceName(this.selectedDevice));
  }

  public final void setAudioDevice(int device) {
    Log.d("RTCAudioManager", "setAudioDevice device:" + util.StringTemplates.audioDeviceName(device));
    VoipConnection connection;
    // The telecom path forwards the route on every call, even when it is unchanged. The ordinal
    // picks speaker (0), wired headset (1), earpiece (2) or Bluetooth (3); any other ordinal sends
    // nothing.
    if (VoIPService.CONNECTION_SERVICE_AVAILABLE && (connection = this.telecomManager) != null) {
      int d = Enums.IntEnumLookup.ordinal(device);
      if (d != 0) {
        if (d != 1) {
          if (d != 2) {
            if (d == 3) {
              NotificationBuilderHelper.routeAudioToBluetooth(connection);
            }
          } else {
            NotificationBuilderHelper.routeAudioToEarpiece(connection);
          }
        } else {
          NotificationBuilderHelper.routeAudioToWiredHeadset(connection);
        }
      } else {
        NotificationBuilderHelper.routeAudioToSpeaker(connection);
      }
    } else if (this.selectedDevice != device) {
      int d2 = Enums.IntEnumLookup.ordinal(device);
      AudioManager audioManager = this.audioManager;
      if (d2 != 0) {
        if (d2 == 1 || d2 == 2 || d2 == 3) {
          if (audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(false);
          }
        } else  if (d2 == 4) {
          Log.d("RTCAudioManager", "setAudioDevice INVALID DEVICE");
        }
      } else if (!audioManager.isSpeakerphoneOn()) {
        audioManager.setSpeakerphoneOn(true);
      }
    }
    // Recorded on both paths, including the case that only logs, so the next direct call compares
    // against it.
    this.selectedDevice = device;
  }
}
