package com.zalnolin.adapter;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.zalnolin.R;

/**
 * One row of the given layout a value, shown in its textview_category.
 */
public class SelectCategoryAdapter extends ArrayAdapter<String> {

	public SelectCategoryAdapter(Activity activity, String[] values, int layout) {
		super(activity, layout, R.id.textview_category, values);
	}
}
