/*
 * Shows the college picked on the previous screen and, when the user confirms, registers their
 * account with it. onCreate reads the college from the launching intent's extras into public
 * fields. The confirm button runs CreateAccount: its background step stores the college in
 * preferences and sends the sign-up request, and its result step either moves to HomeActivity as
 * logged in or shows an error toast. Back returns to SelectCollege.
 */
package com.zalnolin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.zalnolin.AppTypeFace;
import com.zalnolin.R;
import com.zalnolin.http.HTTPCreateAccount;
import com.zalnolin.prefs.AppPrefrences;

import java.io.IOException;

public class ConfirmCollege extends Activity{
	TextView tvBack,tvConfirm,tvTopName,tvCollegeName,tvCollegeAdress;
	private AppTypeFace mTypeFace = new AppTypeFace(this);
	public String name,address;
	public int id,members;
	public String short_name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_confirm_college_company);
		tvTopName = (TextView) findViewById(R.id.textview_confirm_college);
		tvTopName.setTypeface(mTypeFace.getTypeFaceBebasBold());
		// name, address and short_name are stored upper-cased; members defaults to 0 when the
		// extra is absent.
		Bundle bundle=getIntent().getExtras();
		name=bundle.getString("name").toUpperCase();
		address=bundle.getString("address").toUpperCase();
		id=bundle.getInt("id");
		members=bundle.getInt("members", 0);
		short_name = bundle.getString("short_name").toUpperCase();
		tvCollegeName = (TextView) findViewById(R.id.textview_confirm_college_company);
		tvCollegeAdress = (TextView) findViewById(R.id.textview_confirm_college_company_area);
		tvCollegeName.setTypeface(mTypeFace.getTypeFaceRobotoBold());
		tvCollegeAdress.setTypeface(mTypeFace.getTypeFaceRobotoRegular());
		tvCollegeName.setText(name);
		tvCollegeAdress.setText(address);
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvConfirm = (TextView) findViewById(R.id.textview_confirm);
		tvBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			new CreateAccount().execute();
			}
		});
	}
	/**
	 * Replaces the default back handling without calling super: it reopens SelectCollege and
	 * finishes this screen.
	 */
	@Override
	public void onBackPressed() {
		startActivity(new Intent(this,SelectCollege.class));
		finish();
	}
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	/**
	 * Returns true when the request completes without an IOException, whether or not a cookie came
	 * back.
	 */
	public class CreateAccount extends AsyncTask<Void, Void, Boolean>{
		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean val = false;
			AppPrefrences mPrefs = AppPrefrences.getInstance(ConfirmCollege.this);
			// The college data is saved before the request, so it stays in preferences even when
			// the request fails.
			mPrefs.setUserCollegeData(id,name, address,short_name);
			String uid=mPrefs.getUserId();
			String sex=mPrefs.getSex();
			String regId=mPrefs.getRegistrationId();
			String email=mPrefs.getEmailId();
			try {
				HTTPCreateAccount req = new HTTPCreateAccount();
				String cookie = null;
				// Sex is matched by its first letter without regard to case: anything starting
				// with m or M counts as male, and everything else as female.
				if(sex.toLowerCase().startsWith("m")){
				 cookie = req.createAccount(uid,id, HTTPCreateAccount.SEX.MALE,regId,email);
				}else{
					 cookie = req.createAccount(uid,id, HTTPCreateAccount.SEX.FEMALE,regId,email);
				}
				if ( cookie != null ) {
					AppPrefrences prefs = AppPrefrences
							.getInstance(ConfirmCollege.this);
					prefs.setCookie(cookie);
				}
				val = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return val;
		}


		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if ( result ){
				// The login state is set before navigating. NEW_TASK|CLEAR_TOP clears any
				// activities above an existing HomeActivity.
				AppPrefrences.getInstance(ConfirmCollege.this).setLoginState(AppPrefrences.server_login);
				Intent i = new Intent(ConfirmCollege.this,HomeActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}
			else{
				Toast.makeText(ConfirmCollege.this, "Server connection could not be established. Please try after some time.", Toast.LENGTH_LONG).show();
			}
		}		
	}
}
