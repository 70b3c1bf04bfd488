/*
 * Shows the splash layout while product listings download, then routes by stored login state:
 * un_auth to LoginActivity, fb_login to SelectCollege, and any other state to HomeActivity. The
 * download starts in onCreate. On success, launch is delayed so the splash stays up for at least
 * SPLASHTIME ms from startTime; on failure only a toast appears and the splash stays.
 */
package com.zalnolin.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalnolin.R;
import com.zalnolin.http.HTTPGetProductListing;
import com.zalnolin.persistance.DBAdapter;
import com.zalnolin.prefs.AppPrefrences;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SplashScreen extends Activity {

	/**
	 * Minimum time the splash stays visible, in milliseconds, measured from startTime.
	 */
	private static final int SPLASHTIME = 2000;

	ImageView splashImage;

	long startTime;
	private Handler mHandler;
	private AsyncTask<Void, Void, Boolean> downloadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DBAdapter.init(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lay_splashscreen);
		startTime = System.currentTimeMillis();
		// Executed before mHandler is assigned; onPostExecute runs later on the main thread, after
		// onCreate has returned, so mHandler is set by then.
		downloadTask = new DownloadProductListingAsyncTask().execute();
		mHandler = new Handler();
		try {
			PackageInfo info;
			info = getPackageManager().getPackageInfo(
					"com.second", PackageManager.GET_SIGNATURES);

			// Computes the signing key hash; the result is not used
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				new String(Base64.encode(md.digest(), 0));
			}
		} catch (PackageManager.NameNotFoundException  e) {
		} catch (NoSuchAlgorithmException e) {
		} catch (Exception e){
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the splash drops the pending launch; the listing still loads.
		downloadTask.cancel(false);
		mHandler.removeCallbacksAndMessages(null);
	}

	private void launch(){
		AppPrefrences mPrefs = AppPrefrences.getInstance(this);
		// Every branch finishes the splash, so it never stays on the back stack beneath the next
		// screen.
		switch (mPrefs.getLoginState()) {
		case AppPrefrences.un_auth:
			startActivity(new Intent(SplashScreen.this, LoginActivity.class));
			finish();
			break;
		case AppPrefrences.fb_login:
			startActivity(new Intent(SplashScreen.this, SelectCollege.class));
			finish();
			break;
		default:
			startActivity(new Intent(SplashScreen.this, HomeActivity.class));
			finish();
			break;
		}
	}
	class DownloadProductListingAsyncTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... arg) {
			// b stays false when parseData throws IOException, which leads to the connection-error
			// toast instead of a launch.
			Boolean b=false;
			try {
				HTTPGetProductListing req = new HTTPGetProductListing();
				b = req.parseData();
			} catch(IOException e) {
				e.printStackTrace();
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result) {
				// Example: if the download ends 500 ms after startTime, timeLeft is 2000 - 500 =
				// 1500 and launch runs 1.5 s later; a download of 2000 ms or more launches at
				// once.
				long timeLeft = SPLASHTIME - (System.currentTimeMillis() - startTime);
				if (timeLeft > 0) {
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							launch();
						}
					}, timeLeft);
				} 
				else
					launch();
			}
			else
				Toast.makeText(SplashScreen.this, "Connection error. Try again after some time", Toast.LENGTH_SHORT).show();
		}

	}

}
