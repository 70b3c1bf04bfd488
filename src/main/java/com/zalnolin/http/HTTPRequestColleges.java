/*
 * Fetches the list of colleges with a GET and turns each entry of the reply's colleges array into
 * a College object.
 */
package com.zalnolin.http;

import android.content.Context;

import com.zalnolin.model.College;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HTTPRequestColleges extends HTTPBase {

	public static final String URL_RESOURCE = "/colleges/list";

	public HTTPRequestColleges(Context context) throws IOException {
		super(URL_RESOURCE, HTTP_METHOD.GET);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Content-Type", CONTENT_TYPES.TEXT.toString());
		setRequestHeaders(params);
	}

	/**
	 * Every entry must carry id, name, address, short_name and members with matching types, or a
	 * JSONException ends the whole parse. An empty array gives an empty list.
	 */
	public ArrayList<College> getColleges() throws IOException, JSONException {
		ArrayList<College> colleges = new ArrayList<College>();
		JSONObject body = getResponseBodyAsJson();
		JSONArray array = body.getJSONArray("colleges");
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			College colg = new College(o.getInt("id"), o.getString("name"),
					o.getString("address"), o.getString("short_name"),
					o.getInt("members"));
			colleges.add(colg);
		}
		return colleges;
	}

}
