/*
 * Lets the user submit a new college or company name and location to the server, then returns to
 * the college picker. onCreate styles the labels and wires the Back and Register labels. Register
 * lower-cases both fields, rejects the input if either is empty, and otherwise runs
 * RegisterCollege off the main thread. A successful request, the Back label and the back key all
 * go through goToSelectCollgActivity, which starts SelectCollege and finishes this screen.
 */
package com.zalnolin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.zalnolin.AppTypeFace;
import com.zalnolin.R;
import com.zalnolin.http.HTTPRegisterCollege;

public class RegisterNewCollege extends Activity {
	
	/**
	 * Built during field initialisation, before onCreate; its typeface getters are only called
	 * later from typeFace(), after setContentView.
	 */
	private AppTypeFace mTypeFace = new AppTypeFace(this);
	
	TextView tvTopName,tvEnterCollege,tvEnterLocation,tvExampleCollege,tvExampleLocation,
	tvRegister,tvBack;

	EditText editCollegeCompanyName,editCollegeCompanyLocation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_register_college_company);
		
		// Must come after setContentView, because typeFace() looks its labels up in the inflated
		// layout and would get null views before that.
		typeFace();
		
		editCollegeCompanyName=(EditText)findViewById(R.id.edittext_enter_collegecompany_name);
		editCollegeCompanyLocation=(EditText)findViewById(R.id.edittext_enter_collegecompany_location);
		
		tvBack=(TextView)findViewById(R.id.textview_back_register);
		tvBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goToSelectCollgActivity();
			}
		});

		tvRegister=(TextView)findViewById(R.id.textview_register);
		tvRegister.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both values are lower-cased before the check and the request, so "ABC" and "abc"
				// are sent the same way; whitespace-only input has non-zero length and passes the
				// isEmpty check.
				String name=editCollegeCompanyName.getText().toString().toLowerCase();
				String address=editCollegeCompanyLocation.getText().toString().toLowerCase();
				if(TextUtils.isEmpty(name)||TextUtils.isEmpty(address))
					Toast.makeText(RegisterNewCollege.this, "Please Enter College/Company Name Or Location",Toast.LENGTH_LONG).show();
				else{
					// A fresh task is created on every tap because an AsyncTask instance can be
					// executed only once; each tap starts another request.
					new RegisterCollege(name, address).execute();
				}
			}
		});
	}
	
	
	public void typeFace(){
		
		tvTopName=(TextView)findViewById(R.id.textview_register_college);
		tvEnterCollege=(TextView)findViewById(R.id.textview_enter_college);
		tvExampleCollege=(TextView)findViewById(R.id.textview_example_college);
		tvEnterLocation=(TextView)findViewById(R.id.textview_enter_college_location);
		tvExampleLocation=(TextView)findViewById(R.id.textview_example_location);
		
		tvTopName.setTypeface(mTypeFace.getTypeFaceBebasBold());
		tvEnterCollege.setTypeface(mTypeFace.getTypeFaceRobotoBold());
		tvExampleCollege.setTypeface(mTypeFace.getTypeFaceRobotoRegular());
		tvEnterLocation.setTypeface(mTypeFace.getTypeFaceRobotoBold());
		tvExampleLocation.setTypeface(mTypeFace.getTypeFaceRobotoRegular());
		
	}
	
	@Override
	public void onBackPressed() {
		goToSelectCollgActivity();
	}
	
	
	/**
	 * Shared exit for the Back label, the back key and a successful registration; finishing
	 * removes this screen, so going back from SelectCollege does not return here.
	 */
	public void goToSelectCollgActivity(){
		startActivity(new Intent(RegisterNewCollege.this, SelectCollege.class));
		finish();
	}
	
	/**
	 * Runs the registration request in the background and reports a Boolean; any exception is
	 * logged and leaves the result false, so the user sees the failure toast.
	 */
	public class RegisterCollege extends AsyncTask<Void, Void, Boolean> {
		
		private String name;
		private String address;
		
		
		public RegisterCollege(String name, String address) {
			this.name = name;
			this.address = address;
		}

		
		@Override
		protected Boolean doInBackground(Void... arg) {
			Boolean b=false;
			try {
				HTTPRegisterCollege req = new HTTPRegisterCollege();
				b = req.register(name, address);
			} catch(Exception e) {
				e.printStackTrace();
			}
			return b;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// result starts as false in doInBackground and is only replaced by the request's
			// return value, so the failure toast covers every thrown exception.
			if(result)
				goToSelectCollgActivity();
			else
				Toast.makeText(RegisterNewCollege.this, "College registeration request cannot be completed.",Toast.LENGTH_LONG).show();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Opens the Flurry analytics session when the screen starts; it is closed in onStop, so
		// the two calls must stay paired.
		FlurryAgent.onStartSession(this);
	}



	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

}
