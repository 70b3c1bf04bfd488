/*
 * Offers three fixed abuse reasons for a Post received in the launching Intent under "post".
 * Tapping a reason starts ReportAbuseAsyncTask with the list position and the post id, then shows
 * a full-screen thank-you dialog at once, without waiting for the task. The top back label sets
 * POST_NOT_MARKED_FOR_ABUSE. The dialog's back label sets POST_MARKED_FOR_ABUSE with the post id,
 * so the caller can tell the two outcomes apart. Taps on the dialog body and the hardware back key
 * open HomeActivity instead.
 */
package com.zalnolin.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.zalnolin.AppTypeFace;
import com.zalnolin.R;
import com.zalnolin.adapter.SelectCategoryAdapter;
import com.zalnolin.constants.AppConstants;
import com.zalnolin.model.Post;
import com.zalnolin.tasks.ReportAbuseAsyncTask;

public class ReportAbuse extends Activity {
	String values[];
	private AppTypeFace mTypeFace = new AppTypeFace(this);
	ListView selectReportAbuse;
	private Post post;
	private Dialog dialogThankYou;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_report_abuse);
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
		TextView tvTopName=(TextView)findViewById(R.id.textview_report_abuse);
		tvTopName.setTypeface(mTypeFace.getTypeFaceBebasBold());
		
		// The "post" extra is required: reportAbuse and goBackHomeActivity both call
		// post.getPost_id().
		if(getIntent()!=null)
			post = (Post)getIntent().getSerializableExtra("post");
		
		selectReportAbuse=(ListView)findViewById(R.id.listView_select_report_abuse);
		// The array order is the reason code: position 0 is wrong images, 1 wrong information, 2
		// wrong seller details, and that index goes to ReportAbuseAsyncTask.
		values = new String[] {"WRONG IMAGES", "WRONG INFORMATION","SELLER'S DETAILS ARE WRONG"};
		final SelectCategoryAdapter selectAdapter = new SelectCategoryAdapter(ReportAbuse.this, values, R.layout.lay_list_item_select_catogory);
		selectReportAbuse.setAdapter(selectAdapter);
		selectReportAbuse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// All three cases report, then open the dialog; with a three-item list no other
				// position can arrive.
				switch (position) {
				case 0:
					reportAbuse(position);
					openDialog();
					break;
				case 1:
					reportAbuse(position);
					openDialog();
					break;
				case 2:
					reportAbuse(position);
					openDialog();
					break;
				}
			}
		});
		
		findViewById(R.id.textview_back_report_abuse).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				goBack();
			}
		});

	}
	
	/**
	 * Builds a new dialog on each call and stores it in dialogThankYou, which the listeners below
	 * read when they fire.
	 */
	public void openDialog(){
		dialogThankYou=new Dialog(this,android.R.style.Theme_Light_NoTitleBar);
		dialogThankYou.setContentView(R.layout.lay_thankyou_on_reportabuse);
		TextView textviewTopName = (TextView) dialogThankYou.findViewById(R.id.textview_report_abuse);
		TextView view1 = (TextView) dialogThankYou.findViewById(R.id.textview_thankyou);
		TextView view2 = (TextView) dialogThankYou.findViewById(R.id.textview_thisadis);
		TextView textview_back_report_abuse = (TextView) dialogThankYou.findViewById(R.id.textview_back_report_abuse);
		
		textviewTopName.setTypeface(mTypeFace.getTypeFaceBebasBold());
		view1.setTypeface(mTypeFace.getTypeFaceRobotoBold());
		view2.setTypeface(mTypeFace.getTypeFaceRobotoRegular());
		
		textview_back_report_abuse.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialogThankYou.dismiss();
				goBackHomeActivity();
			}
		});
		// Tapping the dialog body opens HomeActivity directly, and unlike the back label it sets
		// no result for the caller.
		RelativeLayout linLay = (RelativeLayout)dialogThankYou.findViewById(R.id.ll_thankyou_reportbuse);
		linLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogThankYou.dismiss();
				startActivity(new Intent(ReportAbuse.this, HomeActivity.class));
				finish();
			}
		});
		
		
		dialogThankYou.show();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		startActivity(new Intent(ReportAbuse.this, HomeActivity.class));
		finish();
	}
	
	private void goBack(){
		// Sets only a result code, with no data Intent, for the caller.
		setResult(AppConstants.POST_NOT_MARKED_FOR_ABUSE);
		finish();
	}
	
	private void goBackHomeActivity(){
		Intent intent = new Intent();				
		// Returns just the post id under "post", not the Post object this screen received under
		// the same key.
		intent.putExtra("post", post.getPost_id());
		setResult(AppConstants.POST_MARKED_FOR_ABUSE, intent);
		finish();	
	}
	
	public void reportAbuse(int position) {
		new ReportAbuseAsyncTask(ReportAbuse.this, position, post.getPost_id()).execute();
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

}
