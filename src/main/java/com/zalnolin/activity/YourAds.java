/*
 * Lists the current user's posts and provides the bottom navigation bar. onCreate binds the list
 * to a YourListAdsAdapter and hands that same adapter to FetchYourPostsAsyncTask, which fills it
 * in the background. footer() then wires the four bottom tabs and highlights the your-ads one.
 * Each navigation tap starts another activity and finishes this one. Back always returns to
 * HomeActivity, and a Flurry session spans onStart to onStop.
 */
package com.zalnolin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.zalnolin.AppTypeFace;
import com.zalnolin.R;
import com.zalnolin.adapter.YourListAdsAdapter;
import com.zalnolin.apputils.Utils;
import com.zalnolin.constants.AppConstants;
import com.zalnolin.tasks.FetchYourPostsAsyncTask;

public class YourAds extends Activity implements OnClickListener {

	private LinearLayout ll_bottom_filter,ll_bottom_home, ll_bottom_postad,ll_bottom_yourad;
	private YourListAdsAdapter adapter;
	private AppTypeFace mTypeFace = new AppTypeFace(this);
	private TextView tvTopName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_youradslist);
		tvTopName = (TextView)findViewById(R.id.textview_yourads);
		tvTopName.setTypeface(mTypeFace.getTypeFaceBebasBold());
		ListView listView = (ListView) findViewById(R.id.yourAdsList);
		adapter = new YourListAdsAdapter(this);
		listView.setAdapter(adapter);
		// The list starts empty; the task receives the adapter so it can populate it once the
		// fetch completes.
		new FetchYourPostsAsyncTask(this, adapter).execute();
		footer();
	}
	
	public void footer(){
		ll_bottom_filter = (LinearLayout)findViewById(R.id.ll_bottom_filter);
		ll_bottom_home = (LinearLayout)findViewById(R.id.ll_bottom_home);
		ll_bottom_postad = (LinearLayout)findViewById(R.id.ll_bottom_postad);
		ll_bottom_yourad = (LinearLayout)findViewById(R.id.ll_bottom_yourad);
		
		ll_bottom_filter.setOnClickListener(this);
		ll_bottom_home.setOnClickListener(this);
		ll_bottom_yourad.setOnClickListener(this);
		ll_bottom_postad.setOnClickListener(this);
		// BOTTOM_YOURAD picks which of the four tabs Utils.setGlowBottom highlights.
		Utils.setGlowBottom(this, AppConstants.BOTTOM_YOURAD, ll_bottom_home,ll_bottom_filter,ll_bottom_postad,ll_bottom_yourad);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_bottom_home:
			startActivity(new Intent(this, HomeActivity.class));
			finish();
			break;
		case R.id.ll_bottom_filter:
			Intent filterintent = new Intent(this, SelectCategoryPostAd.class);			
			// Both the filter and post-ad tabs open SelectCategoryPostAd. Only this "WHERE" extra
			// tells them apart.
			filterintent.putExtra("WHERE", "WHERE");
			startActivity(filterintent);
			finish();
			break;
		case R.id.ll_bottom_postad:
			startActivity(new Intent(this, SelectCategoryPostAd.class));
			finish();
			break;


		// The your-ads tab lands here, so tapping it while on this screen does nothing.
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed() finishes this screen, and HomeActivity is started so back leads
		// home regardless of the task stack.
		super.onBackPressed();
		Intent i = new Intent(this , HomeActivity.class);
		startActivity(i);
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

}
