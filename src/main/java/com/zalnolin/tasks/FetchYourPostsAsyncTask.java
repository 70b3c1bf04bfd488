/*
 * Fetches the current user's posts in the background while a progress dialog blocks the screen,
 * then hands a non-empty list to the adapter.
 */
package com.zalnolin.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zalnolin.adapter.YourListAdsAdapter;
import com.zalnolin.http.HTTPFetchYourPosts;
import com.zalnolin.model.Post;

import java.util.ArrayList;

public class FetchYourPostsAsyncTask extends
		AsyncTask<Void, Void, ArrayList<Post>> {
	private Context context;
	private YourListAdsAdapter adapter;
	private ProgressDialog progressDialog;

	public FetchYourPostsAsyncTask(Context context, YourListAdsAdapter adapter) {
		this.context = context;
		this.adapter = adapter;
	}

	/** Before starting background thread Show Progress Dialog * */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = ProgressDialog.show(context, "Please wait ...",
				"Fetching your posts", true, false);
	}

	@Override
	protected ArrayList<Post> doInBackground(Void... arg0) {
		ArrayList<Post> arrayList = null;

		try {
			HTTPFetchYourPosts req = new HTTPFetchYourPosts(context);
			arrayList = req.getPosts();
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception becomes null, which onPostExecute treats the same as an empty result.
			arrayList = null;
		}
		return arrayList;
	}

	/**
	 * After completing background task Dismiss the progress dialog
	 * **/
	protected void onPostExecute(ArrayList<Post> result) {
		super.onPostExecute(result);
		try {
			progressDialog.dismiss();
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Clearing the field in finally runs whether or not dismiss threw, so the dialog
			// reference is not kept.
			progressDialog = null;
		}
		// A null list from a failed request and an empty list both end in the same "no active ad
		// listing" toast and leave the adapter unchanged.
		if (result != null && result.size() > 0) {
			adapter.updatePostsData(result);
		}else{
			Toast.makeText(context, "Currently you have no active ad listing.", Toast.LENGTH_SHORT).show();
		}
	}
}
