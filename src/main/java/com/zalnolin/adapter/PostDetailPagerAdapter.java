/*
 * Shows the pictures of a post as ViewPager pages, one ImageView per address, built in code and
 * scaled to fit the page. ImageLoader first puts a placeholder in each view and then loads the
 * picture. Every page passes the post's updated_at, which becomes part of the loader's cache key,
 * so a post that changes after an edit does not show pictures cached before it.
 */
package com.zalnolin.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalnolin.imageloader.ImageLoader;

import java.util.ArrayList;

/**
 * One page a picture of the post, loaded through ImageLoader.
 */
public class PostDetailPagerAdapter extends PagerAdapter {

	private Activity activity;
	private ArrayList<String> urls;
	private long updated_at;
	private ImageLoader imageLoader;

	public PostDetailPagerAdapter(Activity activity, ArrayList<String> urls, long updated_at) {
		this.activity = activity;
		this.urls = urls;
		this.updated_at = updated_at;
		imageLoader = new ImageLoader(activity);
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(activity);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Pages can be destroyed and built again while the user swipes, and the loader serves a
		// rebuilt page from its cache when it can.
		imageLoader.DisplayImage(urls.get(position), image, updated_at);
		container.addView(image);
		return image;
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
