/*
 * A small working replacement of the NoHttp library (com.yolanda.nohttp), written from its callers here:
 * Request, one HTTP request over HttpURLConnection (url.openConnection(), so the JVM proxy settings apply).
 * The body string is sent as it is (POST only), as application/json unless a Content-Type header was set.
 */
package com.yolanda.nohttp;

import com.yolanda.nohttp.error.ClientError;
import com.yolanda.nohttp.error.NetworkError;
import com.yolanda.nohttp.error.ServerError;
import com.yolanda.nohttp.error.TimeoutError;
import com.yolanda.nohttp.error.URLError;
import com.yolanda.nohttp.error.UnKnownHostError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request<T> {
	final String url;
	private final RequestMethod method;
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private int connectTimeout = 10000;
	private int readTimeout = 10000;
	private String body;
	Object cancelSign;
	private volatile boolean canceled;

	Request(String url, RequestMethod method) {
		this.url = url;
		this.method = method;
	}

	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	public void setConnectTimeout(int millis) {
		connectTimeout = millis;
	}

	public void setReadTimeout(int millis) {
		readTimeout = millis;
	}

	public void setRequestBody(String body) {
		this.body = body;
	}

	public void setCancelSign(Object sign) {
		cancelSign = sign;
	}

	/** A cancelled request delivers no more callbacks. */
	public void cancel(boolean cancel) {
		canceled = cancel;
	}

	public boolean isCanceled() {
		return canceled;
	}

	/** Runs the request on the calling thread; a 2xx/3xx answer is a Response, a 4xx/5xx answer or none an error. */
	@SuppressWarnings("unchecked")
	Response<T> execute() throws Exception {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			conn.setRequestMethod(method.name());
			boolean send = body != null && method == RequestMethod.POST;
			if (send)
				conn.setRequestProperty("Content-Type", "application/json");
			for (Map.Entry<String, String> header : headers.entrySet())
				conn.setRequestProperty(header.getKey(), header.getValue());
			if (send) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			String text = read(code >= 400 ? conn.getErrorStream() : conn.getInputStream());
			Logger.d(method + " " + url + " " + body + " -> " + code + " " + text);
			if (code >= 500)
				throw new ServerError("HTTP " + code + " " + text, null);
			if (code >= 400)
				throw new ClientError("HTTP " + code + " " + text, null);
			// The body text is returned as T without conversion; NoHttp's request types parse the
			// body into their own result type.
			return new Response<T>(code, (T) text);
		} catch (ServerError | ClientError e) {
			throw e;
		} catch (Exception e) {
			Logger.d(method + " " + url + " failed: " + e);
			throw error(e);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private static Exception error(Exception e) {
		if (e instanceof MalformedURLException)
			return new URLError(e.getMessage(), e);
		if (e instanceof UnknownHostException)
			return new UnKnownHostError(e.getMessage(), e);
		if (e instanceof SocketTimeoutException)
			return new TimeoutError(e.getMessage(), e);
		if (e instanceof IOException)
			return new NetworkError(e.getMessage(), e);
		return e;
	}

	private static String read(InputStream in) throws IOException {
		if (in == null)
			return "";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; )
			out.write(buf, 0, n);
		in.close();
		return out.toString("UTF-8");
	}
}
