/*
 * Replacement for android-websockets' WebSocketClient, written for this project from its callers
 * (IMGuideActivity); not the library's code. It hands on to org.java-websocket's client; every
 * Listener callback runs on the main thread. send(text, id) answers onMessageSent(id), or
 * onMessageError(id) if the text cannot be sent. onDisconnect comes only after onConnect.
 */
package com.codebutler.android_websockets;

import android.os.Handler;
import android.os.Looper;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketClient {

	public interface Listener {
		void onConnect();

		void onMessage(String message);

		void onMessage(byte[] data);

		void onDisconnect(int code, String reason);

		void onError(Exception error);

		void onMessageSent(long msgId);

		void onMessageError(long msgId);
	}

	private final URI uri;
	private final Listener listener;
	private final Map<String, String> headers = new HashMap<String, String>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private org.java_websocket.client.WebSocketClient socket;

	public WebSocketClient(URI uri, Listener listener, List<BasicNameValuePair> extraHeaders) {
		this.uri = uri;
		this.listener = listener;
		for (BasicNameValuePair header : extraHeaders) {
			headers.put(header.getName(), header.getValue());
		}
	}

	public void connect() {
		socket = new org.java_websocket.client.WebSocketClient(uri, headers) {
			private boolean opened;

			@Override
			public void onOpen(ServerHandshake handshake) {
				opened = true;
				// android-websockets calls its Listener from its own background thread; here each
				// callback is posted to the main looper instead.
				handler.post(new Runnable() {
					public void run() {
						listener.onConnect();
					}
				});
			}

			@Override
			public void onMessage(final String message) {
				handler.post(new Runnable() {
					public void run() {
						listener.onMessage(message);
					}
				});
			}

			@Override
			public void onMessage(ByteBuffer bytes) {
				final byte[] data = new byte[bytes.remaining()];
				bytes.get(data);
				handler.post(new Runnable() {
					public void run() {
						listener.onMessage(data);
					}
				});
			}

			@Override
			public void onClose(final int code, final String reason, boolean remote) {
				if (opened) {
					handler.post(new Runnable() {
						public void run() {
							listener.onDisconnect(code, reason);
						}
					});
				}
			}

			@Override
			public void onError(final Exception ex) {
				handler.post(new Runnable() {
					public void run() {
						listener.onError(ex);
					}
				});
			}
		};
		socket.connect();
	}

	public void disconnect() {
		if (socket != null) {
			socket.close();
		}
	}

	public boolean isConnected() {
		return socket != null && socket.isOpen();
	}

	/**
	 * The library has only send(String) and send(byte[]), with no message id; this stub has no
	 * byte[] send and answers every call through onMessageSent or onMessageError.
	 */
	public void send(String text, final long msgId) {
		boolean sent = true;
		try {
			socket.send(text);
		} catch (Exception e) {
			sent = false;
		}
		final boolean ok = sent;
		handler.post(new Runnable() {
			public void run() {
				if (ok) {
					listener.onMessageSent(msgId);
				} else {
					listener.onMessageError(msgId);
				}
			}
		});
	}
}
