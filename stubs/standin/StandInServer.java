/*
 * Stand-in for the game's servers (the SDK's account and pay server, the CSDK report server and
 * the plugin framework's login and order server): one small HTTP server on 127.0.0.1 with plain
 * in-memory logic. start() points the JVM's HTTP proxy at it, so requests for the hosts that the
 * code names arrive here with their absolute URI and are answered by path.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class StandInServer {
	/** Answers one request: the body to send with code 200, or null for 404. */
	public interface Route {
		String answer(String host, String path, String body) throws Exception;
	}

	/** Hosts (as in the URL, with port) that answer 503, as a host that is down would. */
	public static final Set<String> DOWN = new CopyOnWriteArraySet<String>();

	/** While true, answers wait: the start holds them until the script runs, as a slow network would. */
	public static volatile boolean held;

	private static final Map<String, Route> ROUTES = new LinkedHashMap<String, Route>();
	private static HttpServer server;

	static {
		ROUTES.put("/sdk/user/", new AccountServer());
		ROUTES.put("/sdk/pay/", new PayServer());
		ROUTES.put("/index.php/csdk_plugin/", new CsdkServer());
		ROUTES.put("/a8ad/", new CsdkServer());
		ROUTES.put("/framework/", new FrameworkServer());
	}

	public static synchronized int start() throws Exception {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", StandInServer::handle);
			server.start();
		}
		int port = server.getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		// https requests end at the proxy's refused CONNECT, so they fail here as an unreachable host would
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(port));
		return port;
	}

	private static void handle(HttpExchange ex) {
		try {
			while (held) {
				Thread.sleep(10);
			}
			URI uri = ex.getRequestURI();
			String host = uri.getAuthority() != null ? uri.getAuthority() : ex.getRequestHeaders().getFirst("Host");
			String path = uri.getPath() == null ? "" : uri.getPath();
			String body = read(ex.getRequestBody());
			String answer = null;
			int code = 404;
			if (DOWN.contains(host)) {
				code = 503;
			} else {
				for (Map.Entry<String, Route> route : ROUTES.entrySet()) {
					if (path.startsWith(route.getKey())) {
						answer = route.getValue().answer(host, path, body);
						break;
					}
				}
				code = answer == null ? 404 : 200;
			}
			System.out.println("server " + code + " " + ex.getRequestMethod() + " " + host + path + " " + body);
			byte[] out = (answer == null ? "" : answer).getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
			if (out.length > 0) {
				OutputStream os = ex.getResponseBody();
				os.write(out);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toString("UTF-8");
	}
}
