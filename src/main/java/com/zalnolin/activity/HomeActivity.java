/*
 * Shows a paged list of posts, optionally limited to a category passed in the launching intent,
 * and a bottom tab bar that opens other screens. onCreate builds the load-more button and tab bar
 * through footer(), attaches the button as a list footer, then starts FetchAllPostsAsyncTask for
 * page 0 with the shared adapter; each button click starts another fetch for page + 1. Tapping a
 * customer post opens its details for a result, and a report result passes the returned post id to
 * adapter.updateDisplay. Flurry analytics sessions follow onStart and onStop.
 */
package com.zalnolin.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.zalnolin.AppTypeFace;
import com.zalnolin.R;
import com.zalnolin.adapter.AllAdsListAdapter;
import com.zalnolin.apputils.Utils;
import com.zalnolin.constants.AppConstants;
import com.zalnolin.model.Post;
import com.zalnolin.persistance.DBAdapter;
import com.zalnolin.tasks.FetchAllPostsAsyncTask;

public class HomeActivity extends Activity implements View.OnClickListener {
	private ListView listView;
	private static final int VIEW_POST_DETAILS = 1;
	private AllAdsListAdapter adapter;
	private AppTypeFace mTypeFace = new AppTypeFace(this);
	/**
	 * Page counter shared by the first fetch and the load-more button; only addFooter and
	 * removeFooter advance it.
	 */
	private int page = 0;
	private TextView tvTopName;
	private Button btnLoadMore;

	/**
	 * Stays null when the intent has no extras; holds 0 when extras exist without a CATEGORY key,
	 * because Bundle.getInt defaults to 0.
	 */
	private Integer categoryFilteredOn;
	private LinearLayout ll_bottom_filter;
	private LinearLayout ll_bottom_home;
	private LinearLayout ll_bottom_postad;
	private LinearLayout ll_bottom_yourad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_home_main_);

		tvTopName = (TextView) findViewById(R.id.top_tv);
		tvTopName.setTypeface(mTypeFace.getTypeFaceBebasBold());

		// Only the presence of the url extra matters, and its value is never used; the fixed
		// APP_STORE_URL opens instead, no category is read, and the list below still loads with a
		// null category.
		if (getIntent().getStringExtra("url") != null) {
			Intent openPlaystoreIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(AppConstants.APP_STORE_URL));
			startActivity(openPlaystoreIntent);
		} else if (getIntent() != null && getIntent().getExtras() != null) {
			categoryFilteredOn = getIntent().getExtras().getInt("CATEGORY");
		}
		page = 0;
		// footer() has to run first because it creates btnLoadMore, which is attached to the list
		// just below.
		footer();
		listView = (ListView) findViewById(R.id.listView1);

		if (adapter == null) {
			adapter = new AllAdsListAdapter(HomeActivity.this);
			// The footer is attached before setAdapter, an order that older ListView versions
			// require.
			listView.addFooterView(btnLoadMore);
			listView.setAdapter(adapter);
		}
		new FetchAllPostsAsyncTask(HomeActivity.this, categoryFilteredOn,
				adapter, page).execute();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {

				Post post = adapter.getItem(position);
				// Taps on posts of any other type do nothing.
				if (post.post_type == AppConstants.TYPE.customer) {
					Intent intent = new Intent(HomeActivity.this,
							ViewPostDetails.class);
					intent.putExtra("post", post);
					startActivityForResult(intent, VIEW_POST_DETAILS);
				}
			}
		});
	}

	public void addFooter() {
		// Both footer methods advance the page; with page at 1 after one call, the next button
		// click requests page 2.
		page++;
		btnLoadMore.setVisibility(View.VISIBLE);

	}

	public void removeFooter() {
		// Once the footer view is removed, no further load-more clicks can reach this list.
		page++;
		listView.removeFooterView(btnLoadMore);

	}

	public void onBackPressed() {
		super.onBackPressed();
		// The static DBAdapter.close() runs only on the back key; leaving through the tab bar does
		// not call it.
		DBAdapter.close();

	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case VIEW_POST_DETAILS:
			// The detail screen returns POST_MARKED_FOR_ABUSE once the post has been reported.
			if (resultCode == AppConstants.POST_MARKED_FOR_ABUSE) {
				// Here the post extra carries the post's id as a string, not the Post object sent
				// to the details screen.
				String post_id = data.getStringExtra("post");
				adapter.updateDisplay(post_id);// update the displaying-list
			}
			break;

		}

	}

	public void footer() {
		btnLoadMore = new Button(HomeActivity.this);
		// The button takes no space until addFooter() shows it.
		btnLoadMore.setVisibility(View.GONE);
		btnLoadMore.setText("More Ads");
		btnLoadMore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// page is not changed here, so repeated clicks before addFooter or removeFooter
				// runs request the same page.
				new FetchAllPostsAsyncTask(HomeActivity.this,
						categoryFilteredOn, adapter, page + 1).execute();
			}
		});

		ll_bottom_filter = (LinearLayout) findViewById(R.id.ll_bottom_filter);
		ll_bottom_home = (LinearLayout) findViewById(R.id.ll_bottom_home);
		ll_bottom_postad = (LinearLayout) findViewById(R.id.ll_bottom_postad);
		ll_bottom_yourad = (LinearLayout) findViewById(R.id.ll_bottom_yourad);

		ll_bottom_filter.setOnClickListener(this);
		ll_bottom_home.setOnClickListener(this);
		ll_bottom_yourad.setOnClickListener(this);
		ll_bottom_postad.setOnClickListener(this);
		Utils.setGlowBottom(this, AppConstants.BOTTOM_HOME, ll_bottom_home, ll_bottom_filter,
				ll_bottom_postad, ll_bottom_yourad);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_bottom_home:
			// The new intent has no extras, so the restarted screen loads from page 0 with a null
			// category.
			startActivity(new Intent(HomeActivity.this, HomeActivity.class));
			finish();
			break;
		case R.id.ll_bottom_filter:
			Intent filterintent = new Intent(HomeActivity.this,
					SelectCategoryPostAd.class);
			// The WHERE extra is the only difference from the post-ad tab, which opens the same
			// screen without it.
			filterintent.putExtra("WHERE", "WHERE");
			startActivity(filterintent);
			finish();
			break;
		case R.id.ll_bottom_postad:
			startActivity(new Intent(HomeActivity.this,
					SelectCategoryPostAd.class));
			finish();

			break;
		case R.id.ll_bottom_yourad:
			startActivity(new Intent(HomeActivity.this, YourAds.class));
			finish();

			break;
		default:
			break;
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// The Flurry session spans the visible lifetime: it opens in onStart and closes in onStop.
		FlurryAgent.onStartSession(this);

	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
