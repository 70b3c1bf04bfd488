/*
 * Downloads the user's large profile picture, saves it as a JPEG in a folder under the public
 * Pictures directory, and uploads that file to the S3 profile area keyed by the user id. After the
 * upload, the saved file's path is stored in app preferences. There is no dialog or result
 * handler, and the returned Boolean says whether the IO steps finished without an IOException.
 */
package com.zalnolin.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;

import com.zalnolin.prefs.AppPrefrences;
import com.zalnolin.s3.S3Base;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class UploadS3ProfileImageTask extends AsyncTask<Void, Void, Boolean> {
	private String access_token;
	private String userId;
	private AppPrefrences mPrefs;
	
	public UploadS3ProfileImageTask(String access_token, String userId, Context context) throws MalformedURLException {
		super();
		this.access_token = access_token;
		this.userId = userId;
		mPrefs = AppPrefrences.getInstance(context);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		File temp = null;
		File tempFile = null;
		try {
			temp = new File(
					Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					"/Second/");
			if (temp.exists()) {
				temp.delete();
			}
			temp.mkdir();
			// The base URL comes from the graph.url system property, with the default shown as
			// fallback, and the access token selects the user.
			URL img_url = new URL(System.getProperty("graph.url", "https://graph.facebook.com") + "/me/picture?access_token="+access_token+"&type=large");
		    InputStream is = img_url.openConnection().getInputStream();
		    Bitmap bitmap = BitmapFactory.decodeStream(is);
		    is.close();
		    tempFile = new File(temp, "profilePic.jpg");
			FileOutputStream fos = new FileOutputStream(tempFile);
			try {
				// Quality 100 is the highest JPEG setting, and the finally closes the stream even
				// if compress or flush throws.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			} finally {
				fos.close();
			}
			S3Base base = new S3Base();
			base.uploadFile(S3Base.BASE_DIR.profile, this.userId, tempFile);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		if(tempFile.exists()){
			mPrefs.setProfilePicUrl(tempFile.getAbsolutePath());
		}
		if(temp != null && temp.exists())
			temp.delete();
		return true;
	}
}
