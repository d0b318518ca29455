package util;

/** Log names of the unboxed audio enums of the call audio routing. */
public final class StringTemplates {
    /** Bluetooth headset/SCO states 1..6 of BluetoothScoController.btState. */
    public static String bluetoothStateName(int state) {
        switch (state) {
            case 1: return "HEADSET_UNAVAILABLE";
            case 2: return "HEADSET_AVAILABLE";
            case 3: return "SCO_CONNECTING";
            case 4: return "SCO_DISCONNECTING";
            case 5: return "SCO_CONNECTED";
            case 6: return "UNINITIALIZED";
            default: return "null";
        }
    }

    /** Audio devices 1..5 of AudioDeviceManager.selectedDevice. */
    public static String audioDeviceName(int device) {
        switch (device) {
            case 1: return "SPEAKER_PHONE";
            case 2: return "WIRED_HEADSET";
            case 3: return "EARPIECE";
            case 4: return "BLUETOOTH";
            case 5: return "NONE";
            default: return "null";
        }
    }
}
