/*
 * Reports a post for abuse by posting its id and a numeric reason as JSON, sending the saved
 * cookie with the request.
 */
package com.zalnolin.http;

import android.content.Context;

import com.zalnolin.apputils.Utils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public class HTTPReportAbuse extends HTTPBase {

	public static final String URL_RESOURCE = "/post/report_abuse";

	public HTTPReportAbuse(Context context) throws IOException {
		super(URL_RESOURCE, HTTP_METHOD.POST);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Cookie", Utils.getCookie(context));
		params.put("Content-Type", CONTENT_TYPES.JSON.toString());
		setRequestHeaders(params);
	}

	public boolean reportAbuse(String post_id, Integer reason) throws IOException {
		HashMap<String, Object> values = new HashMap<String, Object>();
		values.put("post_id", post_id);
		values.put("reason", reason);
		// The map becomes a JSON object such as {"post_id":"42","reason":1}. Key order is not
		// fixed, since it comes from a HashMap.
		String json = new JSONObject(values).toString();
		sendRequestBody(json);
		// The status is read before ignoreBody closes the connection.
		boolean success = isSuccess();
		ignoreBody();
		return success;
	}

}
