/*
 * Bluetooth client connection to one remote device given by address, used through
 * StreamConnection. connect turns the adapter on through a UI action when needed, waiting on the
 * shared App.permissionState, and then opens an RFCOMM socket. The stream getters and
 * closeConnection act on that socket, returning null or doing nothing once it is gone.
 * notifyPrinterFound relays a found device to native code.
 */
package com.app.mobile;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import sync.DeviceState;

class BluetoothConnection implements StreamConnection
{
	public BluetoothDevice remoteDevice;
	public static final BluetoothAdapter adapter;
	public static boolean connectionAvailable;

	public BluetoothSocket socket;
	public final static ConnectionFactory factory = new ConnectionFactory(0);

	public final String address;

	static
	{
		// Read once at class load.
		adapter = BluetoothAdapter.getDefaultAdapter();
	}

	private static native void nativeOnPrinterFound(String address, String name, long ctx);

	public static void notifyPrinterFound(long ctx, String address, String name)
	{
		nativeOnPrinterFound(address, name, ctx);
	}

	public BluetoothConnection(String address)
	{
		this.address = address;
	}

	/**
	 * Closes both streams, then the socket. socket is nulled only on success, so a second call
	 * returns at once; failures throw code 6.
	 */
	@Override
	public void closeConnection() throws CodedException
	{
		try
		{
			if (socket == null) return;

			socket.getOutputStream().close();
			socket.getInputStream().close();
			socket.close();

			socket = null;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw new CodedException("Closing connection error", 6);
		}
	}

	/**
	 * True only once the socket is connected. If the adapter is off, the waiting flag is set under
	 * the state's lock, AppActionRunnable(2) is posted to the UI thread, and this thread blocks in
	 * waitForRelease. isEnabled is then read again, so a declined request gives false.
	 */
	@Override
	public boolean connect()
	{
		boolean enabled;
		try
		{
			enabled = adapter.isEnabled();
			if (!enabled)
			{
				DeviceState state = App.permissionState;
				synchronized (state)
				{
					state.waiting = true;
				}

				App.sActivity.runOnUiThread(new AppActionRunnable(2));
				state.waitForRelease();

				enabled = adapter.isEnabled();
			}
		}
		catch (SecurityException | InterruptedException s)
		{
			s.printStackTrace();
			return false;
		}
		try
		{
			if (enabled)
			{
				remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
				if (remoteDevice != null)
				{
					socket = remoteDevice.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
					socket.connect();
					return true;
				}
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
			// A socket that failed to connect is closed and cleared, so the stream getters return
			// null.
			if (socket != null)
			{
				try
				{
					socket.close();
				}
				catch (IOException ignored)
				{
				}
				socket = null;
			}
			return false;
		}
		return false;
	}

	@Override
	public boolean equals(Object o)
	{
		// Equality uses only remoteDevice, so two instances that never connected are equal
		// whatever their address.
		if (!(o instanceof BluetoothConnection)) return false;

		BluetoothConnection connection = (BluetoothConnection) o;
		return remoteDevice != null ? remoteDevice.equals(connection.remoteDevice) : connection.remoteDevice == null;
	}

	/**
	 * Null before connect or after close; failure throws code 3.
	 */
	@Override
	public InputStream openInputStream() throws CodedException
	{
		if (socket != null)
		{
			try
			{
				return socket.getInputStream();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				throw new CodedException("Error during getting InputStream", 3);
			}
		}

		return null;
	}

	@Override
	public OutputStream openOutputStream() throws CodedException
	{
		if (socket != null)
		{
			try
			{
				return socket.getOutputStream();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				throw new CodedException("Error during getting OutputStream", 3);
			}
		}

		return null;
	}
}
