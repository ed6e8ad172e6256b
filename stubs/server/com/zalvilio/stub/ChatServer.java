// Part of the stub server that replaces the app's back-end for tests and runs (stubs/, see SERVER.md).
package com.zalvilio.stub;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The /chat websocket (SERVER.md §4); StubServer's front splices upgrades here. */
public class ChatServer extends WebSocketServer {
	private final StubServer server;
	private final CountDownLatch started = new CountDownLatch(1);

	ChatServer(StubServer server, InetSocketAddress address) {
		super(address);
		this.server = server;
		setReuseAddr(true);
	}

	void startAndWait() throws InterruptedException {
		start();
		if (!started.await(10, TimeUnit.SECONDS))
			throw new IllegalStateException("chat server did not start");
	}

	@Override
	public void onStart() {
		started.countDown();
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
	}

	@Override
	public void onMessage(WebSocket conn, String message) {
		JSONObject f;
		try {
			f = new JSONObject(message);
		} catch (Exception e) {
			conn.send(Store.json("msgType", "event", "event", "error", "msg", "无效的消息").toString());
			return;
		}
		synchronized (server.store()) {
			frame(conn, f);
		}
	}

	/** One JSON frame, under the store's lock. */
	void frame(WebSocket conn, JSONObject f) {
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		ex.printStackTrace();
	}
}
