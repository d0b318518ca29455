/*
 * Starts Bluetooth device discovery for a native search handle, and offers two device checks made
 * through reflection. startDiscovery works on the shared BluetoothConnection adapter, the receiver
 * factory and the connectionAvailable flag, which marks a running search. If the adapter is off,
 * it posts an AppActionRunnable to the UI thread and blocks on App.permissionState until released.
 * It then registers the receiver for found-device and discovery-finished broadcasts and starts
 * discovery. A handle of 0 only records 0 as the search handle.
 */
package com.app.mobile;

import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import compat.ApiCompat;
import sync.DeviceState;

// Bluetooth scanning/discovery related operations
public abstract class BluetoothDiscovery {

    public static StreamConnection connection;
    public static long searchHandle;

    public static void startDiscovery(long handle) throws CodedException {
        // a refused second search leaves the running one's handle in place
        if (handle == 0 || !BluetoothConnection.connectionAvailable) searchHandle = handle;
        if (handle != 0) {
            ConnectionFactory receiver = BluetoothConnection.factory;
            BluetoothAdapter adapter = BluetoothConnection.adapter;
            // Code 1 covers a missing adapter, an adapter still off after waiting, and a missing
            // permission; code 2 means a search is already in progress.
            if (adapter == null) {
                throw new CodedException("BluetoothAdapter is null", 1);
            }
            if (BluetoothConnection.connectionAvailable) {
                throw new CodedException("Search already running", 2);
            }
            boolean registered = false;
            try {
                if (!adapter.isEnabled()) {
                    DeviceState waiter = App.permissionState;
                    // The waiter is marked as waiting under its lock before the UI task that is
                    // expected to release it is posted.
                    synchronized (waiter) {
                        waiter.waiting = true;
                    }
                    // Run the task on the UI thread and block until it signals back
                    App.sActivity.runOnUiThread(new AppActionRunnable(2));
                    try {
                        waiter.waitForRelease();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Checked again because the UI step may have left Bluetooth off; in that case the
                // same code 1 error is raised.
                if (!adapter.isEnabled()) {
                    throw new CodedException("BluetoothAdapter is null", 1);
                }
                // Set before the receiver is registered, so a second call during this search is
                // refused with code 2; within this code, only the SecurityException path clears
                // it.
                BluetoothConnection.connectionAvailable = true;
                // An ongoing discovery is cancelled first, so the startDiscovery call below begins
                // a fresh scan.
                if (adapter.isDiscovering()) {
                    adapter.cancelDiscovery();
                }
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.bluetooth.device.action.FOUND");
                filter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
                // On API 33 and above, registration goes through ApiCompat; older levels use the
                // plain Activity registerReceiver.
                if (Build.VERSION.SDK_INT >= 33) {
                    ApiCompat.registerReceiver(App.sActivity, receiver, filter);
                } else {
                    App.sActivity.registerReceiver(receiver, filter);
                }
                // Tracked so that the catch block only unregisters a receiver that was actually
                // registered.
                registered = true;
                adapter.startDiscovery();
            } catch (SecurityException e) {
                e.printStackTrace();
                BluetoothConnection.connectionAvailable = false;
                if (registered) {
                    App.sActivity.unregisterReceiver(receiver);
                }
                throw new CodedException("Need BLUETOOTH permission", 1);
            }
        }
    }

    /**
     * Defaults to allowed: any reflection or lookup failure leaves true; otherwise the result is
     * true only when the op mode for this uid and package is MODE_ALLOWED.
     */
    public static boolean checkOpAllowed(Context context, int op) {
        boolean allowed = true;
        try {
            // checkOpNoThrow is called through reflection
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService("appops");
            Class<?>[] parameterTypes = {int.class, int.class, String.class};
            allowed = ((Integer) AppOpsManager.class.getMethod("checkOpNoThrow", parameterTypes)
                    .invoke(appOpsManager, Integer.valueOf(op), Integer.valueOf(android.os.Process.myUid()),
                            context.getPackageName())).intValue() == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
        }

        return allowed;
    }

    /**
     * Reads a system property through the hidden SystemProperties class and returns true only when
     * the property exists and parses as an integer once every "V" is removed; e.g. "V12" gives 12,
     * so true, while "12.5" fails to parse, so false.
     */
    public static boolean isMiui() {
        String miuiVersionName = null;
        try {
            miuiVersionName = (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, "ro.miui.ui.version.name");
        } catch (Exception e)
        { }

        int version = -1;
        if (miuiVersionName != null) {
            try {
                version = Integer.parseInt(miuiVersionName.replace("V", ""));
            } catch (NumberFormatException e) {
                version = -1;
            }
        }
        return version != -1;
    }

}
