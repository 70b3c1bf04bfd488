/*
 * Shows colleges as list rows with name and address in capital letters. getView inflates a row
 * once, keeps its two text views in a ViewHolder tag and sets their fonts there, since fonts do
 * not change per row. Later binds only change the text. setData swaps in a whole new list and
 * notifies the list to redraw.
 */
package com.zalnolin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnolin.AppTypeFace;
import com.zalnolin.R;
import com.zalnolin.model.College;

import java.util.ArrayList;

public class CollegeAdapter extends BaseAdapter
{

	private Activity activity;
	private LayoutInflater inflater;
	private AppTypeFace mTypeFace;
	private ArrayList<College> colleges;

	public CollegeAdapter(Activity activity)
	{
		this.activity = activity;
		mTypeFace = new AppTypeFace(activity);
		inflater = activity.getLayoutInflater();
		colleges = new ArrayList<College>();
	}

	@Override
	public int getCount()
	{
		return colleges.size();
	}

	@Override
	public College getItem(int position)
	{
		return colleges.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		College colg = getItem(position);
		ViewHolder holder;
		// A reused row already has its holder and fonts, so only the text below is rebound.
		if (convertView == null)
		{

			convertView = inflater.inflate(R.layout.lay_list_row_college_company, null, true);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.textview_college_company_name);
			holder.address = (TextView) convertView.findViewById(R.id.textview_college_company_area);
			holder.name.setTypeface(mTypeFace.getTypeFaceRobotoBold());
			holder.address.setTypeface(mTypeFace.getTypeFaceRobotoRegular());
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText(colg.getName().toUpperCase());
		holder.address.setText(colg.getAddress().toUpperCase());
		return convertView;
	}

	static class ViewHolder
	{
		TextView name;
		TextView address;
	}

	public void setData(ArrayList<College> colleges)
	{
		// The caller's list is kept by reference, so later changes to it show after the next
		// notify.
		this.colleges = colleges;
		notifyDataSetChanged();
	}
}
