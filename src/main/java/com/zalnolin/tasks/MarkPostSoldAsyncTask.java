/*
 * Sends a request marking a post as sold in the background, behind a progress dialog. On success
 * it shows a toast, starts HomeActivity and finishes the current activity. Otherwise it shows a
 * failure toast and the user stays on this screen.
 */
package com.zalnolin.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zalnolin.activity.HomeActivity;
import com.zalnolin.http.HTTPSoldPost;
import com.zalnolin.model.Post;

public class MarkPostSoldAsyncTask extends AsyncTask<Void, Void, Boolean> {
	private Activity activity;
	private ProgressDialog progressDialog;
	private Post post;

	public MarkPostSoldAsyncTask(Activity activity, Post post) {
		super();
		this.activity = activity;
		this.post = post;
	}

	/** Before starting background thread Show Progress Dialog * */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = ProgressDialog.show(activity, "Please wait ...",
				"Updating post status", true, false);

	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		Boolean b;
		try {
			HTTPSoldPost req = new HTTPSoldPost(activity);
			// The request uses only the post id from the Post given to the constructor.
			b = req.markSold(post.getPost_id());
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception is reported as false instead of propagating.
			b = false;
		} 
		return b;
	}

	/**
	 * After completing background task Dismiss the progress dialog
	 * **/
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		try {
			progressDialog.dismiss();
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			progressDialog = null;
		}
		// The Boolean is unboxed here: true leads to the home screen, and false keeps the user on
		// the current screen.
		if (result) {
			Toast.makeText(activity, "Post deleted successfully", Toast.LENGTH_SHORT).show();
			activity.startActivity(new Intent(activity, HomeActivity.class));
			activity.finish();
		} else {
			Toast.makeText(activity, "Post could not be deleted", Toast.LENGTH_SHORT).show();
		}
	}
}
