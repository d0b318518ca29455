package com.app.mobile;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public final class FocusTask extends AsyncTask {
	public final Object target;
	public final int mode;

	public FocusTask(int taskMode, Object object) {
		mode = taskMode;
		target = object;
	}

	@Override
	public final Object doInBackground(Object... params) {
		switch (mode) {
			case 0: {
				SimpleSSLSocket socket = (SimpleSSLSocket) target;
				Socket plainSocket = null;
	
				try {
					SSLContext sSLContext = SSLContext.getInstance("SSL");
					sSLContext.init(null, new TrustManager[]{new AllTrustingTrustManager(null, null, true, null)}, null);
					SSLSocketFactory sslSocketFactory = sSLContext.getSocketFactory();
					plainSocket = new Socket(socket.host, socket.port);
	
					SSLSocket sslSocket = (SSLSocket) sslSocketFactory.createSocket(plainSocket, socket.host, socket.port, false);
					sslSocket.startHandshake();
					if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(socket.host, sslSocket.getSession())) {
						sslSocket.close();
						plainSocket.close();
						throw new SSLPeerUnverifiedException("Hostname " + socket.host + " not verified");
					}
					socket.sslSocket = sslSocket;
					socket.outputStream = socket.sslSocket.getOutputStream();
					socket.inputStream = socket.sslSocket.getInputStream();
				} catch (Exception e) {
					e.printStackTrace();
					if (plainSocket != null) {
						try {
							plainSocket.close();
						} catch (IOException ignored) {
						}
					}
				}
				
				return null;
			}

			default: {
				try {
					Thread.sleep(((CameraAutoFocus) target).focusDelayMs);

					CameraAutoFocus autoFocus = (CameraAutoFocus) target;
					long delayMs = autoFocus.focusDelayMs;
					if (delayMs < 4000L) {
						autoFocus.focusDelayMs = delayMs + 1000L;
					}
				} catch (InterruptedException ignored) {
				}
				synchronized (((CameraAutoFocus) target)) {
					CameraAutoFocus autoFocus2 = (CameraAutoFocus) target;
	
					if (autoFocus2.focusing) {
						autoFocus2.startAutoFocus();
					}
				}
				return null;
			}
		}
	}
}
