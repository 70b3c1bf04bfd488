/*
 * Creates or updates an ad post in the background, then uploads each chosen image to S3 under a
 * key built from the post id and a running image number. onPreExecute shows a blocking dialog,
 * doInBackground does the request and uploads, and onPostExecute dismisses the dialog and opens
 * the success screen or shows a retry toast. A null result is the only failure signal.
 */
package com.zalnolin.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zalnolin.activity.PostSuccessful;
import com.zalnolin.http.HTTPUpsertPost;
import com.zalnolin.model.Post;
import com.zalnolin.s3.S3Base;

import java.util.ArrayList;
import java.util.Map;

public class CreatePostAsyncTask extends AsyncTask<Void, Void, String> {
	private Map<String, Object> values;
	private Activity mActivity;
	private ProgressDialog progressDialog;
	private ArrayList<String> imagesToUpload;
	/**
	 * Number of images the post already has, used to pick the first number for new images when
	 * updating.
	 */
	private int urlSize = 0;

	public CreatePostAsyncTask(Map<String, Object> values, Activity mActivity, ArrayList<String> imagesToUpload, int size) {
		this.values = values;
		this.mActivity = mActivity;
		this.imagesToUpload = imagesToUpload;
		this.urlSize = size;
	}

	/** Before starting background thread Show Progress Dialog * */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = ProgressDialog
				.show(mActivity, "Please wait ...",
						"Uploading your ad post", true, false);

	}

	@Override
	protected String doInBackground(Void... params) {
		String s = null;
		try{
			HTTPUpsertPost req = new HTTPUpsertPost(mActivity);
			s = req.sendPostBody(values);

			int id = 1;
			// A short response means an existing post was updated; continue numbering its images
			if(s.length() < 3){
				s = (String) values.get("post_id");
				// New images follow the existing ones: with urlSize 5 and two images to upload, id
				// is 5+1-2 = 4, giving keys numbered 4 and 5.
				id = (urlSize+1 - imagesToUpload.size());
			}
			if(s != null){
				S3Base base = new S3Base();
				for(String filePath : imagesToUpload){
					String s3Key = Post.makeImageUrl(s, id);
					base.uploadFile(S3Base.BASE_DIR.ads, s3Key, filePath);
					id++;
				}
			}
		}catch(Exception e1){
			// Any failure, including one partway through the uploads, turns the result into null
			// so the UI shows the retry toast.
			e1.printStackTrace();
			s = null;
		}
		return s;
	}

	/**
	 * After completing background task Dismiss the progress dialog
	 * **/
	protected void onPostExecute(String result) {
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
		if(result != null){
			mActivity.startActivity(new Intent(mActivity, PostSuccessful.class));
			mActivity.finish();
		}else{
			Toast.makeText(mActivity, "Please retry, or contact support", Toast.LENGTH_LONG).show();
		}
	}
}
