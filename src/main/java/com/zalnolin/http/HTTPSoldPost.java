/*
 * Marks a post as sold by posting its id as JSON with the saved cookie.
 */
package com.zalnolin.http;

import android.content.Context;

import com.zalnolin.apputils.Utils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HTTPSoldPost extends HTTPBase {

	public static final String URL_RESOURCE = "/post/sold";

	public HTTPSoldPost(Context context) throws IOException {
		super(URL_RESOURCE, HTTP_METHOD.POST);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Content-Type", CONTENT_TYPES.JSON.toString());
		params.put("Cookie", Utils.getCookie(context));
		setRequestHeaders(params);
	}

	/**
	 * The result is only whether the status is 200, 201 or 202. The reply body is not read here.
	 */
	public boolean markSold(String post_id) throws IOException, JSONException {
		JSONObject params = new JSONObject();
		params.put("post_id", post_id);
		sendRequestBody(params.toString());
		return isSuccess();
	}

}
