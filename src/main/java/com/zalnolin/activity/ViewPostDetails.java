/*
 * Shows one post passed in the launching Intent under "post": an image pager with a page
 * indicator, the product name, a combined age and price text, a pair of viewer and seller panels,
 * and a Contact or Sold Out button. onCreate first binds every view through the no-argument
 * findViewById(), which also creates the image loader and the preferences. It then reads the post
 * and fills the views, and all of that filling is skipped when the post is null. Report abuse
 * opens ReportAbuse for a result. A POST_MARKED_FOR_ABUSE result is passed on to this activity's
 * own caller with the post id. Contact opens an SMS composer prefilled from SMS_BODY, and a Flurry
 * session spans onStart to onStop.
 */
package com.zalnolin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.zalnolin.AppTypeFace;
import com.zalnolin.R;
import com.zalnolin.adapter.PostDetailPagerAdapter;
import com.zalnolin.apputils.Utils;
import com.zalnolin.constants.AppConstants;
import com.zalnolin.imageloader.ImageLoader;
import com.zalnolin.model.Post;
import com.zalnolin.prefs.AppPrefrences;
import com.zalnolin.view.CirclePageIndicator;
import com.zalnolin.view.PageIndicator;

public class ViewPostDetails extends Activity implements OnClickListener {

	private ViewPager mViewPager;
	private PageIndicator mIndicator;
	private TextView tvBack, tvReportAbuse,tv_sold_contact;
	/**
	 * Request code for ReportAbuse, matched again in onActivityResult.
	 */
	private static final int REPORT_ABUSE = 1;
	private Post post;
	private TextView tv_product_name_top,tv_product_detail,tvProductName,tv_first_user_name,tv_second_user_name;
	private TextView tv_my_college,tv_product_college,tv_product_location;
	private ImageView iv_my_image,iv_product_owner;
	/**
	 * The placeholders are filled in order by onClickContact: the seller's name, the viewer's
	 * first name, the viewer's college short name, then the product's short name.
	 */
	public static final String SMS_BODY = "Hi %s, My name is %s and I am from %s. I am interested in your %s. Please let me know if the product is available. Thanks";
	private ImageLoader imageLoader;
	private AppPrefrences mPrefs;
	/**
	 * Built with the activity as its context during field initialisation, before onCreate runs;
	 * its typefaces are first read in textTypeFace.
	 */
	private AppTypeFace mTypeFace = new AppTypeFace(this);
	/**
	 * The two circles hidden or shown, together with vw_circle_first and vw_circle_fourth,
	 * depending on whether viewer and seller share a college.
	 */
	public RelativeLayout rl_circle_fifth,rl_circle_first;private RelativeLayout rl_contact_or_sold;
	private ImageView imageLocation,imageCollegeFirst,imageCollegeSecond;
	public View vw_circle_fourth,vw_circle_first;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_addetails_sold_contact);
		// Must come first, because it assigns every view field plus imageLoader and mPrefs that
		// the rest of onCreate uses.
		findViewById();

		if (getIntent() != null) {
			// The extra can be absent. Then post stays null, report abuse stays visible and the
			// detail filling below is skipped.
			post = (Post) getIntent().getSerializableExtra("post");
			// Sold posts cannot be reported, so the link is hidden for them.
			if(post != null && post.isSold()){
				tvReportAbuse.setVisibility(View.GONE);
			}else{
				tvReportAbuse.setVisibility(View.VISIBLE);
			}
			
		}

		tvBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvReportAbuse.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ViewPostDetails.this,
						ReportAbuse.class);
				// ReportAbuse gets the same Post object; its outcome comes back through
				// onActivityResult.
				intent.putExtra("post", post);
				startActivityForResult(intent, REPORT_ABUSE);
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		});
		if (post != null) {
			PostDetailPagerAdapter pagerAdapter = new PostDetailPagerAdapter(
					this, post.getAbsoluteImageUrls(), post.getUpdated_at());
			mViewPager.setAdapter(pagerAdapter);
			mIndicator.setViewPager(mViewPager);
			tv_product_name_top.setText(post.getShortProductName());
			
			// Collects the age and price text. For example, 2 years and 1 month with MRP 1200 and
			// asking 900 gives "2 Years 1 Month Old", then "New Price : Rs. 1200 | Asking Price:
			// 900", then "You Save : 25%".
			StringBuilder ageString = new StringBuilder();
			int yearpassed = Utils.getYearsPassed(post.getDopy(),post.getDopm());
			int monthPassed = Utils.getMonthsPassed(post.getDopy(),post.getDopm());

			// A count of 1 takes the singular unit and a count above 1 the plural. Zero adds
			// nothing, so with both counts at zero the text starts at "Old".
			if (yearpassed == 1) {
				ageString.append("1 Year ");
			} else if (yearpassed > 1) {
				ageString.append(yearpassed).append(" Years ");
			}
			if (monthPassed == 1) {
				ageString.append("1 Month ");
			} else if (monthPassed > 1) {
				ageString.append(monthPassed).append(" Months ");
			}

			String MRP = Utils.getPrice(this, post.getCategory(), post);
			
			// A null price switches to the NA lines, which print the asking price but no savings
			// figure.
			if (MRP != null) {
				ageString.append("Old\r\nNew Price : Rs. ").append(MRP);
				ageString.append(" | Asking Price: "+post.getSp());
				try {
					// A non-numeric MRP throws NumberFormatException. It is caught, so the price
					// line still shows without the savings line.
					int mrp = Integer.valueOf(MRP);
					// Percent saved against MRP, rounded up: MRP 1200 and asking 900 gives 25, MRP
					// 999 and asking 500 gives 50. The line is appended only when this is above
					// zero, so an asking price at or above MRP adds nothing.
					int saved = (int) Math.ceil((mrp - post.getSp().intValue()) * 100 / (double) mrp);
					if(saved > 0)
						ageString.append("\r\nYou Save : ").append(saved).append("%");
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			} else {
				ageString.append("Old\r\nNew Price : NA");
				ageString.append(" | Asking Price: "+post.getSp());
				ageString.append("\r\nYou Save : NA");
			}		
			
			// The seller's picture URL uses the graph.url system property, which defaults to the
			// Facebook Graph host, then the creator id, then "/picture?type=large".
			String secondUserPicUrl = System.getProperty("graph.url", "https://graph.facebook.com") + "/"
					+ post.getCreatedById() + "/picture?type=large";
			// Case-insensitive match of the viewer's stored college against the post's college.
			// When they match, two circles and their connectors are hidden and the college icon
			// slots hold the two pictures instead.
			if (mPrefs.getCollegeShortName().equalsIgnoreCase(post.getColg_name())) {
				vw_circle_first.setVisibility(View.INVISIBLE);
				vw_circle_fourth.setVisibility(View.INVISIBLE);
				
				rl_circle_first.setVisibility(View.INVISIBLE);
				rl_circle_fifth.setVisibility(View.INVISIBLE);
				
				// The seller's picture goes into imageCollegeSecond, not iv_product_owner, in this
				// layout.
				imageLoader.DisplayImage(secondUserPicUrl, imageCollegeSecond, System.currentTimeMillis());
				imageLocation.setImageDrawable(getResources().getDrawable(
						R.drawable.image_college));
				// The stored profile picture value is decoded as a local file path.
				imageCollegeFirst.setImageBitmap(BitmapFactory
						.decodeFile(mPrefs.getProfilePicUrl()));
				tv_my_college.setText("You");
				tv_product_location.setText(mPrefs.getCollegeShortName());
				tv_product_college.setText(post.getCreatedByName());

				tvProductName.setText(post.getProductDisplayName());
				tv_product_detail.setText(ageString.toString());

			} else {
				vw_circle_first.setVisibility(View.VISIBLE);
				vw_circle_fourth.setVisibility(View.VISIBLE);
				
				rl_circle_first.setVisibility(View.VISIBLE);
				rl_circle_fifth.setVisibility(View.VISIBLE);
				
				imageCollegeSecond.setImageDrawable(getResources().getDrawable(
						R.drawable.image_college));
				imageLocation.setImageDrawable(getResources().getDrawable(
						R.drawable.locationwithoutcolor));
				imageCollegeFirst.setImageDrawable(getResources().getDrawable(
						R.drawable.image_college));

				tvProductName.setText(post.getProductDisplayName());
				tv_product_detail.setText(ageString.toString());

				tv_first_user_name.setText("You");
				tv_my_college.setText(mPrefs.getCollegeShortName());
				tv_product_location.setText(mPrefs.getAddress());
				tv_second_user_name.setText(post.getCreatedByName());
				tv_product_college.setText(post.getColg_name());

				iv_my_image
						.setImageBitmap(BitmapFactory.decodeFile(mPrefs
								.getProfilePicUrl()));
				imageLoader.DisplayImage(secondUserPicUrl, iv_product_owner,
						System.currentTimeMillis());
			}
			
			// Only the label changes here; onClick separately ignores taps on sold posts.
			if(post.isSold()){
				tv_sold_contact.setText("Sold Out");
			}else{
				tv_sold_contact.setText("Contact");
			}

		}
		// Registered even when post is null, because onClick checks for null itself.
		rl_contact_or_sold.setOnClickListener(this);

	}

	/**
	 * A private no-argument helper, distinct from Activity.findViewById(int), which it calls for
	 * each id. It runs textTypeFace last, because that method needs every text view already
	 * assigned.
	 */
	private void findViewById() {
		tvBack = (TextView) findViewById(R.id.textview_back_sold_contact);
		tvReportAbuse = (TextView) findViewById(R.id.textview_report_abuse);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		tv_product_name_top = (TextView) findViewById(R.id.tv_product_name);
		tvProductName = (TextView) findViewById(R.id.textProductName);
		tv_product_detail = (TextView) findViewById(R.id.adDetails);
		
		tv_first_user_name =(TextView) findViewById(R.id.textview_first_usename);
		tv_second_user_name =(TextView) findViewById(R.id.textview_second_usename);
		tv_my_college = (TextView) findViewById(R.id.textview_collegename_user_first);
		tv_product_college = (TextView) findViewById(R.id.textview_collegename_user_second);
		tv_product_location = (TextView) findViewById(R.id.textview_collegename_location);
		

		iv_my_image =(ImageView) findViewById(R.id.imgview_user_first);
		iv_product_owner = (ImageView) findViewById(R.id.imgview_user_second);
		
		imageLoader = new ImageLoader(this);
		mPrefs = AppPrefrences.getInstance(this);
		
		tv_sold_contact = (TextView) findViewById(R.id.textview_sold_contact);
		rl_contact_or_sold = (RelativeLayout)findViewById(R.id.rl_contact_or_sold);
		
		imageLocation = (ImageView)findViewById(R.id.imgview_collegename_location);
		imageCollegeFirst = (ImageView)findViewById(R.id.imgview_collegename_user_first);
		imageCollegeSecond = (ImageView)findViewById(R.id.imgview_collegename_user_second);
		
		rl_circle_fifth = (RelativeLayout)findViewById(R.id.rl_home_circle_fifth);
		rl_circle_first = (RelativeLayout)findViewById(R.id.rl_home_circle_first);
		vw_circle_first = findViewById(R.id.vw_circle_first);
		vw_circle_fourth = findViewById(R.id.vw_circle_fourth);
		
		textTypeFace();

	}
	
   public void textTypeFace(){
	   tv_product_name_top.setTypeface(mTypeFace.getTypeFaceBebasBold());
	   tvProductName.setTypeface(mTypeFace.getTypeFaceRobotoBold());
	   tv_product_detail.setTypeface(mTypeFace.getTypeFaceRobotoRegular());
	   tv_first_user_name.setTypeface(mTypeFace.getTypeFaceRobotoRegular());
	   tv_second_user_name.setTypeface(mTypeFace.getTypeFaceRobotoRegular());
	   tv_my_college.setTypeface(mTypeFace.getTypeFaceRobotoRegular());
	   tv_product_college.setTypeface(mTypeFace.getTypeFaceRobotoRegular());
	   tv_product_location.setTypeface(mTypeFace.getTypeFaceRobotoRegular());
	   tv_sold_contact.setTypeface(mTypeFace.getTypeFaceRobotoBold());
   }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a REPORT_ABUSE request answered with POST_MARKED_FOR_ABUSE is forwarded. The caller
		// receives the post id under "post", not the Post object.
		if (requestCode == REPORT_ABUSE && resultCode == AppConstants.POST_MARKED_FOR_ABUSE) {
			Intent intent = new Intent();
			intent.putExtra("post", post.getPost_id());
			setResult(AppConstants.POST_MARKED_FOR_ABUSE, intent);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent i = new Intent(this , HomeActivity.class);
		startActivity(i);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.rl_contact_or_sold:
			// Contact runs only for a non-null post that is not sold; a sold post's tap falls
			// through to break.
			if(post!= null){
				if(!post.isSold()){
					onClickContact();
				}
			}		
			break;
		}
	}

	public void onClickContact() {
		// Re-fetches the preferences into a local variable that shadows the field.
		AppPrefrences mPrefs = AppPrefrences.getInstance(this);
		String shareBody = String.format(SMS_BODY, post.getCreatedByName(),
				mPrefs.getFirstName(), mPrefs.getCollegeShortName(),
				post.getShortProductName());
		String MobileNumber = post.getContact();
		// The contact is appended to an "sms:" URI. With ACTION_VIEW and the "sms_body" extra, a
		// messaging app opens with the recipient and text prefilled.
		Uri smsUri = Uri.parse("sms:" + MobileNumber);
		Intent intent = new Intent(Intent.ACTION_VIEW, smsUri);

		intent.putExtra("sms_body", shareBody);
		startActivity(intent);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onEndSession in onStop so the session covers the visible period.
		FlurryAgent.onStartSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	
}
