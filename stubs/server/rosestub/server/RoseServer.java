// Part of the backend stand-in for tests and local runs (not the real server): the HTTP side and the entry points.
package rosestub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import rosestub.server.xmpp.SenderInfo;
import rosestub.server.xmpp.XmppAccounts;
import rosestub.server.xmpp.XmppServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves POST /redRose/ex.do (the {"head","svccont"} envelope), POST /redRose/fileUpload.do
 * (multipart) and GET /redRose/files/<name> on its own in-memory store.
 */
public class RoseServer {

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private static RoseServer shared;

	private final Store store = new Store();
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private final String host;
	private final HttpServer http;
	private final XmppServer xmpp;
	private final File dataDir;
	/** Codes whose next call fails (test hook). */
	private final List<String> failNext = new ArrayList<String>();
	private int nextFile = 1;

	private RoseServer(String host, int httpPort, int xmppPort) throws IOException {
		this.host = host;
		xmpp = new XmppServer(new XmppAccounts() {
			@Override
			public String xmppPassword(String userId) {
				Store.UserRecord u = store.user(userId);
				return u == null ? null : u.xmppLogin();
			}

			@Override
			public SenderInfo senderInfo(String userId) {
				Store.UserRecord u = store.user(userId);
				return u == null ? null : new SenderInfo(u.id, u.nickName, u.avatar, u.gender);
			}
		});
		xmpp.start(host, xmppPort);
		AccountHandlers.register(handlers);
		ProfileHandlers.register(handlers);
		ChatHandlers.register(handlers, xmpp);
		ForumHandlers.register(handlers, xmpp);
		MarketHandlers.register(handlers);
		TaskHandlers.register(handlers, this);
		OrderHandlers.register(handlers);
		WalletHandlers.register(handlers);
		HomeHandlers.register(handlers);
		dataDir = Files.createTempDirectory("rose-files").toFile();
		http = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
		http.createContext("/redRose/ex.do", this::exDo);
		http.createContext("/redRose/fileUpload.do", this::fileUpload);
		http.createContext("/redRose/files/", this::files);
		http.start();
	}

	/** Starts the stand-in (HTTP and XMPP); a port 0 takes any free port. */
	public static RoseServer start(String host, int httpPort, int xmppPort) {
		try {
			return new RoseServer(host, httpPort, xmppPort);
		} catch (IOException e) {
			throw new IllegalStateException("cannot start on " + host + ":" + httpPort, e);
		}
	}

	/** One stand-in per JVM for tests, on 127.0.0.1 with free ports, named in rose.host / rose.port. */
	public static synchronized RoseServer shared() {
		if (shared == null) {
			shared = start("127.0.0.1", 0, 0);
			System.setProperty("rose.host", "127.0.0.1");
			System.setProperty("rose.port", String.valueOf(shared.getHttpPort()));
			System.setProperty("rose.xmpp.port", String.valueOf(shared.getXmpp().getPort()));
		}
		return shared;
	}

	public static void main(String[] args) throws InterruptedException {
		String host = System.getProperty("rose.host", "127.0.0.1");
		int port = Integer.getInteger("rose.port", 8080);
		RoseServer server = start(host, port, Integer.getInteger("rose.xmpp.port", 5222));
		System.out.println("Rose backend stand-in: http://" + host + ":" + server.getHttpPort()
				+ "/redRose/ex.do, xmpp " + host + ":" + server.getXmpp().getPort() + ", files in " + server.dataDir);
		Thread.currentThread().join();
	}

	public int getHttpPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		xmpp.stop();
	}

	public XmppServer getXmpp() {
		return xmpp;
	}

	public Store getStore() {
		return store;
	}

	// ---- test hooks ----

	public String lastCode(String phone, int type) {
		return store.lastCode(phone, type);
	}

	public Store.UserRecord user(String id) {
		return store.user(id);
	}

	public Store.UserRecord userByPhone(String phone) {
		return store.userByPhone(phone);
	}

	public void credit(String userId, float amount) {
		store.credit(userId, amount);
	}

	/** Runs an operation code as the user (another phone's app); returns the reply's data. */
	public Object call(String userId, String code, Map<String, Object> body) throws Call.Failure {
		JsonObject head = new JsonObject();
		head.addProperty("jzycode", code);
		head.addProperty("user_id", userId);
		synchronized (store) {
			return handlers.get(code).handle(new Call(store, head, GSON.toJsonTree(body).getAsJsonObject()));
		}
	}

	/** The next call of this operation code fails as if the server were down. */
	public synchronized void failNext(String code) {
		failNext.add(code);
	}

	// ---- HTTP ----

	private void exDo(HttpExchange ex) throws IOException {
		JsonObject head = new JsonObject();
		Object data = null;
		String code = null;
		try {
			JsonObject request = GSON.fromJson(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), JsonObject.class);
			if (request == null || !request.has("head") || !request.get("head").isJsonObject()) {
				throw Call.error("请求格式错误");
			}
			JsonObject body = request.has("svccont") && request.get("svccont").isJsonObject()
					? request.getAsJsonObject("svccont") : new JsonObject();
			Call call = new Call(store, request.getAsJsonObject("head"), body);
			code = call.code();
			Handler handler = code == null ? null : handlers.get(code);
			if (handler == null) {
				throw Call.error("未知的操作");
			}
			synchronized (this) {
				if (failNext.remove(code)) {
					throw Call.error("服务器繁忙");
				}
			}
			synchronized (store) {
				data = handler.handle(call);
			}
			head.addProperty("code", 0);
			head.addProperty("msg", "成功");
			head.addProperty("user_id", call.replyUserId);
			head.addProperty("pwd", call.replyPwd);
		} catch (Call.Failure f) {
			head.addProperty("code", f.code);
			head.addProperty("msg", f.getMessage());
		} catch (JsonParseException e) {
			head.addProperty("code", -1);
			head.addProperty("msg", "请求格式错误");
		} catch (RuntimeException e) {
			e.printStackTrace();
			head.addProperty("code", -1);
			head.addProperty("msg", "服务器错误");
		}
		System.out.println("[ex.do] " + code + " -> " + head.get("code") + " " + head.get("msg").getAsString());
		reply(ex, head, data);
	}

	private void fileUpload(HttpExchange ex) throws IOException {
		JsonObject head = new JsonObject();
		Object data = null;
		try {
			List<Part> parts = parseMultipart(readAll(ex.getRequestBody()), ex.getRequestHeaders().getFirst("Content-Type"));
			JsonObject reqHead = null;
			List<String> urls = new ArrayList<String>();
			synchronized (store) {
				for (Part p : parts) {
					if ("head".equals(p.name)) {
						reqHead = GSON.fromJson(new String(p.bytes, StandardCharsets.UTF_8), JsonObject.class);
					} else if ("file".equals(p.name)) {
						urls.add(storeFile(p));
					}
				}
				Call call = new Call(store, reqHead, null);
				Store.UserRecord u = call.me();
				if (urls.isEmpty()) {
					throw Call.error("没有上传文件");
				}
				if ("jzy034_1".equals(call.code())) {
					u.avatar = urls.get(0);
				} else if ("jzy034_6".equals(call.code())) {
					u.videoUrl = urls.get(0);
					u.videoAuth = 2;
				}
			}
			Map<String, Object> files = new LinkedHashMap<String, Object>();
			files.put("file_path", String.join("@X@", urls));
			files.put("file_path_header", "");
			data = files;
			head.addProperty("code", 0);
			head.addProperty("msg", "成功");
		} catch (Call.Failure f) {
			head.addProperty("code", f.code);
			head.addProperty("msg", f.getMessage());
		} catch (RuntimeException e) {
			head.addProperty("code", -1);
			head.addProperty("msg", "上传格式错误");
		}
		reply(ex, head, data);
	}

	/** Stores one uploaded file; a jpg goes in as <id>_b.jpg plus the same bytes as <id>_s.jpg. */
	private String storeFile(Part p) throws IOException {
		String ext = p.filename != null && p.filename.lastIndexOf('.') >= 0
				? p.filename.substring(p.filename.lastIndexOf('.') + 1).toLowerCase() : "dat";
		String id = "f" + nextFile++;
		String name = id + ("jpg".equals(ext) ? "_b." : ".") + ext;
		write(new File(dataDir, name), p.bytes);
		if ("jpg".equals(ext)) {
			write(new File(dataDir, id + "_s.jpg"), p.bytes);
		}
		return fileUrl(name);
	}

	/** Where GET /redRose/files/ serves a stored file, or one that the stand-in ships in data/ (the task apps). */
	String fileUrl(String name) {
		return "http://" + host + ":" + getHttpPort() + "/redRose/files/" + name;
	}

	private void files(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/redRose/files/".length());
		File f = new File(dataDir, name);
		boolean bad = name.isEmpty() || name.contains("/") || name.contains("..");
		InputStream shipped = bad || f.isFile() ? null : RoseServer.class.getResourceAsStream("data/" + name);
		if (bad || !f.isFile() && shipped == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		byte[] bytes = shipped != null ? readAll(shipped) : Files.readAllBytes(f.toPath());
		String type = name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".amr") ? "audio/amr"
				: name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static void reply(HttpExchange ex, JsonObject head, Object data) throws IOException {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("head", head);
		reply.put("data", data);
		byte[] bytes = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(200, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void write(File f, byte[] bytes) throws IOException {
		FileOutputStream out = new FileOutputStream(f);
		out.write(bytes);
		out.close();
	}

	// ---- multipart/form-data ----

	private static class Part {
		String name;
		String filename;
		byte[] bytes;
	}

	private static final Pattern NAME = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

	private static List<Part> parseMultipart(byte[] body, String contentType) throws Call.Failure {
		int b = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (b < 0) {
			throw Call.error("上传格式错误");
		}
		String boundary = contentType.substring(b + "boundary=".length()).split(";")[0].replace("\"", "").trim();
		byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		List<Part> parts = new ArrayList<Part>();
		// The first delimiter may have no CRLF before it.
		int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
		int end = pos + delim.length - 2;
		while (pos >= 0 && end + 1 < body.length && !(body[end] == '-' && body[end + 1] == '-')) {
			int headerEnd = indexOf(body, blank, end);
			int next = indexOf(body, delim, headerEnd + blank.length);
			if (headerEnd < 0 || next < 0) {
				break;
			}
			String headers = new String(body, end, headerEnd - end, StandardCharsets.UTF_8);
			Part p = new Part();
			p.name = group(NAME, headers);
			p.filename = group(FILENAME, headers);
			p.bytes = Arrays.copyOfRange(body, headerEnd + blank.length, next);
			parts.add(p);
			pos = next;
			end = next + delim.length;
		}
		return parts;
	}

	private static String group(Pattern p, String s) {
		Matcher m = p.matcher(s);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
