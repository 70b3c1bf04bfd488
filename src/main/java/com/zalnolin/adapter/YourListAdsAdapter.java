/*
 * Lists the user's own posts, each row showing a name, formatted details, and edit and delete
 * buttons. getView binds the text and tags both buttons with the post id, and the adapter itself
 * handles every click. onClick finds the post by that id with getPostById. It then either opens
 * the delete confirmation dialog or starts the edit screen that matches the post's category and
 * closes the current activity. updatePostsData swaps in the list that onClick searches.
 */
package com.zalnolin.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zalnolin.AppTypeFace;
import com.zalnolin.R;
import com.zalnolin.activity.BooksPostAd;
import com.zalnolin.activity.CarEditPostAd;
import com.zalnolin.activity.LaptopEditPostAd;
import com.zalnolin.activity.MobileEditPostAd;
import com.zalnolin.activity.MotorCycleEditPostAd;
import com.zalnolin.apputils.AlertDialogManager;
import com.zalnolin.constants.AppConstants;
import com.zalnolin.model.Post;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class YourListAdsAdapter extends BaseAdapter implements
		OnClickListener
{

	private Activity activity;
	private LayoutInflater inflater;
	private AppTypeFace mTypeFace;
	private ArrayList<Post> posts;
	/**
	 * One formatter with the pattern dd MMM, yyyy is shared by every row and passed to
	 * Post.getProductDetails.
	 */
	private SimpleDateFormat formatter;

	@SuppressLint("SimpleDateFormat")
	public YourListAdsAdapter(Activity activity)
	{
		this.activity = activity;
		mTypeFace = new AppTypeFace(activity);
		inflater = activity.getLayoutInflater();
		posts = new ArrayList<Post>();
		formatter = new SimpleDateFormat("dd MMM, yyyy");
	}

	@Override
	public int getCount()
	{
		return posts.size();
	}

	@Override
	public Post getItem(int position)
	{
		return posts.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Post post = getItem(position);
		ViewHolder holder;
		if (convertView == null)
		{

			convertView = inflater.inflate(R.layout.lay_youradslistdetails,
					null, true);
			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.textview_product_name);
			holder.details = (TextView) convertView
					.findViewById(R.id.textview_product_details);
			holder.edit = (Button) convertView
					.findViewById(R.id.button_edit);
			holder.delete = (Button) convertView
					.findViewById(R.id.button_delete);

			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText(post.getProductDisplayName());
		holder.details.setText(post.getProductDetails(formatter));

		holder.name.setTypeface(mTypeFace.getTypeFaceRobotoBold());
		holder.details.setTypeface(mTypeFace.getTypeFaceRobotoRegular());
		// The listener and tag are set on every bind, because a recycled row's buttons still carry
		// the previous post's id.
		holder.edit.setOnClickListener(this);
		holder.edit.setTag(post.getPost_id());
		holder.delete.setOnClickListener(this);
		holder.delete.setTag(post.getPost_id());
		return convertView;
	}

	static class ViewHolder
	{
		TextView name;
		TextView details;
		Button edit;
		Button delete;
	}

	public void updatePostsData(ArrayList<Post> posts)
	{
		// The caller's list is kept by reference and is the same list getPostById searches on the
		// next click.
		this.posts = posts;
		notifyDataSetChanged();
	}

	@Override
	public void onClick(View v)
	{
		// Both buttons share this listener, so the view id tells which action was pressed and the
		// tag gives the post id.
		switch (v.getId())
		{
		case R.id.button_delete:
			AlertDialogManager.showAlertDeletePost(activity,getPostById((String)v.getTag()));
			break;
		case R.id.button_edit:
			Post p=getPostById((String)v.getTag());
			Intent intent=null;
			// A category not matched here leaves intent null, and the click then does nothing.
			if(p.getCategory()==AppConstants.CATEGORY.MOBILE.getValue())
				intent=new Intent(activity, MobileEditPostAd.class);
			else if(p.getCategory()==AppConstants.CATEGORY.LAPTOPS.getValue())
				intent=new Intent(activity, LaptopEditPostAd.class);
			else if(p.getCategory()==AppConstants.CATEGORY.CARS.getValue())
				intent=new Intent(activity, CarEditPostAd.class);
			else if(p.getCategory()==AppConstants.CATEGORY.MOTORCYCLES.getValue())
				intent=new Intent(activity, MotorCycleEditPostAd.class);
			else if(p.getCategory()==AppConstants.CATEGORY.BOOKS.getValue())
				intent=new Intent(activity, BooksPostAd.class);
			if(intent!=null)
			{
				// The edit screen gets the marker "post" set to "old" and the Post itself under
				// "old", so Post must be Serializable or Parcelable for this call to compile; the
				// list activity is then finished.
				intent.putExtra("post", "old");
				intent.putExtra("old",p);
				activity.startActivity(intent);
				activity.finish();
			}
			
			break;
		}

	}

	/**
	 * A linear scan returns the first post whose id equals postId, or null if none matches.
	 */
	public Post getPostById(String postId)
	{
		for (Post p : posts)
		{
			if (p.getPost_id().equals(postId))
				return p;
		}
		return null;
	}
}
