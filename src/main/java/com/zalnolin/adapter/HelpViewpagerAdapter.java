/*
 * Turns each Helpmodel of a list into one help page, showing its image and its text.
 * instantiateItem inflates lay_help_page with attach set to false, adds the page to the container
 * itself and returns the page view as its key. isViewFromObject therefore compares by identity,
 * and destroyItem removes that same view.
 */
package com.zalnolin.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnolin.R;
import com.zalnolin.model.Helpmodel;

import java.util.ArrayList;

/**
 * One help page a Helpmodel: its picture and its text.
 */
public class HelpViewpagerAdapter extends PagerAdapter {

	private Activity activity;
	private ArrayList<Helpmodel> pages;

	public HelpViewpagerAdapter(Activity activity, ArrayList<Helpmodel> pages) {
		this.activity = activity;
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Passing false leaves attaching to the addView call below, since ViewPager expects the
		// adapter to add each page exactly once.
		View page = activity.getLayoutInflater().inflate(R.layout.lay_help_page, container, false);
		((ImageView) page.findViewById(R.id.imageview_help)).setImageResource(pages.get(position).getImageid());
		((TextView) page.findViewById(R.id.textview_help)).setText(pages.get(position).getTextid());
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
