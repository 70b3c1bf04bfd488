/*
 * Wraps a single HttpURLConnection that subclasses drive through a fixed sequence: a constructor
 * or initialize opens the connection to the base URL plus a resource path and sets the method,
 * then headers are set, an optional body is written, the status is checked and the response is
 * read. The base URL comes from the backend.url system property, with a default. Reading the body,
 * whether kept or discarded, closes the reader and disconnects, so each connection serves one
 * request.
 */
package com.zalnolin.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for all the HTTP services
 * 
 * 
 */
public class HTTPBase {

	/**
	 * Shared by every method below, and left null by the no-argument constructor until initialize
	 * runs.
	 */
	private HttpURLConnection conn;
	private static final String URL_BASE = System.getProperty("backend.url", "http://backend.example");

	public static final int SUCCESS = 200;
	public static final int RESOURCE_CREATED = 201;
	public static final int REQUEST_ACCEPTED = 202;

	private static final String GRAPH_URL = System.getProperty("graph.url", "https://graph.facebook.com") + "/me?access_token=";

	public enum CONTENT_TYPES {
		JSON("application/json"), TEXT("application/text"), URL_ENCODED(
				"application/x-www-form-urlencoded");

		private final String name;

		private CONTENT_TYPES(String name) {
			this.name = name;
		}

		public boolean equalsName(String otherName) {
			return (otherName == null) ? false : name.equals(otherName);
		}

		@Override
		public String toString() {
			return this.name;
		}
	}

	public HTTPBase() {
	}

	public HTTPBase(String access_token) throws IOException {
		// Facebook Graph request for the given access token
		URL url = new URL(GRAPH_URL + access_token);
		conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod(HTTP_METHOD.GET.toString());
	}

	
	public enum HTTP_METHOD {
		GET, POST, DELETE
	}

	public HTTPBase(String url_resource, HTTP_METHOD requestType)
			throws IOException {
		URL url = new URL(URL_BASE + url_resource);
		conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod(requestType.toString());

		if (requestType == HTTP_METHOD.POST) {
			conn.setDoOutput(true);
		}
	}

	/**
	 * Replaces conn with a new connection, so one object can issue a fresh request on each call.
	 */
	public void initialize(String url_resource, HTTP_METHOD requestType)
			throws IOException {
		URL url = new URL(URL_BASE + url_resource);
		conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod(requestType.toString());

		if (requestType == HTTP_METHOD.POST) {
			conn.setDoOutput(true);
		}
	}

	/**
	 * Must run before sendRequestBody or any status read, because HttpURLConnection refuses new
	 * request properties once it has connected.
	 */
	public void setRequestHeaders(Map<String, String> params) {
		Iterator<Map.Entry<String, String>> itr = params.entrySet().iterator();
		while (itr.hasNext()) {
			Map.Entry<String, String> entry = itr.next();
			conn.setRequestProperty(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Opening the output stream connects. The body is encoded with the platform default charset,
	 * and the stream is closed after writing.
	 */
	public void sendRequestBody(String body) throws IOException {
		OutputStream os = conn.getOutputStream();
		os.write(body.getBytes());
		os.flush();
		os.close();
	}

	public int getResponseCode() throws IOException {
		return conn.getResponseCode();
	}

	public String getSessionId() throws IOException {
		String id = null;
		if (isSuccess()) {
			List<String> cookies = conn.getHeaderFields().get("Set-Cookie");
			// Takes the first Set-Cookie header and keeps the text between its first two double
			// quotes, e.g. sid="abc"; Path=/ yields abc. A non-success status returns null.
			id = cookies.get(0).split("\"")[1];
		}
		return id;
	}

	/**
	 * Only 200, 201 and 202 count as success. Reading the code sends the request if it has not
	 * gone yet.
	 */
	public boolean isSuccess() throws IOException {
		int response = conn.getResponseCode();
		return (response == SUCCESS || response == RESOURCE_CREATED || response == REQUEST_ACCEPTED);
	}

	/**
	 * On failure the connection is dropped and null is returned, so callers must check for null.
	 */
	protected InputStream getInputStream() throws IOException {
		if (isSuccess()) {
			return conn.getInputStream();
		} else {
			conn.disconnect();
			return null;
		}
	}

	/**
	 * Drains the body line by line into a no-op printer, then closes and disconnects.
	 */
	public void ignoreBody() throws IOException {
		BufferedReader bufReader = new BufferedReader(new InputStreamReader(
				conn.getInputStream()));
		String read;
		try {
			while ((read = bufReader.readLine()) != null) {
				println(read);
			}
		} finally {
			bufReader.close();
			conn.disconnect();
		}
	}

	private void println(Object x) {
	}

	/**
	 * Joins lines with their line breaks removed, so a body of {, "a":1 and } on three lines comes
	 * back as {"a":1}.
	 */
	public String getResponseBody() throws IOException {
		if (conn.getInputStream() != null) {
			BufferedReader bufReader = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			String read;
			StringBuilder temp = new StringBuilder();
			try {
				while ((read = bufReader.readLine()) != null) {
					temp.append(read);
				}
			} finally {
				bufReader.close();
				conn.disconnect();
			}
			return temp.toString();
		}
		return null;
	}

	public JSONObject getResponseBodyAsJson() throws IOException, JSONException {
		return new JSONObject(getResponseBody());
	}

}
