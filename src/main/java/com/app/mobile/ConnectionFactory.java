/*
 * A broadcast receiver whose kind picks one of three handlers. Kind 0 follows Bluetooth discovery,
 * kind 1 reacts to the result of a sent SMS, and every other kind tracks finished downloads listed
 * in App.downloadIds. Each handler reports to static entry points of the app. The discovery and
 * download handlers unregister their receiver once their work is done.
 */
package com.app.mobile;

import android.app.Activity;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public final class ConnectionFactory extends BroadcastReceiver {
   public final int kind;

   public ConnectionFactory(int kind) {
      super();
      this.kind = kind;
   }

   @Override
   public final void onReceive(Context context, Intent intent) {
      switch(this.kind) {
      case 0: {
         String action = intent.getAction();
         if("android.bluetooth.device.action.FOUND".equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            // Only devices whose major class is imaging are reported; all other found devices are
            // ignored.
            if(device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) {
               String name = device.getName();
               String address = device.getAddress();
               BluetoothConnection.notifyPrinterFound(BluetoothDiscovery.searchHandle, address, name);
            }
         } else if("android.bluetooth.adapter.action.DISCOVERY_FINISHED".equals(action)) {
            App.sActivity.unregisterReceiver(BluetoothConnection.factory);
            BluetoothConnection.connectionAvailable = false;
         }
         return;
      }
      case 1:
         // The OK result code and the SMS_SENT action are both required, so unsuccessful sends are
         // dropped here.
         if(this.getResultCode() == Activity.RESULT_OK && "SMS_SENT".equals(intent.getAction())) {
            String[] numbers = intent.getStringArrayExtra("SMS_NUMBERS");
            String text = intent.getStringExtra("SMS_TEXT");
            // SMS_INDEX falls back to 0 when the intent does not carry it.
            TelephonyToolsImpl.onSmsSent(numbers, intent.getIntExtra("SMS_INDEX", 0), text);
         }
         return;
      default: {
         ArrayList downloadIds = App.downloadIds;
         // Holding the shared list's lock makes the removal, the emptiness check and the
         // unregistering one step.
         synchronized(downloadIds) {
            long downloadId = intent.getLongExtra("extra_download_id", 0L);
            // Boxing to Long makes this call remove(Object) instead of remove(int index), so it
            // removes by value; an unknown id leaves the list unchanged.
            downloadIds.remove(Long.valueOf(downloadId));
            // The receiver stays registered until the last pending download has finished.
            if(downloadIds.isEmpty()) {
               App.sActivity.unregisterReceiver(App.downloadReceiver);
            }
            App.onDownloadComplete(downloadId);
         }
         return;
      }
      }
   }
}
