/*
 * Reports a post for abuse with a numeric reason code on a background thread, behind a progress
 * dialog.
 */
package com.zalnolin.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zalnolin.http.HTTPReportAbuse;

import java.io.IOException;

public class ReportAbuseAsyncTask extends AsyncTask<Void, Void, Boolean> {
	/**
	 * Reason code passed unchanged to the report request.
	 */
	private int reason;
	private Activity activity;
	private ProgressDialog progressDialog;
	private String post_id;

	public ReportAbuseAsyncTask(Activity activity, int reason, String post_id) {
		super();
		this.activity = activity;
		this.post_id = post_id;
		this.reason = reason;
	}

	/** Before starting background thread Show Progress Dialog * */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = ProgressDialog.show(activity, "Please wait ...",
				"Reporting abuse to admin", true, false);

	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		Boolean b;
		try {
			// The activity serves as the request's context as well as the dialog and toast
			// context.
			HTTPReportAbuse req = new HTTPReportAbuse(activity);
			req.reportAbuse(post_id, reason);
			// Success means only that reportAbuse returned without throwing IOException, since its
			// return value is not used here.
			b = true;
		} catch (IOException e) {
			e.printStackTrace();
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
		// Success shows nothing, and only a failed request shows the retry toast.
		if (!result) {
			Toast.makeText(activity, "Please try again.", Toast.LENGTH_SHORT).show();
		}
	}
}
