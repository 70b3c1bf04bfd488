/*
 * Runs a six-page help walkthrough in a ViewPager, pairing each drawable in imageres with the
 * string at the same index in helptext. Swiping is blocked, so pages change only through the Next
 * label, which turns into FINISH on the last page and then leaves the screen. Back, Next on the
 * last page and the back key all open LoginActivity and finish this activity.
 */
package com.zalnolin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.zalnolin.AppTypeFace;
import com.zalnolin.R;
import com.zalnolin.adapter.HelpViewpagerAdapter;
import com.zalnolin.model.Helpmodel;

import java.util.ArrayList;

public class HowAppWorks extends Activity implements View.OnClickListener {
	ViewPager mViewPager;
	private AppTypeFace mTypeFace = new AppTypeFace(this);
	ArrayList<Helpmodel> list = new ArrayList<Helpmodel>();
	/**
	 * Must stay the same length as helptext, because entries are paired by index.
	 */
	int[] imageres = { R.drawable.helpscreen_one, R.drawable.helpscreen_two,
			R.drawable.helpscren_three, R.drawable.helpscren_four,
			R.drawable.helpscreen_five, R.drawable.helpscren_six };
	int[] helptext = { R.string.text_help_details_first,
			R.string.text_help_details_second, R.string.text_help_details_third,
			R.string.text_help_details_fourth,
			R.string.text_help_details_fifth, R.string.text_help_details_sixth };
	TextView tvNext, tvBack, tvHelpDetails, tvTopName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_how_app_works);
		tvTopName = (TextView) findViewById(R.id.textview_how_app_work);
		tvTopName.setTypeface(mTypeFace.getTypeFaceBebasBold());

		// The loop bound comes from imageres, so helptext needs at least as many entries; each
		// text is resolved to a String once, here.
		for (int i = 0; i < imageres.length; i++) {
			Helpmodel object = new Helpmodel();
			object.setImageid(imageres[i]);
			object.setTextid(getResources().getString(helptext[i]));
			list.add(object);
		}
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		HelpViewpagerAdapter helpViewpagerAdapter = new HelpViewpagerAdapter(
				HowAppWorks.this, list);
		mViewPager.setAdapter(helpViewpagerAdapter);
		mViewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch, which stops finger swiping between pages.
				return true;
			}
		});

		tvNext = (TextView) findViewById(R.id.textview_next);
		tvNext.setOnClickListener(this);
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvBack.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// The back key skips any earlier help pages and goes straight to login.
		startActivity(new Intent(HowAppWorks.this, LoginActivity.class));
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textview_back:
			startActivity(new Intent(HowAppWorks.this, LoginActivity.class));
			finish();
			break;

		case R.id.textview_next:
			// The label text itself records that the last page was reached; the comparison ignores
			// case, so the FINISH set below matches.
			if (tvNext.getText().toString().equalsIgnoreCase("finish")) {
				startActivity(new Intent(HowAppWorks.this, LoginActivity.class));
				finish();
				break;
			}

			if (mViewPager.getCurrentItem() + 1 <= list.size()) {
				// From page 0, getItem(+1) gives 1 and the pager animates to page 1.
				mViewPager.setCurrentItem(getItem(+1), true); // Change Pages
			}
			// With six pages, index 5 is the last one, so the label changes only after moving onto
			// it.
			if (mViewPager.getCurrentItem() == 5) {
				tvNext.setText("FINISH");
			}

			break;

		default:
			break;

		}

	}

	private int getItem(int i) {
		return mViewPager.getCurrentItem() + i;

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
