/*
 * Shows the category list in two modes, chosen by the launching Intent. In filter mode,
 * toWhichPage holds a non-null "WHERE" extra, and picking a row returns to HomeActivity with a
 * 1-based "CATEGORY". Otherwise, picking a row opens the post-ad form for that category.
 * toWhichPage is set in onCreate before footer() runs, and it decides both the row behaviour and
 * which footer tab glows. The Filter and Post Ad footer tabs relaunch this same activity with or
 * without the "WHERE" extra, finishing the current instance each time.
 */
package com.zalnolin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.zalnolin.AppTypeFace;
import com.zalnolin.R;
import com.zalnolin.adapter.SelectCategoryAdapter;
import com.zalnolin.apputils.Utils;
import com.zalnolin.constants.AppConstants;

public class SelectCategoryPostAd extends Activity implements View.OnClickListener {
	ListView selectCategoryList;
	ImageView ivHome, ivPostAd, ivYourAds, ivFilter;

	private LinearLayout ll_bottom_home, ll_bottom_filter, ll_bottom_postad,
			ll_bottom_yourad;

	private AppTypeFace mTypeFace = new AppTypeFace(this);
	private String toWhichPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_list_select_category);

		TextView tvTopName = (TextView) findViewById(R.id.textview_selectcategory);
		tvTopName.setTypeface(mTypeFace.getTypeFaceBebasBold());
		
		TextView tvCommingSoon = (TextView) findViewById(R.id.tv_coming_soon);
		TextView tvTeleAc = (TextView) findViewById(R.id.tv_cat_tv_cooler);
		
		// Any extras hide the coming-soon labels, but only a non-null "WHERE" value turns on
		// filter mode; extras without that key leave toWhichPage null, so rows still open the
		// post-ad forms.
		if (getIntent() != null && getIntent().getExtras() != null) {
			toWhichPage = getIntent().getExtras().getString("WHERE");
			tvCommingSoon.setVisibility(View.GONE);
			tvTeleAc.setVisibility(View.GONE);
		}
		

		// footer() reads toWhichPage to choose the glowing tab, so it has to run after the extras
		// are read.
		footer();

		selectCategoryList = (ListView) findViewById(R.id.listView_select_catogery);
		// Row positions follow the order of AppConstants.getCategoriesList(), which the position
		// switch and the CATEGORY value below both rely on.
		SelectCategoryAdapter selectAdapter = new SelectCategoryAdapter(this, AppConstants.getCategoriesList(), R.layout.lay_list_item_select_catogory);
		selectCategoryList.setAdapter(selectAdapter);
		selectCategoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(toWhichPage != null) {
					Intent intent = new Intent(SelectCategoryPostAd.this,	HomeActivity.class);
					// Categories are sent 1-based: the first row, position 0, becomes CATEGORY 1.
					intent.putExtra("CATEGORY", position+1);
					startActivity(intent);
					finish();
				}
				else {
					// Only positions 0 to 4 have a form; any row past position 4 falls through the
					// switch and does nothing.
					switch (position) {
					case 0:
						startActivity(new Intent(SelectCategoryPostAd.this,
								MobilesPostAd.class));
						finish();
						break;
					case 1:
						startActivity(new Intent(SelectCategoryPostAd.this,
								LaptopsPostAd.class));
						finish();
						break;
					case 2:
						startActivity(new Intent(SelectCategoryPostAd.this,
								CarsPostAd.class));
						finish();
						break;
					case 3:
						startActivity(new Intent(SelectCategoryPostAd.this,
								MotorCyclesPostAd.class));
						finish();
						break;
					case 4:
						startActivity(new Intent(SelectCategoryPostAd.this,
								BooksPostAd.class));
						finish();
						break;
					}
				}
			}
		});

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

		// The highlighted tab follows the mode: Filter in filter mode, Post Ad otherwise.
		if (toWhichPage != null)
			Utils.setGlowBottom(SelectCategoryPostAd.this, AppConstants.BOTTOM_FILTER, ll_bottom_home,
					ll_bottom_filter, ll_bottom_postad, ll_bottom_yourad);
		else
			Utils.setGlowBottom(SelectCategoryPostAd.this, AppConstants.BOTTOM_POSTAD, ll_bottom_home,
					ll_bottom_filter, ll_bottom_postad, ll_bottom_yourad);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ll_bottom_home:
			startActivity(new Intent(SelectCategoryPostAd.this,
					HomeActivity.class));
			finish();
			break;

		case R.id.ll_bottom_filter:
			Intent filterintent = new Intent(SelectCategoryPostAd.this,
					SelectCategoryPostAd.class);
			// The new instance only needs a non-null "WHERE" value to enter filter mode; the
			// string itself is not compared anywhere here.
			filterintent.putExtra("WHERE", "WHERE");
			startActivity(filterintent);
			finish();
			break;

		case R.id.ll_bottom_postad:
			// Relaunches this activity without extras, which puts it in post-ad mode even when it
			// is already showing.
			startActivity(new Intent(SelectCategoryPostAd.this,
					SelectCategoryPostAd.class));
			finish();
			break;
		case R.id.ll_bottom_yourad:
			startActivity(new Intent(SelectCategoryPostAd.this,
					YourAds.class));
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this screen, and HomeActivity is then started explicitly,
		// so back lands on HomeActivity whichever screen opened this one.
		super.onBackPressed();
		startActivity(new Intent(this, HomeActivity.class));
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
