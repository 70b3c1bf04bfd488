/*
 * Tests browsing against the stub server of AppTestBase, under Robolectric. Each test signs in,
 * creates posts through HTTPUpsertPost with pictures uploaded through S3Base, and opens
 * HomeActivity. It then checks the first page with its advert, the More Ads footer, the bottom
 * tabs, category filtering, post details, reporting abuse back through the result chain, and the
 * rate-us buttons. Helpers dig the AllAdsListAdapter out of the list's header wrapper, and they
 * wait for loading dialogs to close before asserting.
 */
package com.zalnolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnolin.activity.HomeActivity;
import com.zalnolin.activity.RateUs;
import com.zalnolin.activity.ReportAbuse;
import com.zalnolin.activity.SelectCategoryPostAd;
import com.zalnolin.activity.ThankYouReportAbuse;
import com.zalnolin.activity.ViewPostDetails;
import com.zalnolin.activity.YourAds;
import com.zalnolin.adapter.AllAdsListAdapter;
import com.zalnolin.constants.AppConstants;
import com.zalnolin.http.HTTPSoldPost;
import com.zalnolin.http.HTTPUpsertPost;
import com.zalnolin.model.Post;
import com.zalnolin.s3.S3Base;
import com.zalnolin.view.CirclePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends AppTestBase {

	/**
	 * The purchase date is 27 months back, so details should read "2 Years 3 Months Old".
	 */
	private static final Calendar BOUGHT = Calendar.getInstance();
	static {
		BOUGHT.add(Calendar.MONTH, -27);
	}

	/**
	 * Creates a post on the server and returns its id, the trimmed response body. It then uploads
	 * pictures, each a tiny 7 x 5 JPEG, under the names makeImageUrl gives. The width of 7 later
	 * identifies a loaded picture.
	 */
	private static String post(int category, String colgName, int pictures) throws Exception {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("category", category);
		// nanoTime makes each brand and contact unique across posts.
		m.put("brand", "Brand" + System.nanoTime());
		m.put("model", "X1");
		m.put("dopy", BOUGHT.get(Calendar.YEAR));
		// Calendar months count from 0, while dopm counts from 1.
		m.put("dopm", BOUGHT.get(Calendar.MONTH) + 1);
		m.put("sp", 15000);
		// Together with sp, this gives "You Save : 25%": (20000 - 15000) / 20000.
		m.put("mrp", 20000);
		m.put("contact", "98" + (System.nanoTime() % 100000000L));
		m.put("colg_id", 1);
		m.put("colg_name", colgName);
		m.put("custom", 0);
		m.put("url", pictures);
		m.put("created_by_name", "Rahul");
		String id = new HTTPUpsertPost(context()).sendPostBody(m).trim();
		for (int n = 1; n <= pictures; n++) {
			File jpeg = File.createTempFile("pic", ".jpg");
			jpeg.deleteOnExit();
			ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
			new S3Base().uploadFile(S3Base.BASE_DIR.ads, Post.makeImageUrl(id, n), jpeg);
		}
		return id;
	}

	/**
	 * Waits until no dialog is showing. The tests treat that as the end of loading when Home opens
	 * or More Ads is pressed.
	 */
	private static void settle() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d == null || !d.isShowing();
			}
		});
	}

	private static HomeActivity home(Intent intent) throws Exception {
		HomeActivity home = open(intent);
		settle();
		return home;
	}

	private static ListView list(HomeActivity home) {
		return (ListView) home.findViewById(R.id.listView1);
	}

	private static AllAdsListAdapter ads(HomeActivity home) {
		// The list has a footer, so its adapter is a HeaderViewListAdapter, and the ads adapter is
		// the one it wraps.
		return (AllAdsListAdapter) ((HeaderViewListAdapter) list(home).getAdapter()).getWrappedAdapter();
	}

	private static Button moreAds(HomeActivity home) {
		HeaderViewListAdapter a = (HeaderViewListAdapter) list(home).getAdapter();
		// The footer, when present, is the last row, and null means the list has no footer.
		return a.getFootersCount() == 0 ? null : (Button) a.getView(a.getCount() - 1, null, list(home));
	}

	private static int indexOf(HomeActivity home, String id) {
		for (int i = 0; i < ads(home).getCount(); i++)
			if (id.equals(ads(home).getItem(i).getPost_id()))
				return i;
		return -1;
	}

	private static Intent tap(HomeActivity home, String id) {
		int i = indexOf(home, id);
		assertTrue("post " + id + " listed", i >= 0);
		list(home).performItemClick(null, i, i);
		// Returns the intent the tap started, or null if nothing started.
		return shadowOf(home).getNextStartedActivity();
	}

	private static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	/** HOME on Home opens a fresh, unfiltered Home: the first page of all posts, each once, newest first. */
	private static void homeTabShowsFirstPageOnce(HomeActivity home, String... newest) throws Exception {
		// The Home tab must open a new HomeActivity without a CATEGORY extra and finish the
		// current one.
		Intent again = click(home, R.id.ll_bottom_home);
		assertEquals(HomeActivity.class.getName(), again.getComponent().getClassName());
		assertFalse(again.hasExtra("CATEGORY"));
		assertTrue(home.isFinishing());
		AllAdsListAdapter fresh = ads(home(again));
		for (int i = 0; i < newest.length; i++)
			assertEquals(newest[i], fresh.getItem(i).getPost_id());
		Set<String> seen = new HashSet<String>();
		for (int i = 0; i < fresh.getCount(); i++)
			assertTrue("listed once", seen.add(fresh.getItem(i).getPost_id()));
		// A fresh first page ends with an advert.
		assertEquals(AppConstants.TYPE.system, fresh.getItem(fresh.getCount() - 1).post_type);
	}

	@Test
	public void homeListsAPageWithAdvertsLoadsMoreOpensPostsAndTabs() throws Exception {
		signIn();
		List<String> ids = new ArrayList<String>();
		// Eleven posts fill a page of ten newest with one left over. Rows 0 to 9 hold ids[10] down
		// to ids[1], row 10 is the advert, and ids[0] only arrives after More Ads.
		for (int i = 0; i < 11; i++)
			ids.add(post(1, "IITD", 0));
		HomeActivity home = home(new Intent(context(), HomeActivity.class));

		AllAdsListAdapter ads = ads(home);
		assertEquals(11, ads.getCount());
		for (int i = 0; i < 10; i++)
			assertEquals(ids.get(10 - i), ads.getItem(i).getPost_id());
		Post advert = ads.getItem(10);
		assertEquals(AppConstants.TYPE.system, advert.post_type);
		View row = ads.getView(10, null, list(home));
		// Advert rows hide the picture area, and tapping one starts nothing.
		assertEquals(View.GONE, row.findViewById(R.id.ll_image).getVisibility());
		list(home).performItemClick(null, 10, 10);
		assertNull(shadowOf(home).getNextStartedActivity());

		Button more = moreAds(home);
		assertEquals("More Ads", more.getText().toString());
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		settle();
		assertTrue("next page appended", ads(home).getCount() > 11);
		assertEquals(ids.get(0), ads(home).getItem(11).getPost_id());
		int secondPage = 0;
		for (int i = 11; i < ads(home).getCount(); i++)
			if (ads(home).getItem(i).post_type == AppConstants.TYPE.customer)
				secondPage++;
		// The footer stays visible only while a page brings a full ten customer posts.
		assertEquals(secondPage >= 10, moreAds(home) != null && moreAds(home).getVisibility() == View.VISIBLE);

		Intent details = tap(home, ids.get(3));
		assertEquals(ViewPostDetails.class.getName(), details.getComponent().getClassName());
		assertEquals(ids.get(3), ((Post) details.getSerializableExtra("post")).getPost_id());

		Intent postAd = click(home, R.id.ll_bottom_postad);
		assertEquals(SelectCategoryPostAd.class.getName(), postAd.getComponent().getClassName());
		// The Post Ad tab opens the category picker without WHERE, and that missing extra
		// separates it from the Filter tab.
		assertFalse(postAd.hasExtra("WHERE"));
		assertTrue(home.isFinishing());
		assertEquals(YourAds.class.getName(), click(home, R.id.ll_bottom_yourad).getComponent().getClassName());
		// Reversing ids[1..10] gives the ten newest posts, newest first.
		List<String> firstPage = new ArrayList<String>(ids.subList(1, 11));
		Collections.reverse(firstPage);
		homeTabShowsFirstPageOnce(home, firstPage.toArray(new String[0]));
	}

	@Test
	public void filterTabPicksACategoryAndHomeShowsOnlyIt() throws Exception {
		signIn();
		String car = post(3, "IITD", 0);
		String mobile = post(1, "IITD", 0);
		HomeActivity home = home(new Intent(context(), HomeActivity.class));

		Intent filter = click(home, R.id.ll_bottom_filter);
		assertEquals(SelectCategoryPostAd.class.getName(), filter.getComponent().getClassName());
		assertEquals("WHERE", filter.getStringExtra("WHERE"));
		SelectCategoryPostAd select = open(filter);
		((ListView) select.findViewById(R.id.listView_select_catogery)).performItemClick(null, 2, 2);
		Intent filtered = shadowOf(select).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), filtered.getComponent().getClassName());
		assertEquals(3, filtered.getIntExtra("CATEGORY", 0));

		HomeActivity cars = home(filtered);
		assertTrue(indexOf(cars, car) >= 0);
		assertEquals(-1, indexOf(cars, mobile));
		for (int i = 0; i < ads(cars).getCount(); i++)
			if (ads(cars).getItem(i).post_type == AppConstants.TYPE.customer)
				assertEquals(3, ads(cars).getItem(i).getCategory());
		// mobile was created after car, so the unfiltered Home lists it first.
		homeTabShowsFirstPageOnce(cars, mobile, car);
	}

	@Test
	public void detailsShowPicturesPricesCollegesAndContactUnlessSold() throws Exception {
		signIn();
		String same = post(1, "IITD", 2);
		String other = post(1, "DCE", 0);
		HomeActivity home = home(new Intent(context(), HomeActivity.class));

		Intent intent = tap(home, same);
		ViewPostDetails details = open(intent);
		final ViewPager pager = (ViewPager) details.findViewById(R.id.view_pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertTrue(details.findViewById(R.id.indicator) instanceof CirclePageIndicator);
		// Waits until the first page shows the 7-pixel-wide bitmap from the stub storage rather
		// than the placeholder.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				if (pager.getChildCount() == 0)
					return false;
				Drawable d = ((ImageView) pager.getChildAt(0)).getDrawable();
				return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 7;
			}
		});
		assertEquals("2 Years 3 Months Old\r\nNew Price : Rs. 20000 | Asking Price: 15000\r\nYou Save : 25%",
				((TextView) details.findViewById(R.id.adDetails)).getText().toString());
		// This circle is hidden when the post has pictures and shown when it has none, as checked
		// for other below.
		assertEquals(View.INVISIBLE, details.findViewById(R.id.rl_home_circle_first).getVisibility());
		assertEquals(View.VISIBLE, details.findViewById(R.id.textview_report_abuse).getVisibility());
		Post shown = (Post) intent.getSerializableExtra("post");
		// Contact opens an SMS to the post's number with a body that names the product.
		Intent sms = click(details, R.id.rl_contact_or_sold);
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("sms:" + shown.getContact(), sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains(shown.getShortProductName()));

		details = open(tap(home, other));
		assertEquals(View.VISIBLE, details.findViewById(R.id.rl_home_circle_first).getVisibility());
		assertEquals(0, ((ViewPager) details.findViewById(R.id.view_pager)).getAdapter().getCount());

		// A new Home is opened so the list reloads and carries the sold state.
		assertTrue(new HTTPSoldPost(context()).markSold(other));
		details = open(tap(home(new Intent(context(), HomeActivity.class)), other));
		assertEquals("Sold Out", ((TextView) details.findViewById(R.id.textview_sold_contact)).getText().toString());
		assertEquals(View.GONE, details.findViewById(R.id.textview_report_abuse).getVisibility());
		// On a sold post, Contact shows "Sold Out", report is hidden, and tapping starts nothing.
		assertNull(click(details, R.id.rl_contact_or_sold));
		// Details opened without a post extra must still build.
		assertNotNull(open(new Intent(context(), ViewPostDetails.class)));
	}

	@Test
	public void reportAbuseSendsTheReasonAndHomeDropsThePost() throws Exception {
		signIn();
		final String id = post(2, "IITD", 0);
		HomeActivity home = home(new Intent(context(), HomeActivity.class));
		Intent toDetails = tap(home, id);
		ViewPostDetails details = open(toDetails);

		Intent toReport = click(details, R.id.textview_report_abuse);
		assertEquals(ReportAbuse.class.getName(), toReport.getComponent().getClassName());
		ReportAbuse report = open(toReport);
		((ListView) report.findViewById(R.id.listView_select_report_abuse)).performItemClick(null, 1, 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Map<String, Object> r : server.reports())
					if (id.equals(r.get("post_id")) && "1".equals(String.valueOf(r.get("reason"))))
						return true;
				return false;
			}
		});
		// The thank-you dialog's back button finishes the report screen with result code 1 and the
		// post id.
		Dialog thanks = ShadowDialog.getLatestDialog();
		assertTrue(thanks.isShowing());
		thanks.findViewById(R.id.textview_back_report_abuse).performClick();
		assertTrue(report.isFinishing());
		assertEquals(1, shadowOf(report).getResultCode());
		assertEquals(id, shadowOf(report).getResultIntent().getStringExtra("post"));

		// The result is passed back by hand: details finish with the same result, and Home then
		// drops the post from its list.
		shadowOf(details).receiveResult(toReport, 1, shadowOf(report).getResultIntent());
		assertTrue(details.isFinishing());
		assertEquals(1, shadowOf(details).getResultCode());
		assertEquals(id, shadowOf(details).getResultIntent().getStringExtra("post"));

		shadowOf(home).receiveResult(toDetails, 1, shadowOf(details).getResultIntent());
		assertEquals(-1, indexOf(home, id));

		// The standalone thank-you screen's back button opens Home.
		ThankYouReportAbuse screen = open(new Intent(context(), ThankYouReportAbuse.class));
		assertEquals(HomeActivity.class.getName(),
				click(screen, R.id.textview_back_report_abuse).getComponent().getClassName());
	}

	@Test
	public void rateUsOkOpensHomeWhichOpensTheStoreNoAndLaterDoNot() throws Exception {
		signIn();
		// OK goes to Home with a url extra, and Home then opens the store address.
		Intent ok = click(open(new Intent(context(), RateUs.class)), R.id.textview_ok);
		assertEquals(HomeActivity.class.getName(), ok.getComponent().getClassName());
		assertNotNull(ok.getStringExtra("url"));
		Intent store = shadowOf(home(ok)).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(AppConstants.APP_STORE_URL, store.getDataString());

		// No and Remind Me Later go to Home without url, so Home starts nothing.
		for (int button : new int[] { R.id.textview_no, R.id.textview_remindme_later }) {
			Intent back = click(open(new Intent(context(), RateUs.class)), button);
			assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
			assertFalse(back.hasExtra("url"));
			assertNull(shadowOf(home(back)).getNextStartedActivity());
		}
	}
}
