/*
 * Creates or updates a post by sending its fields as JSON, choosing the endpoint from whether a
 * post id is present.
 */
package com.zalnolin.http;

import android.content.Context;

import com.zalnolin.apputils.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HTTPUpsertPost extends HTTPBase {

	public static final String URL_RESOURCE_CREATE = "/post/create";
	public static final String URL_RESOURCE_UPDATE = "/post/update";

	/**
	 * Kept until sendPostBody, since no connection exists when the constructor runs.
	 */
	private HashMap<String, String> headers = new HashMap<String, String>();

	public HTTPUpsertPost(Context context) throws IOException {
		headers.put("Content-Type", CONTENT_TYPES.JSON.toString());
		headers.put("Cookie", Utils.getCookie(context));
	}

	public String sendPostBody(Map<String, Object> values)
			throws JSONException, IOException {
		// A non-null post_id selects the update endpoint, and a missing or null one selects
		// create. initialize must come before setRequestHeaders because it replaces the
		// connection.
		if (values.get("post_id") != null) {
			initialize(URL_RESOURCE_UPDATE, HTTP_METHOD.POST);
		} else {
			initialize(URL_RESOURCE_CREATE, HTTP_METHOD.POST);
		}
		setRequestHeaders(headers);
		String json = new JSONObject(values).toString();
		sendRequestBody(json);
		return getResponseBody();
	}
}
