// Part of the stub server that replaces the app's back-end for tests and runs (stubs/, see SERVER.md).
package com.zalvilio.stub;

import static com.zalvilio.stub.Store.json;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The /chat websocket (SERVER.md §4); StubServer's front splices upgrades here. Questions live in
 * the Store's "questions" list, each with its "messages"; a doctor message stays unread ("read"
 * false) until it reaches an attached client socket or getMessage lists it.
 */
public class ChatServer extends WebSocketServer {
	private final StubServer server;
	private final CountDownLatch started = new CountDownLatch(1);
	/** client socket → the sessionId it is attached to */
	private final Map<WebSocket, Long> clients = new HashMap<>();
	/** doctor socket → the doctor's userId */
	private final Map<WebSocket, String> doctors = new HashMap<>();
	private final ScheduledExecutorService flusher = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "chat-flusher");
		t.setDaemon(true);
		return t;
	});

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
		// Java-WebSocket 1.6.0 can lose a write demand, leaving a sent frame queued: announce it again
		flusher.scheduleWithFixedDelay(() -> {
			for (WebSocket c : getConnections())
				if (c.hasBufferedData())
					onWriteDemand(c);
		}, 100, 100, TimeUnit.MILLISECONDS);
		started.countDown();
	}

	@Override
	public void stop(int timeout) throws InterruptedException {
		flusher.shutdownNow();
		super.stop(timeout);
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		synchronized (server.store()) {
			clients.remove(conn);
			doctors.remove(conn);
		}
	}

	@Override
	public void onMessage(WebSocket conn, String message) {
		JSONObject f;
		try {
			f = new JSONObject(message);
		} catch (Exception e) {
			send(conn, error("无效的消息"));
			return;
		}
		synchronized (server.store()) {
			frame(conn, f);
		}
	}

	/** One JSON frame, under the store's lock. */
	void frame(WebSocket conn, JSONObject f) {
		JSONObject reply = "doctor".equals(f.optString("identity")) ? doctorFrame(conn, f) : clientFrame(conn, f);
		if (reply != null)
			send(conn, reply);
	}

	private JSONObject clientFrame(WebSocket conn, JSONObject f) {
		String client = f.optString("fromUserName"), type = f.optString("msgType"), event = f.optString("event");
		JSONObject q = question(f.optLong("sessionId"));
		if (client.isEmpty())
			return error("缺少 fromUserName");
		if ("event".equals(type) && "question".equals(event)) {
			if (f.optString("content").trim().isEmpty())
				return error("问题内容为空");
			clients.remove(conn);
			for (JSONObject old : server.store().filter("questions", o -> client.equals(o.optString("clientId"))))
				if (isOpen(old))
					end(old);
			long id = server.store().nextId("questions", "id");
			q = server.store().add("questions", json("id", String.valueOf(id), "clientId", client,
					"clientName", f.optString("name"), "chatType", "2", "content", f.optString("content"),
					"createTime", Store.now(), "serveId", "", "startTime", "", "endTime", "",
					"deleted", false, "messages", new JSONArray()));
			clients.put(conn, id);
			JSONObject ask = event("question", id, "fromUserName", client, "name", f.optString("name"),
					"content", q.optString("content"), "createTime", System.currentTimeMillis());
			for (WebSocket d : doctors.keySet())
				send(d, ask);
			return event("questionok", id);
		}
		boolean own = q != null && !q.optBoolean("deleted") && client.equals(q.optString("clientId"));
		if ("event".equals(type) && ("get".equals(event) || "connect".equals(event))) {
			if (!own)
				return event("sessioninvalid", f.optLong("sessionId"));
			clients.put(conn, q.optLong("id"));
			if (!isOpen(q))
				return event("stopchat", q.optLong("id"));
			if (q.optString("serveId").isEmpty())
				return event("disconnect", q.optLong("id"));
			return startchat(q);
		}
		if ("text".equals(type)) {
			if (!own)
				return event("sessioninvalid", f.optLong("sessionId"));
			if (!isOpen(q) || q.optString("serveId").isEmpty())
				return event("stopchat", q.optLong("id"));
			if (f.optString("content").isEmpty())
				return error("内容为空");
			JSONObject m = store(q, "client", "text", f.optString("content"), f.optString("name"));
			json(f, "id", m.optLong("id"));
			for (WebSocket d : socketsOf(q.optString("serveId")))
				send(d, f);
			return null;
		}
		return error("无效的消息");
	}

	private JSONObject doctorFrame(WebSocket conn, JSONObject f) {
		String type = f.optString("msgType"), event = f.optString("event");
		JSONObject doc = server.store().find("doctors", "userId", f.optString("fromUserName"));
		if (doc == null)
			return error("医生不存在");
		String me = doc.optString("userId");
		if ("event".equals(type) && "login".equals(event)) {
			doctors.put(conn, me);
			JSONArray items = new JSONArray(), mine = new JSONArray();
			for (JSONObject q : server.store().filter("questions", ChatServer::isOpen)) {
				if (q.optString("serveId").isEmpty())
					items.put(json("sessionId", q.optLong("id"), "fromUserName", q.optString("clientId"),
							"name", q.optString("clientName"), "content", q.optString("content"),
							"createTime", q.optString("createTime")));
				else if (me.equals(q.optString("serveId"))) {
					mine.put(q.optLong("id"));
					sendClients(q.optLong("id"), event("reconnect", q.optLong("id")));
				}
			}
			return json("msgType", "event", "event", "waiting", "items", items, "mine", mine);
		}
		if (!doctors.containsKey(conn))
			return error("请先登录");
		JSONObject q = question(f.optLong("sessionId"));
		if (q == null || !isOpen(q))
			return error("会话不存在或已结束");
		String serve = q.optString("serveId");
		if ("event".equals(type) && "startchat".equals(event)) {
			if (!serve.isEmpty() && !serve.equals(me))
				return error("该问题已由其他医生接诊");
			if (serve.isEmpty())
				json(q, "serveId", me, "startTime", Store.now());
			JSONObject start = startchat(q);
			sendClients(q.optLong("id"), start);
			return start;
		}
		if (!serve.equals(me))
			return error("不是您的会话");
		if ("event".equals(type) && "stopchat".equals(event)) {
			end(q);
			return null;
		}
		if ("text".equals(type) || "image".equals(type) || "news".equals(type)) {
			Object body = f.opt("news".equals(type) ? "items" : "content");
			String content = body == null ? "" : String.valueOf(body);
			if (content.isEmpty())
				return error("内容为空");
			JSONObject m = store(q, "self", type, content, doc.optString("userName"));
			json(m, "title", f.optString("title"));
			json(f, "name", doc.optString("userName"), "createTime", System.currentTimeMillis(),
					"fromUserName", me, "id", m.optLong("id"));
			if (sendClients(q.optLong("id"), f) > 0)
				json(m, "read", true);
			return null;
		}
		return error("无效的消息");
	}

	/** Ends an open conversation: endTime set, stopchat to its clients and (echo) its doctor. */
	void end(JSONObject q) {
		if (!isOpen(q))
			return;
		json(q, "endTime", Store.now());
		JSONObject stop = event("stopchat", q.optLong("id"));
		sendClients(q.optLong("id"), stop);
		for (WebSocket d : socketsOf(q.optString("serveId")))
			send(d, stop);
	}

	static boolean isOpen(JSONObject q) {
		return !q.optBoolean("deleted") && q.optString("endTime").isEmpty();
	}

	JSONObject question(long id) {
		return id <= 0 ? null : server.store().find("questions", "id", id);
	}

	/** Unread doctor messages of a question. */
	static int unread(JSONObject q) {
		int n = 0;
		JSONArray ms = q.optJSONArray("messages");
		for (int i = 0; ms != null && i < ms.length(); i++)
			if ("self".equals(ms.optJSONObject(i).optString("source")) && !ms.optJSONObject(i).optBoolean("read"))
				n++;
		return n;
	}

	private JSONObject store(JSONObject q, String source, String type, String content, String user) {
		long id = 0;
		for (JSONObject o : server.store().filter("questions", o -> true)) {
			JSONArray ms = o.optJSONArray("messages");
			for (int i = 0; ms != null && i < ms.length(); i++)
				id = Math.max(id, ms.optJSONObject(i).optLong("id"));
		}
		if (q.optJSONArray("messages") == null)
			json(q, "messages", new JSONArray());
		JSONObject m = json("id", id + 1, "sessionId", q.optString("id"), "source", source, "type", type,
				"content", content, "user", user, "timestamp", Store.now(), "read", !"self".equals(source));
		q.optJSONArray("messages").put(m);
		return m;
	}

	private int sendClients(long sessionId, JSONObject frame) {
		int n = 0;
		for (Map.Entry<WebSocket, Long> e : clients.entrySet())
			if (e.getValue() == sessionId && e.getKey().isOpen()) {
				send(e.getKey(), frame);
				n++;
			}
		return n;
	}

	/** A socket closing meanwhile loses the frame. */
	private static void send(WebSocket c, JSONObject f) {
		if (c.isOpen())
			c.send(f.toString());
	}

	private List<WebSocket> socketsOf(String doctor) {
		List<WebSocket> r = new ArrayList<>();
		for (Map.Entry<WebSocket, String> e : doctors.entrySet())
			if (e.getValue().equals(doctor))
				r.add(e.getKey());
		return r;
	}

	private JSONObject startchat(JSONObject q) {
		JSONObject doc = server.store().find("doctors", "userId", q.optString("serveId"));
		return event("startchat", q.optLong("id"), "fromUserName", q.optString("serveId"),
				"name", doc == null ? "" : doc.optString("userName"), "createTime", System.currentTimeMillis());
	}

	private static JSONObject event(String event, long sessionId, Object... kv) {
		return json(json("msgType", "event", "event", event, "sessionId", sessionId), kv);
	}

	private static JSONObject error(String msg) {
		return json("msgType", "event", "event", "error", "msg", msg);
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		ex.printStackTrace();
	}
}
