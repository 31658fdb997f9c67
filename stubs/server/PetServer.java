// Stand-in for the app's server (its real server can't be had): a small working server on the
// JDK's com.sun.net.httpserver, bound to 127.0.0.1 on a free port, state in memory (Store).
// - POST *.do: form field "json" (x-www-form-urlencoded, UTF-8) -> the route of that path -> JSON
//   with "code" (0 ok, 9998 no data, 9999 data error, else codeMsg is shown) and "codeMsg".
// - GET /wenan/*.html, /client/job/getJobNames.do and /back/page/createPage.do?id=ID: the plain pages in
//   pages/ beside the seed (createPage-ID.html).
// - GET of any other path: a picture the server holds (an upload, or a placeholder from pictures/ for a
//   picture that the seed names), or 404.
// Routes live in one file per area (BaseRoutes, PeripheryRoutes, ...), each with register().
package server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class PetServer {

	private final HttpServer http;

	private final Store store;

	/** 网页目录：种子文件旁边的 pages/ */
	private final File pages;

	private final Map<String, Route> routes = new HashMap<String, Route>();

	private PetServer(String seedFile) throws IOException {
		try {
			store = new Store(seedFile);
		} catch (JSONException e) {
			throw new IOException("bad seed file " + seedFile, e);
		}
		pages = new File(new File(seedFile).getAbsoluteFile().getParentFile(), "pages");
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					serve(ex);
				} catch (Exception e) {
					System.out.println("[server] " + ex.getRequestURI() + " failed: " + e);
					send(ex, 500, "text/plain; charset=UTF-8", e.toString().getBytes(StandardCharsets.UTF_8));
				} finally {
					ex.close();
				}
			}
		});
	}

	/** 用种子文件启动服务器，注册各区的接口 */
	public static PetServer start(String seedFile) throws IOException {
		PetServer s = new PetServer(seedFile);
		BaseRoutes.register(s);
		PeripheryRoutes.register(s);
		FoundRoutes.register(s);
		MineRoutes.register(s);
		WealthRoutes.register(s);
		ShopRoutes.register(s);
		s.http.start();
		s.store.url = s.url();
		System.out.println("[server] listening on " + s.url());
		return s;
	}

	public void stop() {
		http.stop(0);
		deleteAll(store.picDir);
	}

	/** 例如 "http://127.0.0.1:PORT"（末尾无斜杠，app 的路径都以 / 开头） */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public Store store() {
		return store;
	}

	public void route(String path, Route r) {
		routes.put(path, r);
	}

	private void serve(HttpExchange ex) throws IOException, JSONException {
		// "/client/surrounding//getSortType.do" 之类的双斜杠、反斜杠都按一个 "/" 算
		String path = ex.getRequestURI().normalize().getPath().replace('\\', '/').replaceAll("/{2,}", "/");
		String method = ex.getRequestMethod();

		if (method.equals("POST") && path.endsWith(".do")) {
			answer(ex, path);
		} else if (method.equals("GET") && path.equals("/client/job/getJobNames.do")) {
			page(ex, "job.html");
		} else if (method.equals("GET") && path.equals("/back/page/createPage.do")) {
			String query = ex.getRequestURI().getQuery();
			page(ex, "createPage-" + (query == null ? "" : query.replaceFirst("^id=", "")) + ".html");
		} else if (method.equals("GET") && path.startsWith("/wenan/") && path.endsWith(".html")) {
			page(ex, path.substring("/wenan/".length()));
		} else if (method.equals("GET")) {
			File f = store.picFile(path);
			if (f.isFile()) {
				send(ex, 200, contentType(path), Files.readAllBytes(f.toPath()));
			} else {
				notFound(ex, path);
			}
		} else {
			notFound(ex, path);
		}
	}

	private void answer(HttpExchange ex, String path) throws IOException, JSONException {
		String json = form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)).get("json");
		Route r = routes.get(path);
		JSONObject ans;
		if (r == null) {
			System.out.println("[server] unknown endpoint " + path);
			ans = store.err(9999, "未知接口：" + path);
		} else {
			try {
				// getSixPet.do、getWebCate.do 的 json 是纯文本 "number"，不是 JSON：当作空请求
				JSONObject req = json == null || !json.startsWith("{") ? new JSONObject() : new JSONObject(json);
				synchronized (store) {
					ans = r.handle(req, store);
				}
			} catch (Exception e) {
				System.out.println("[server] " + path + " failed: " + e);
				ans = store.err(9999, "数据错误：" + e.getMessage());
			}
		}
		if (!ans.has("code")) {
			ans.put("code", 0);
		}
		if (!ans.has("codeMsg")) {
			ans.put("codeMsg", "");
		}
		System.out.println("[server] POST " + path + " " + shorten(json) + " -> " + ans.getInt("code")
				+ (ans.getInt("code") == 0 ? "" : " " + ans.getString("codeMsg")));
		send(ex, 200, "application/json; charset=UTF-8", ans.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void page(HttpExchange ex, String name) throws IOException {
		File f = new File(pages, name);
		if (!name.contains("/") && f.isFile()) {
			send(ex, 200, "text/html; charset=UTF-8", Files.readAllBytes(f.toPath()));
		} else {
			notFound(ex, "/wenan/" + name);
		}
	}

	private void notFound(HttpExchange ex, String path) throws IOException {
		System.out.println("[server] 404 " + ex.getRequestMethod() + " " + path);
		send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	/** application/x-www-form-urlencoded 的各字段 */
	private static Map<String, String> form(String body) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return fields;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static String contentType(String path) {
		String p = path.toLowerCase();
		if (p.endsWith(".png")) {
			return "image/png";
		} else if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
			return "image/jpeg";
		} else if (p.endsWith(".gif")) {
			return "image/gif";
		}
		return "application/octet-stream";
	}

	/** 日志里不打整段图片 */
	private static String shorten(String s) {
		if (s == null) {
			return "";
		}
		return s.length() > 300 ? s.substring(0, 300) + "…" : s;
	}

	private static void deleteAll(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteAll(c);
			}
		}
		f.delete();
	}
}
