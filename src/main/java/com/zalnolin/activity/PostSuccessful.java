/*
 * Confirmation screen shown after posting. It sets fonts on its message labels, sends a tap on the
 * main layout or the back key to HomeActivity, and wires a four-item footer. Every navigation
 * starts the target activity and then finishes this one, so this screen does not stay behind it.
 * An analytics session runs from onStart to onStop.
 */
package com.zalnolin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.zalnolin.AppTypeFace;
import com.zalnolin.R;
import com.zalnolin.apputils.Utils;
import com.zalnolin.constants.AppConstants;

public class PostSuccessful extends Activity implements View.OnClickListener {

	private AppTypeFace mTypeFace = new AppTypeFace(this);

	private LinearLayout ll_bottom_filter, ll_bottom_home, ll_bottom_postad,
			ll_bottom_yourad;

	private TextView tvTopName, tvThankYou, tvYourAdsVisible, tvBuyerWill,
			tvHome, tvFilter, tvPostAd, tvYourAds;

	private ImageView ivHome, ivFilter, ivPostAd, ivYourAds;

	/**
	 * typeFace and footer both look up views, so they must follow setContentView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_thankyou);

		typeFace();

		RelativeLayout linLay = (RelativeLayout) findViewById(R.id.ll_thankyou);
		linLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent gotohome = new Intent(PostSuccessful.this,
						HomeActivity.class);
				startActivity(gotohome);
				finish();
			}
		});
		footer();
	}

	public void typeFace() {
		tvTopName = (TextView) findViewById(R.id.textview_ad_posted);
		tvThankYou = (TextView) findViewById(R.id.textview_thankyou);
		tvYourAdsVisible = (TextView) findViewById(R.id.textview_youradisnow);
		tvBuyerWill = (TextView) findViewById(R.id.textview_buyerwillbe);

		tvTopName.setTypeface(mTypeFace.getTypeFaceBebasBold());
		tvThankYou.setTypeface(mTypeFace.getTypeFaceBebasBold());
		tvYourAdsVisible.setTypeface(mTypeFace.getTypeFaceRobotoRegular());
		tvBuyerWill.setTypeface(mTypeFace.getTypeFaceRobotoRegular());
	}

	public void footer() {
		ll_bottom_filter = (LinearLayout) findViewById(R.id.ll_bottom_filter);
		ll_bottom_home = (LinearLayout) findViewById(R.id.ll_bottom_home);
		ll_bottom_postad = (LinearLayout) findViewById(R.id.ll_bottom_postad);
		ll_bottom_yourad = (LinearLayout) findViewById(R.id.ll_bottom_yourad);

		ll_bottom_filter.setOnClickListener(this);
		ll_bottom_home.setOnClickListener(this);
		ll_bottom_yourad.setOnClickListener(this);
		ll_bottom_postad.setOnClickListener(this);

		Utils.setGlowBottom(this, AppConstants.BOTTOM_POSTAD, ll_bottom_home, ll_bottom_filter,
				ll_bottom_postad, ll_bottom_yourad);
	}

	/**
	 * Filter and post ad both open SelectCategoryPostAd; the WHERE extra is the only difference
	 * between them.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_bottom_filter:
			Intent filterintent = new Intent(PostSuccessful.this,
					SelectCategoryPostAd.class);
			filterintent.putExtra("WHERE", "WHERE");
			startActivity(filterintent);
			finish();
			break;

		case R.id.ll_bottom_home:
			Intent gotohome = new Intent(PostSuccessful.this,
					HomeActivity.class);
			startActivity(gotohome);
			finish();
			break;

		case R.id.ll_bottom_postad:
			Intent gotopostad = new Intent(PostSuccessful.this,
					SelectCategoryPostAd.class);
			startActivity(gotopostad);
			finish();
			break;

		case R.id.ll_bottom_yourad:
			Intent gotoyourads = new Intent(PostSuccessful.this,
					YourAds.class);
			startActivity(gotoyourads);
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Starts HomeActivity after the default back handling, then finishes.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent gotohome = new Intent(PostSuccessful.this, HomeActivity.class);
		startActivity(gotohome);
		finish();
	}

	/**
	 * Paired with onEndSession in onStop.
	 */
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
