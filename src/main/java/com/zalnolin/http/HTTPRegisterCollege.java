/*
 * Registers a college by posting its name and address as JSON and reports whether the server
 * accepted it.
 */
package com.zalnolin.http;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HTTPRegisterCollege extends HTTPBase {

	public static final String URL_RESOURCE = "/college/add";

	public HTTPRegisterCollege() throws IOException {
		super(URL_RESOURCE, HTTP_METHOD.POST);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Content-Type", CONTENT_TYPES.JSON.toString());
		setRequestHeaders(params);
	}

	public boolean register(String college_name, String college_address)
			throws JSONException, IOException {
		JSONObject params = new JSONObject();
		params.put("name", college_name);
		params.put("address", college_address);
		sendRequestBody(params.toString());
		// The status is captured before ignoreBody drains the reply and disconnects.
		boolean success = (isSuccess());
		ignoreBody();
		return success;
	}

}
