/*
 * A stand-in for the app's server: the pages the worker app posts to (/i/*.jsp) and the pages it
 * shows (/lb/*.jsp), answered from what was sent and what it holds in memory. The code that
 * sendmsg.jsp makes is printed, as the SMS would carry it. Repeated slashes in a path are
 * folded (/i//x.jsp); a target that starts with // is refused by the JDK's server before any
 * handler (400), but the app's HTTP client folds http://host//i/x.jsp to /i/x.jsp itself.
 * Run: java stubs/lbserver/AppServer.java [port [version]]
 * Queue a push: curl -d 'uid=1&url=lb/x.jsp?a=1&tit=标题&txt=内容' localhost:8080/i/push.jsp
 */
package lbserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;

public class AppServer {

	// the key Rread_bbh_handler reads the version under
	public static final String BBH_KEY = "大匠帮工匠端安卓版本号";

	private static class Worker {
		String id, name, tel, type;
		/**
		 * mm is volatile because login reads it without the lock that repass holds while changing
		 * it.
		 */
		volatile String mm;
	}

	private final HttpServer server;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	/**
	 * Holds only the latest code per tel. A code is removed only by a successful registration.
	 */
	private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	private final Map<String, Worker> byTel = new ConcurrentHashMap<String, Worker>();
	private final Map<String, Worker> byId = new ConcurrentHashMap<String, Worker>();
	private final Map<String, Queue<String[]>> pushes = new ConcurrentHashMap<String, Queue<String[]>>();
	/**
	 * incrementAndGet makes the first worker id 1001.
	 */
	private final AtomicInteger ids = new AtomicInteger(1000);
	private volatile int version = 1;

	private AppServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", this::handle);
		// The cached pool keeps a slow request from holding up others. stop shuts it down.
		server.setExecutor(pool);
		server.start();
	}

	/** Starts a server on port (0: any free port). */
	public static AppServer start(int port) throws IOException {
		return new AppServer(port);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		// Closes at once without waiting for open exchanges, then interrupts the pool threads.
		server.stop(0);
		pool.shutdownNow();
	}

	/** The version that read_bbh.jsp answers. */
	public void setVersion(int v) {
		version = v;
	}

	/** Queues a push that ts.jsp hands to uid once. */
	public void push(String uid, String url, String tit, String txt) {
		// computeIfAbsent gives one queue per uid even when pushes race.
		pushes.computeIfAbsent(uid, k -> new ConcurrentLinkedQueue<String[]>()).add(new String[] { url, tit, txt });
	}

	/** The code last sent to tel, or null. */
	public String code(String tel) {
		return codes.get(tel);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			// Folds runs of slashes, so /i//x.jsp routes as /i/x.jsp.
			String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
			if (path.startsWith("/lb/") && path.endsWith(".jsp")) {
				// The name comes from the request path, so it is escaped before going into the
				// page.
				String name = html(path.substring(4));
				reply(ex, 200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name
						+ "</title></head><body><h3>" + name + "</h3><script>if(window.luban)luban.loadend();</script></body></html>");
				return;
			}
			Map<String, String> p = form(ex);
			String r;
			switch (path) {
			case "/i/sendmsg.jsp": r = sendmsg(p.get("m")); break;
			case "/i/workerreg_mm.jsp": r = reg(p); break;
			case "/i/workerlogin_mm.jsp": r = login(p.get("sphone"), p.get("smm")); break;
			case "/i/workerrepass_mm.jsp": r = repass(p.get("id"), p.get("ymm"), p.get("xmm")); break;
			// The version is a bare JSON number under the quoted key.
			case "/i/read_bbh.jsp": r = "{\"r\":\"0\"," + q(BBH_KEY) + ":" + version + "}"; break;
			case "/i/ts.jsp": r = ts(p.get("uid")); break;
			case "/i/push.jsp":
				if (empty(p.get("uid"))) {
					r = msg("缺少用户ID");
				} else {
					push(p.get("uid"), s(p.get("url")), s(p.get("tit")), s(p.get("txt")));
					r = "{\"r\":\"0\"}";
				}
				break;
			default:
				reply(ex, 404, "text/plain", "404 " + path);
				return;
			}
			reply(ex, 200, "application/json", r);
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply(ex, 500, "text/plain", e.toString());
		}
	}

	private String sendmsg(String tel) {
		if (empty(tel))
			return msg("请输入手机号码");
		// The code has 4 to 6 digits. low = 10^(len-1), so len 5 gives 10000..99999 and never a
		// leading zero.
		int len = 4 + ThreadLocalRandom.current().nextInt(3);
		int low = (int) Math.pow(10, len - 1);
		String c = String.valueOf(ThreadLocalRandom.current().nextInt(low, low * 10));
		// A new code replaces any earlier one for this tel.
		codes.put(tel, c);
		System.out.println("验证码 " + tel + ": " + c);
		return "{\"r\":\"0\"}";
	}

	private String reg(Map<String, String> p) {
		String tel = p.get("sphone"), yzm = p.get("yzm");
		// An empty or missing code never matches, even for a tel with no code.
		if (empty(yzm) || !yzm.equals(codes.get(tel)))
			return msg("验证码错误");
		Worker w = new Worker();
		w.name = s(p.get("sname"));
		w.tel = tel;
		w.mm = s(p.get("smm"));
		w.type = s(p.get("stype"));
		// putIfAbsent lets only one registration per tel win. The id is set afterwards, so login
		// rejects a worker whose id is still null.
		if (byTel.putIfAbsent(tel, w) != null)
			return msg("该手机号已注册");
		w.id = String.valueOf(ids.incrementAndGet());
		byId.put(w.id, w);
		// A failed check leaves the code usable. Only success spends it.
		codes.remove(tel);
		return "{\"r\":\"0\",\"ID\":" + q(w.id) + "}";
	}

	private String login(String tel, String mm) {
		Worker w = tel == null ? null : byTel.get(tel);
		if (w == null || w.id == null || !w.mm.equals(mm))
			return msg("用户名或密码错误");
		return "{\"r\":\"0\",\"ID\":" + q(w.id) + ",\"NAME\":" + q(w.name) + ",\"TEL\":" + q(w.tel) + "}";
	}

	private String repass(String id, String ymm, String xmm) {
		Worker w = id == null ? null : byId.get(id);
		if (w == null)
			return msg("用户不存在");
		// The lock stops two changes with the same old password from both passing.
		synchronized (w) {
			if (!w.mm.equals(ymm))
				return msg("原密码错误");
			w.mm = s(xmm);
		}
		return "{\"r\":\"0\"}";
	}

	private String ts(String uid) {
		StringBuilder sb = new StringBuilder("{\"r\":\"0\",\"ar\":[");
		Queue<String[]> qu = uid == null ? null : pushes.get(uid);
		String[] m;
		// poll removes each push as it is sent, so each is handed out once. Concurrent calls share
		// the items between them.
		while (qu != null && (m = qu.poll()) != null) {
			if (sb.charAt(sb.length() - 1) != '[')
				sb.append(',');
			sb.append("{\"url\":").append(q(m[0])).append(",\"tit\":").append(q(m[1])).append(",\"txt\":").append(q(m[2])).append('}');
		}
		return sb.append("]}").toString();
	}

	// the query and the form body, decoded in the body's charset (UTF-8 unless it names another)
	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Charset cs = StandardCharsets.UTF_8;
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct != null && ct.toLowerCase().contains("charset=")) {
			try {
				// An unknown or malformed charset name is ignored, and UTF-8 stays.
				cs = Charset.forName(ct.substring(ct.toLowerCase().indexOf("charset=") + 8).split(";")[0].trim());
			} catch (RuntimeException e) {
			}
		}
		Map<String, String> p = new HashMap<String, String>();
		String body = new String(ex.getRequestBody().readAllBytes(), cs);
		// The query is read first and then the body, so a body field replaces a query field of the
		// same name.
		for (String s : new String[] { ex.getRequestURI().getRawQuery(), body }) {
			if (s == null)
				continue;
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				// Empty pieces from && or a trailing & are skipped. A name without = maps to "".
				if (kv.isEmpty())
					continue;
				// URLDecoder turns + into a space. A malformed % escape throws and becomes a 500.
				p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), cs), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), cs));
			}
		}
		return p;
	}

	private static void reply(HttpExchange ex, int status, String type, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		// To this API a length of 0 means chunked, so an empty text is sent chunked.
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}

	private static String msg(String m) {
		// Failures put the message in r. Success sends "0".
		return "{\"r\":" + q(m) + "}";
	}

	// a JSON string
	private static String q(String s) {
		StringBuilder sb = new StringBuilder("\"");
		// null is written as an empty string.
		for (char c : s(s).toCharArray()) {
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c < 0x20 || c == '\u2028' || c == '\u2029')
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.append('"').toString();
	}

	private static String html(String s) {
		// & goes first, so the entities added after it are not escaped again.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String s(String s) {
		return s == null ? "" : s;
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	public static void main(String[] args) throws IOException {
		AppServer a = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		if (args.length > 1)
			a.setVersion(Integer.parseInt(args[1]));
		System.out.println("AppServer 端口 " + a.port() + "，版本号 " + a.version);
	}
}
