// Part of the stub server that replaces the app's back-end for tests and runs (stubs/, see SERVER.md).
package com.zalvilio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Pattern;

/**
 * One port: a TCP front reads each request head and splices the connection to a loopback
 * HttpServer, or to the loopback ChatServer when the head asks for a websocket upgrade.
 * Every handler runs while holding the Store's lock.
 */
public class StubServer {
	public interface Handler {
		Object handle(Req r) throws Exception;
	}

	private static final Pattern UPGRADE = Pattern.compile("(?is).*\r\nupgrade:\\s*websocket\\s*\r\n.*");

	private final Store store;
	private final File filesDir;
	private final Map<String, Handler> posts = new ConcurrentHashMap<>();
	private final Map<String, Handler> gets = new ConcurrentHashMap<>();
	private final Set<Socket> open = ConcurrentHashMap.newKeySet();
	private ExecutorService pool;
	private HttpServer http;
	private ChatServer chat;
	private ServerSocket front;

	public StubServer(File seedFile, File filesDir) throws Exception {
		this.store = new Store(seedFile);
		this.filesDir = filesDir.getCanonicalFile();
		Crypto.keyFile(new File(seedFile.getAbsoluteFile().getParentFile(), "server/stub-private.key"));
		AccountApi.register(this);
		AuthApi.register(this);
		OisApi.register(this);
		MealApi.register(this);
		ReportApi.register(this);
		InquiryApi.register(this);
	}

	public Store store() {
		return store;
	}

	public File filesDir() {
		return filesDir;
	}

	public ChatServer chat() {
		return chat;
	}

	public int port() {
		return front.getLocalPort();
	}

	/** A POST route (any method is accepted on it). */
	public void post(String path, Handler h) {
		posts.put(path, h);
	}

	/** A POST route for "U" endpoints: "0002" unless the caller is signed in. */
	public void postU(String path, Handler h) {
		post(path, r -> r.user() == null ? fail("0002", "请先登录!") : h.handle(r));
	}

	/** A GET route; a path ending in "/" matches every path below it. */
	public void get(String path, Handler h) {
		gets.put(path, h);
	}

	public static JSONObject ok(Object response) throws Exception {
		return new JSONObject().put("resultCode", "0000").put("msg", "成功").put("response", response);
	}

	public static JSONObject ok() throws Exception {
		return ok(null);
	}

	public static JSONObject okMsg(String msg) throws Exception {
		return ok().put("msg", msg);
	}

	public static JSONObject fail(String msg) throws Exception {
		return fail("0001", msg);
	}

	public static JSONObject fail(String code, String msg) throws Exception {
		return new JSONObject().put("resultCode", code).put("msg", msg);
	}

	/** A served file by its path relative to the files folder, or null when outside it. */
	public File file(String rel) throws IOException {
		File f = new File(filesDir, rel).getCanonicalFile();
		return f.toPath().startsWith(filesDir.toPath()) ? f : null;
	}

	public StubServer start(int port) throws Exception {
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub");
			t.setDaemon(true);
			return t;
		});
		InetAddress lo = InetAddress.getLoopbackAddress();
		http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
		http.createContext("/", this::exchange);
		http.setExecutor(pool);
		http.start();
		chat = new ChatServer(this, new InetSocketAddress(lo, 0));
		chat.startAndWait();
		front = new ServerSocket(port, 50, lo);
		pool.execute(this::accept);
		return this;
	}

	public void stop() {
		try {
			front.close();
			for (Socket s : open)
				s.close();
			chat.stop(1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		http.stop(0);
		pool.shutdownNow();
	}

	private void accept() {
		while (!front.isClosed()) {
			try {
				Socket c = front.accept();
				pool.execute(() -> connection(c));
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void connection(Socket c) {
		open.add(c);
		Socket b = null;
		try {
			InputStream in = c.getInputStream();
			byte[] buf = new byte[8192];
			int n = 0, end;
			while ((end = headEnd(buf, n)) < 0) {
				if (n == buf.length) {
					if (n >= 1 << 16)
						return;
					buf = Arrays.copyOf(buf, n * 2);
				}
				int r = in.read(buf, n, buf.length - n);
				if (r < 0)
					return;
				n += r;
			}
			String head = new String(buf, 0, end, StandardCharsets.ISO_8859_1);
			boolean ws = UPGRADE.matcher(head).matches() && head.startsWith("GET /chat");
			b = new Socket(InetAddress.getLoopbackAddress(), ws ? chat.getPort() : http.getAddress().getPort());
			open.add(b);
			b.setTcpNoDelay(true);
			b.getOutputStream().write(buf, 0, n);
			Socket back = b;
			Future<?> f = pool.submit(() -> pump(back, c));
			pump(c, b);
			f.get();
		} catch (Exception e) {
			// connection dropped
		} finally {
			close(c);
			close(b);
		}
	}

	private static int headEnd(byte[] b, int n) {
		for (int i = 3; i < n; i++)
			if (b[i] == '\n' && b[i - 1] == '\r' && b[i - 2] == '\n' && b[i - 3] == '\r')
				return i + 1;
		return -1;
	}

	private void pump(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
			close(from);
			close(to);
		}
	}

	private void close(Socket s) {
		if (s == null)
			return;
		open.remove(s);
		try {
			s.close();
		} catch (IOException e) {
			// ignore
		}
	}

	private void exchange(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			String m = ex.getRequestMethod();
			boolean get = m.equals("GET") || m.equals("HEAD");
			Handler h = get ? getRoute(path) : null;
			if (h == null)
				h = posts.get(path);
			if (h == null) {
				if (get)
					serveFile(ex, path);
				else
					send(ex, 404, "text/plain; charset=UTF-8", "Not Found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			byte[] body = ex.getRequestBody().readAllBytes();
			Req r = new Req(this, ex, body);
			Object res;
			synchronized (store) {
				res = h.handle(r);
			}
			if (res == null)
				send(ex, 404, "text/plain; charset=UTF-8", "Not Found".getBytes(StandardCharsets.UTF_8));
			else if (res instanceof JSONObject || res instanceof JSONArray)
				send(ex, 200, "application/json;charset=UTF-8", res.toString().getBytes(StandardCharsets.UTF_8));
			else
				send(ex, 200, "text/html;charset=UTF-8", res.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (IOException e1) {
				// ignore
			}
		} finally {
			ex.close();
		}
	}

	private Handler getRoute(String path) {
		Handler h = gets.get(path);
		for (Map.Entry<String, Handler> e : gets.entrySet())
			if (h == null && e.getKey().endsWith("/") && path.startsWith(e.getKey()))
				h = e.getValue();
		return h;
	}

	private void serveFile(HttpExchange ex, String path) throws IOException {
		File f = file(path.replaceFirst("^/+", ""));
		if (f == null || !f.isFile()) {
			send(ex, 404, "text/plain; charset=UTF-8", "Not Found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, contentType(f.getName()), Files.readAllBytes(f.toPath()));
	}

	static String contentType(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		switch (ext) {
		case "apk":
			return "application/vnd.android.package-archive";
		case "png":
			return "image/png";
		case "jpg":
		case "jpeg":
			return "image/jpeg";
		case "gif":
			return "image/gif";
		case "html":
		case "htm":
			return "text/html;charset=UTF-8";
		case "json":
			return "application/json;charset=UTF-8";
		case "txt":
			return "text/plain;charset=UTF-8";
		default:
			return "application/octet-stream";
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = ex.getRequestMethod().equals("HEAD");
		if (head)
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
		ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
		if (!head)
			ex.getResponseBody().write(body);
	}

	public static void main(String[] args) throws Exception {
		int port = 0;
		String seed = "stubs/seed.json", files = "stubs/files";
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("--port"))
				port = Integer.parseInt(args[i + 1]);
			else if (args[i].equals("--seed"))
				seed = args[i + 1];
			else if (args[i].equals("--files"))
				files = args[i + 1];
		}
		StubServer s = new StubServer(new File(seed), new File(files)).start(port);
		System.out.println("StubServer port " + s.port());
		Thread.currentThread().join();
	}
}
