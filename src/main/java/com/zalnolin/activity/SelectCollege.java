/*
 * Lists colleges fetched from the server and lets the user pick one or go to register a new one.
 * onCreate attaches an empty CollegeAdapter, then FetchCollegeList loads the rows in the
 * background behind a progress dialog and passes them to the adapter. Picking a row sends that
 * college's fields to ConfirmCollege as extras, and "register here" opens RegisterNewCollege; both
 * exits finish this screen.
 */
package com.zalnolin.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.zalnolin.AppTypeFace;
import com.zalnolin.R;
import com.zalnolin.adapter.CollegeAdapter;
import com.zalnolin.http.HTTPRequestColleges;
import com.zalnolin.model.College;

import java.util.ArrayList;

public class SelectCollege extends Activity  {
	
	private ListView listView;
	private CollegeAdapter mAdapter;
	private AppTypeFace mTypeFace = new AppTypeFace(this);
	TextView tvTopName,tvRegisterHere;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_list_select_college_company);
		
		tvTopName=(TextView)findViewById(R.id.textview_select_college_company);
		tvTopName.setTypeface(mTypeFace.getTypeFaceBebasBold());
		
		listView=(ListView)findViewById(R.id.listview_college_company);
		// The adapter starts empty and is filled only by FetchCollegeList.onPostExecute through
		// setData.
		mAdapter = new CollegeAdapter(SelectCollege.this);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				College colg = mAdapter.getItem(position);
				// Each College field travels as its own extra, so ConfirmCollege has to read the
				// same five keys.
				Intent intent = new Intent(SelectCollege.this, ConfirmCollege.class);
				intent.putExtra("id", colg.id);
				intent.putExtra("name", colg.name);
				intent.putExtra("address", colg.address);
				intent.putExtra("members", colg.members);
				intent.putExtra("short_name", colg.short_name);
				startActivity(intent);
				finish();
			}
		});
		
		tvRegisterHere=(TextView)findViewById(R.id.textview_register_here);
		tvRegisterHere.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SelectCollege.this, RegisterNewCollege.class));
				finish();
			}
		});
		
		// Started last, so the adapter and listeners exist before the results arrive.
		new FetchCollegeList().execute();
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
	
	private class FetchCollegeList extends AsyncTask<Void, Void, Void> {
		
		private ProgressDialog progressDialog;
		/**
		 * Null marks a failed request; onPostExecute turns that into a toast and an empty list.
		 */
		private ArrayList<College> colleges;


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// indeterminate is true and cancelable is false, so the back key cannot dismiss the
			// dialog while loading.
			progressDialog = ProgressDialog.show(SelectCollege.this, "Please wait ...", "Loading Colleges.", true, false);	
			colleges = new ArrayList<College>();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				HTTPRequestColleges req = new HTTPRequestColleges(SelectCollege.this);
				colleges= req.getColleges();
			} catch(Exception e) {
				e.printStackTrace();
				// Any exception discards whatever was fetched, so no partial list is shown.
				colleges = null;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// dismiss can throw IllegalArgumentException when the dialog's window is no longer
				// attached; it is logged, and the adapter is still updated below.
				progressDialog.dismiss();
			} catch(IllegalArgumentException ex) {
				ex.printStackTrace();
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			finally {
				progressDialog = null;
			}
			// A failed request shows a toast and no rows rather than stale ones.
			if (colleges == null) {
				Toast.makeText(SelectCollege.this, "Server connection could not be established. Please try after some time.", Toast.LENGTH_LONG).show();
				colleges = new ArrayList<College>();
			}
			mAdapter.setData(colleges);
		}
	}
}
