/*
 * Fetches the current user's posts with a GET that carries the saved cookie, and parses the posts
 * array of the JSON reply.
 */
package com.zalnolin.http;

import android.content.Context;

import com.zalnolin.apputils.Utils;
import com.zalnolin.model.Post;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class HTTPFetchYourPosts  extends HTTPBase {

	public static final String URL_RESOURCE = "/post/my";

	public HTTPFetchYourPosts(Context context) throws IOException {
		super(URL_RESOURCE, HTTP_METHOD.GET);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Cookie", Utils.getCookie(context));
		setRequestHeaders(params);
	}

	/**
	 * Returns null rather than an empty list when the status is not 200, 201 or 202.
	 */
	public ArrayList<Post> getPosts() throws IOException, JSONException {
		if (isSuccess()) {
			return Utils.parseJsonPostsResponse(getResponseBodyAsJson()
					.getJSONArray("posts"));
		} else {
			return null;
		}
	}
}
