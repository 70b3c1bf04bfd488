/*
 * Loads a page of posts, optionally limited to one category, by posting a JSON filter with the
 * saved cookie, then parses posts and adverts from the reply.
 */
package com.zalnolin.http;

import android.content.Context;

import com.zalnolin.apputils.Utils;
import com.zalnolin.model.Post;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpFetchAllPosts extends HTTPBase {

	public static final String URL_RESOURCE = "/post/filter";

	public HttpFetchAllPosts(Context context) throws IOException {
		super(URL_RESOURCE, HTTP_METHOD.POST);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Cookie", Utils.getCookie(context));
		params.put("Content-Type", CONTENT_TYPES.JSON.toString());
		setRequestHeaders(params);
	}

	public ArrayList<Post> getPosts(Integer category, Integer page) throws IOException, JSONException {
		HashMap<String, Integer> values = new HashMap<String, Integer>();
		values.put("page", page);
		// A null category is left out of the body, e.g. page 2 with category 3 sends
		// {"page":2,"category":3}, while page 2 alone sends {"page":2}.
		if (category != null) {
			values.put("category", category);
		}
		String body = new JSONObject(values).toString();
		sendRequestBody(body);
		if (isSuccess()) {
			JSONObject responseBody = getResponseBodyAsJson();
			ArrayList<Post> posts = Utils.parseJsonPostsResponse(responseBody.getJSONArray("posts"));
			// The adverts array is handed the posts list already parsed, so both come from one
			// reply body.
			Utils.parseJsonAdvertsResponse(responseBody.getJSONArray("adverts"), posts);
			return posts;
		} else {
			return null;
		}
	}
}
