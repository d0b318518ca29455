/*
 * Static entry points that native code uses to print bitmaps on a Bluetooth or TCP printer.
 * connectToPrinter picks the driver and opens the connection, which is kept in
 * BluetoothDiscovery.connection. startPrinting pipes the driver onto that connection's streams; pages
 * are then built with sendImageToPrinter and newPage, and endPrinting finishes the job and closes
 * the link. A failing call returns the code of its CodedException, and 0 means success.
 */
package com.app.mobile;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

import java.io.OutputStream;

import transport.TcpConnection;

class PrintToolsImpl {

	public static StreamProcessor printerDriver;
	public static int paperSizeCode;

	@Keep
	public static int startSearchingPrinters(long pObject) {
		try{
			BluetoothDiscovery.startDiscovery(pObject);
		} catch(CodedException e){
			return e.code;
		}
		return 0;
	}

	@Keep
	public static boolean connectToPrinter(String modelName, String address, int port, int connectionType, int paperSizeCode, int commandsPack) {
        PrintToolsImpl.paperSizeCode = paperSizeCode;

		// commandsPack 0 selects PCL3 and 1 selects ZPL; any other value returns false before a
		// connection is attempted, although paperSizeCode has already been updated.
		switch(commandsPack){
			case 0: //PCL3
				PrinterDriverPCL3 pcl3 = new PrinterDriverPCL3();
				PrintToolsImpl.printerDriver = pcl3;
				break;

			case 1: //ZPL
				PrinterDriverZPL zpl = new PrinterDriverZPL();
				PrintToolsImpl.printerDriver = zpl;
				break;
			default:
				return false;
		}

		try{
            StreamConnection connection = null;

			if (connectionType == 0) {
                connection = new BluetoothConnection(address);
			} else if (connectionType == 1) {
                TcpConnection tcpConnection = new TcpConnection(2, (byte) 0);
                tcpConnection.socket = null;
                tcpConnection.host = address;
                tcpConnection.port = port;
                connection = tcpConnection;
			}

            // A connectionType other than 0 or 1 leaves connection null, and the method falls
            // through to false.
            if(connection != null) {
                if (BluetoothDiscovery.connection != null){
                    // A connection equal to the open one is reused without reconnecting; any other
                    // open connection is closed first, and a failure while closing it is only
                    // logged.
                    if(BluetoothDiscovery.connection.equals(connection))
                        return true;
                    else
                        try {
                            BluetoothDiscovery.connection.closeConnection();
                        } catch (CodedException e) {
                            e.printStackTrace();
                        }
                }

                if (connection.connect()) {
                    BluetoothDiscovery.connection = connection;
                    return true;
                }
            }
		}catch (Exception e) { }

		return false;
	}

	@Keep
	public static int disconnectLastConnection() {
		try {
			if(BluetoothDiscovery.connection != null) {
				BluetoothDiscovery.connection.closeConnection();
			}
		}
		catch (CodedException e) {
			return e.code;
		}

		return 0;
	}

	@Keep
	public static int startPrinting() {
		try{
			// With nothing connected both streams are null, and the driver's pipe then throws with
			// code 4.
			OutputStream outputStream = BluetoothDiscovery.connection == null ? null : BluetoothDiscovery.connection.openOutputStream();
			printerDriver.pipe(paperSizeCode,
                    (BluetoothDiscovery.connection == null ? null : BluetoothDiscovery.connection.openInputStream()),
                    outputStream);
		}
		catch (CodedException e) {
			return e.code;
		}

		return 0;
	}

	@Keep
	public static int endPrinting() {
		try{
			printerDriver.disconnect();

			if(BluetoothDiscovery.connection != null) {
				BluetoothDiscovery.connection.closeConnection();
			}
		}
		catch (CodedException e) {
			return e.code;
		}

		return 0;
	}

	@Keep
	public static int newPage() {
		try{
			printerDriver.connect();
		}catch (CodedException e) {
			return e.code;
		}

		return 0;
	}

	@Keep
	public static int sendImageToPrinter(Bitmap buffer) {
		try{
			printerDriver.sendFrame(buffer);
		}catch (CodedException e) {
			return e.code;
		}

		return 0;
	}
}
