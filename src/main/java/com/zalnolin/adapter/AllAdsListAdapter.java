/*
 * Fills a list with post rows from a growing list of Post objects, using one row layout for two
 * kinds of post. getView inflates a row only when there is no reusable view with a holder tag.
 * initialiseViews caches the row's child views in a ViewHolder and applies fonts. getView then
 * binds either a full customer post (names, price, saving, age, college pictures, product image,
 * sold badge) or an advert that shows only its image. setAllItems appends pages of posts and
 * updateDisplay drops posts by id, and both notify the list so getView runs again. Because rows
 * are reused, both branches set the visibility of the same seven views.
 */
package com.zalnolin.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnolin.AppTypeFace;
import com.zalnolin.R;
import com.zalnolin.apputils.Utils;
import com.zalnolin.constants.AppConstants;
import com.zalnolin.imageloader.ImageLoader;
import com.zalnolin.model.Post;
import com.zalnolin.prefs.AppPrefrences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AllAdsListAdapter extends BaseAdapter {

	/**
	 * Posts in display order; setAllItems may replace this reference with a new list holding the
	 * old items followed by the new ones.
	 */
	private List<Post> postData;

	private Activity activity;

	/**
	 * Each adapter keeps the inflater of its own activity.
	 */
	private LayoutInflater inflater = null;

	private AppTypeFace mTypeFace;

	private Context mContext;

	/**
	 * Loads remote images into ImageViews, both the creator's profile picture and the product or
	 * advert image.
	 */
	ImageLoader imageLoader;

	/**
	 * Supplies the signed-in user's profile picture path, college short name and address, which
	 * are read again on every bind.
	 */
	private AppPrefrences mPrefs;

	/**
	 * Milliseconds in one day (24 × 60 × 60 × 1000), used to turn the gap between update and sale
	 * times into days.
	 */
	public static final long ms_to_days = 86400000L;

	/**
	 * The inflater comes from the Activity's system service, and the image loader, fonts and
	 * preferences all use it as their context; the list stays empty until setAllItems.
	 */
	public AllAdsListAdapter(Activity context) {
		this.activity = context;
		this.mTypeFace = new AppTypeFace(activity);
		this.postData = new ArrayList<Post>();
		this.mContext = context;
		imageLoader = new ImageLoader(mContext);
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mPrefs = new AppPrefrences(mContext);
	}

	@Override
	public int getCount() {
		return postData.size();
	}

	@Override
	public Post getItem(int position) {
		return postData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids shift when updateDisplay removes an earlier post.
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		Post post = getItem(position);

		ViewHolder holder;
		// A recycled view without a holder tag is treated like no view and a new row is inflated,
		// so the cast below never gets a null tag.
		if (convertView == null || vi.getTag() == null) {
			vi = inflater.inflate(R.layout.lay_homescreen_list_main, null);
			holder = new ViewHolder();
			initialiseViews(vi, holder);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		// Customer posts get the full row; any other type is shown only as an advert image.
		if (post.post_type == AppConstants.TYPE.customer) {
			holder.imageRowView.setVisibility(View.VISIBLE);
			holder.tvProductAge.setVisibility(View.VISIBLE);
			holder.tvProductPrice.setVisibility(View.VISIBLE);
			holder.tvProductSaving.setVisibility(View.VISIBLE);
			holder.tvProductName.setVisibility(View.VISIBLE);
			holder.tvCollegeLoctioan.setVisibility(View.VISIBLE);

			holder.tvProductName.setText(post.getProductDisplayName());

			// The left slot always shows the signed-in user, with the picture decoded from the
			// local file path stored in preferences.
			holder.tvUserName.setText("You");
			holder.imageUserFirst.setImageBitmap(BitmapFactory.decodeFile(mPrefs.getProfilePicUrl()));
			holder.tvUserNameSecond.setText(post.getCreatedByName());

			StringBuilder ageString = new StringBuilder();
			StringBuilder mySaving = new StringBuilder();
			String display;

			String MRP = Utils.getPrice(mContext, post.getCategory(), post);

			// A null MRP from Utils.getPrice means no new price is known, so the price line and
			// the saving both show NA.
			if (MRP != null) {
				display = new StringBuilder("New Price: Rs. ").append(MRP).append(" | Asking price: Rs. ").append(post.getSp()).toString();
				try {
					// A non-numeric MRP throws here. The exception is caught and the saving text
					// stays empty.
					int mrp = Integer.valueOf(MRP);
					// Rounded up: MRP 1000 with asking 750 gives 25; MRP 999 with asking 500
					// gives 50.
					int saved = (int) Math.ceil(((mrp - post.getSp().intValue()) * 100) / (double) mrp);
					// An asking price at or above the MRP gives zero or a negative value, and the
					// saving line is then left blank.
					if (saved > 0) {
						mySaving.append("You Save : ").append(saved).append("%");
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			} else {
				display = "New Price: NA | Asking price: Rs. " + post.getSp();
				mySaving.append("You Save : NA");
			}

			// Both counts come from Utils using getDopy and getDopm. For example, 2 years and 3
			// months gives "2 Years 3 Months Old", 1 year and 0 months gives "1 Year  Old" with
			// two spaces, and 0 and 0 gives " Old ".
			int yearpassed = Utils.getYearsPassed(post.getDopy(), post.getDopm());
			int monthPassed = Utils.getMonthsPassed(post.getDopy(), post.getDopm());

			if (yearpassed == 1) {
				ageString.append("1 Year ");
			} else if (yearpassed > 1) {
				ageString.append(yearpassed).append(" Years ");
			}

			if (monthPassed == 0) {
				ageString.append(" Old ");
			} else if (monthPassed == 1) {
				ageString.append(" 1 Month Old");
			} else if (monthPassed > 1) {
				ageString.append(monthPassed).append(" Months Old");
			}

			holder.tvProductSaving.setText(mySaving.toString());
			holder.tvProductAge.setText(ageString.toString());
			holder.tvProductPrice.setText(display);

			// The creator's picture URL uses the "graph.url" system property as its base when set,
			// else the default host, followed by the creator id and a large-picture path.
			String secondUserPicUrl = System.getProperty("graph.url", "https://graph.facebook.com") + "/" + post.getCreatedById() + "/picture?type=large";
			// Same college (case-insensitive): the outer circles are hidden and the creator's
			// picture goes in the second college slot next to the user's own picture. Otherwise
			// the circles show, both college slots get the placeholder and the creator's picture
			// goes in the second user slot.
			if (mPrefs.getCollegeShortName().equalsIgnoreCase(post.getColg_name())) {
				holder.vw_circle_first.setVisibility(View.INVISIBLE);
				holder.vw_circle_fourth.setVisibility(View.INVISIBLE);
				holder.rl_circle_fifth.setVisibility(View.INVISIBLE);
				holder.rl_circle_first.setVisibility(View.INVISIBLE);
				imageLoader.DisplayImage(secondUserPicUrl, holder.imageCollegeSecond, System.currentTimeMillis());
				holder.imageLocation.setImageDrawable(mContext.getResources().getDrawable(R.drawable.locationwithoutcolor));
				holder.imageCollegeFirst.setImageBitmap(BitmapFactory.decodeFile(mPrefs.getProfilePicUrl()));

				holder.tvCollegeNameFirstUser.setText("You");
				holder.tvCollegeLoctioan.setText(mPrefs.getCollegeShortName());
				holder.tvCollegeNameSecondUser.setText(post.getCreatedByName());
			} else {
				holder.vw_circle_first.setVisibility(View.VISIBLE);
				holder.vw_circle_fourth.setVisibility(View.VISIBLE);
				holder.rl_circle_fifth.setVisibility(View.VISIBLE);
				holder.rl_circle_first.setVisibility(View.VISIBLE);
				holder.imageCollegeSecond.setImageDrawable(mContext.getResources().getDrawable(R.drawable.image_college));
				holder.imageLocation.setImageDrawable(mContext.getResources().getDrawable(R.drawable.locationwithoutcolor));
				holder.imageCollegeFirst.setImageDrawable(mContext.getResources().getDrawable(R.drawable.image_college));

				imageLoader.DisplayImage(secondUserPicUrl, holder.imageUserSecond, System.currentTimeMillis());
				holder.tvCollegeNameFirstUser.setText(mPrefs.getCollegeShortName());
				holder.tvCollegeLoctioan.setText(mPrefs.getAddress());
				holder.tvCollegeNameSecondUser.setText(post.getColg_name());
			}

			// Only the first image URL is shown; with no URLs a placeholder drawable is set, so a
			// recycled row does not keep the previous post's picture.
			if (post.getAbsoluteImageUrls().size() > 0) {
				imageLoader.DisplayImage(post.getAbsoluteImageUrls().get(0), holder.productImage, post.getUpdated_at());
			} else {
				holder.productImage.setImageResource(R.drawable.loading_img);
			}

			if (post.isSold()) {

				holder.tvSoldIn.setVisibility(View.VISIBLE);
				
				// Days from last update to sale, rounded up. A 36-hour gap gives 1.5, then 2 and
				// "SOLD IN 2 DAYS"; anything up to one day, including a zero or negative gap,
				// falls to "SOLD IN 1 DAY".
				long t = (post.getSold_at() - post.getUpdated_at());
				double d = t / (double) ms_to_days;
				int days = (int) Math.ceil(d);
				if (days > 1) {
					holder.tvSoldIn.setText(new StringBuilder("SOLD IN ").append(days).append(" DAYS").toString());
				} else {
					holder.tvSoldIn.setText("SOLD IN 1 DAY");
				}
				
				Log.e("Days", String.valueOf(days));

			} else {
				holder.tvSoldIn.setVisibility(View.INVISIBLE);
			}

		} else {
			// Advert rows hide every text part and the sold badge, and the product image shows the
			// advert URL instead.
			holder.imageRowView.setVisibility(View.GONE);
			holder.tvProductAge.setVisibility(View.GONE);
			holder.tvProductPrice.setVisibility(View.GONE);
			holder.tvProductSaving.setVisibility(View.GONE);
			holder.tvProductName.setVisibility(View.GONE);
			holder.tvCollegeLoctioan.setVisibility(View.GONE);
			holder.tvSoldIn.setVisibility(View.GONE);
			imageLoader.DisplayImage(post.getAdvertUrl(), holder.productImage, post.getUpdated_at());

		}

		return vi;
	}

	/**
	 * Caches the row's child views in the row tag, so findViewById runs only when a row is
	 * inflated.
	 */
	public static class ViewHolder {
		public ImageView imageUserFirst;
		public ImageView imageUserSecond;
		public ImageView imageCollegeFirst;
		public ImageView imageCollegeSecond;
		public ImageView imageLocation;
		public TextView tvCollegeNameFirstUser;
		public TextView tvCollegeLoctioan;
		public TextView tvCollegeNameSecondUser;
		public TextView tvUserName;
		public TextView tvUserNameSecond;
		public TextView tvProductName;
		public TextView tvProductAge;
		public TextView tvProductPrice;
		public TextView tvProductSaving;
		public TextView tvSoldIn;
		public LinearLayout imageRowView;
		public RelativeLayout rl_circle_fifth;
		public RelativeLayout rl_circle_first;
		public View vw_circle_first;
		public View vw_circle_fourth;
		public ImageView productImage;
	}

	/**
	 * Looks up each view by id in the row layout and then sets fonts; it runs once per inflated
	 * row, not once per bind.
	 */
	private void initialiseViews(View vi, ViewHolder holder) {
		holder.imageRowView = (LinearLayout) vi.findViewById(R.id.ll_image);
		holder.imageUserFirst = (ImageView) vi.findViewById(R.id.imgview_user_first);
		holder.imageUserSecond = (ImageView) vi.findViewById(R.id.imgview_user_second);
		holder.imageCollegeFirst = (ImageView) vi.findViewById(R.id.imgview_collegename_user_first);
		holder.imageCollegeSecond = (ImageView) vi.findViewById(R.id.imgview_collegename_user_second);
		holder.imageLocation = (ImageView) vi.findViewById(R.id.imgview_collegename_location);
		holder.productImage = (ImageView) vi.findViewById(R.id.productImg);

		holder.tvUserName = (TextView) vi.findViewById(R.id.textview_first_usename);
		holder.tvCollegeNameFirstUser = (TextView) vi.findViewById(R.id.textview_collegename_user_first);
		holder.tvCollegeLoctioan = (TextView) vi.findViewById(R.id.textview_collegename_location);
		holder.tvCollegeNameSecondUser = (TextView) vi.findViewById(R.id.textview_collegename_user_second);
		holder.tvUserNameSecond = (TextView) vi.findViewById(R.id.textview_second_usename);

		holder.tvProductAge = (TextView) vi.findViewById(R.id.tv_product_age);
		holder.tvProductPrice = (TextView) vi.findViewById(R.id.tv_product_price);
		holder.tvProductSaving = (TextView) vi.findViewById(R.id.tv_product_saving);
		holder.tvProductName = (TextView) vi.findViewById(R.id.textProductName);
		holder.tvSoldIn = (TextView) vi.findViewById(R.id.textview_sold_in);

		holder.rl_circle_fifth = (RelativeLayout) vi.findViewById(R.id.rl_home_circle_fifth);
		holder.rl_circle_first = (RelativeLayout) vi.findViewById(R.id.rl_home_circle_first);

		holder.vw_circle_first = vi.findViewById(R.id.vw_circle_first);
		holder.vw_circle_fourth = vi.findViewById(R.id.vw_circle_fourth);

		textTypeface(holder);
	}

	/**
	 * Names, location and price texts use the regular font, the product name the bold one, and the
	 * sold badge its own bold font.
	 */
	public void textTypeface(ViewHolder holder) {
		holder.tvUserName.setTypeface(mTypeFace.getTypeFaceRobotoRegular());
		holder.tvCollegeNameFirstUser.setTypeface(mTypeFace.getTypeFaceRobotoRegular());
		holder.tvCollegeLoctioan.setTypeface(mTypeFace.getTypeFaceRobotoRegular());
		holder.tvCollegeNameSecondUser.setTypeface(mTypeFace.getTypeFaceRobotoRegular());
		holder.tvUserNameSecond.setTypeface(mTypeFace.getTypeFaceRobotoRegular());
		holder.tvProductAge.setTypeface(mTypeFace.getTypeFaceRobotoRegular());
		holder.tvProductPrice.setTypeface(mTypeFace.getTypeFaceRobotoRegular());
		holder.tvProductSaving.setTypeface(mTypeFace.getTypeFaceRobotoRegular());
		holder.tvProductName.setTypeface(mTypeFace.getTypeFaceRobotoBold());
		holder.tvSoldIn.setTypeface(mTypeFace.getTypeFaceBebasBold());
	}

	/**
	 * Removes every post whose id equals post_id, skipping posts with a null id, then refreshes
	 * the list; an id that is not found leaves the list unchanged but still notifies.
	 */
	public void updateDisplay(String post_id) {
		Iterator<Post> itr = postData.iterator();
		while (itr.hasNext()) {
			Post post = itr.next();
			if (post.getPost_id() != null) {
				if (post.getPost_id().equals(post_id)) {
					itr.remove();
				}

			}
		}
		notifyDataSetChanged();
	}

	public void setAllItems(ArrayList<Post> result) {

		// With items already present, a new list is built from the old items followed by result;
		// the first call adds result into the empty list. In both cases the caller's list never
		// becomes postData.
		if (postData.size() > 0) {
			List<Post> newPost = postData;
			
			postData = new ArrayList<Post>();
			postData.addAll(newPost);
			postData.addAll(result);
		} else {
			postData.addAll(result);
		}
		notifyDataSetChanged();
	}
}
