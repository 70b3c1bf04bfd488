/*
 * Tests the ad-posting screens end to end under Robolectric. Each test opens a category form and
 * fills its spinners and fields through the helpers at the bottom. It checks the toast that each
 * rejected post shows, then posts and compares the record the test server stored, and the picture
 * bytes in S3, with what was entered. Setup signs in, loads the product listing into the local
 * database and serves a JPEG copy through a MediaStore provider that the test registers. The
 * helpers share the static Media.path and the jpeg bytes, and they treat spinner position 0 as the
 * unselected entry. Ads for the edit tests are seeded with store and reached through the YourAds
 * list with clickRow.
 */
package com.zalnolin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalnolin.activity.BooksPostAd;
import com.zalnolin.activity.CarEditPostAd;
import com.zalnolin.activity.CarsPostAd;
import com.zalnolin.activity.HomeActivity;
import com.zalnolin.activity.LaptopEditPostAd;
import com.zalnolin.activity.LaptopsPostAd;
import com.zalnolin.activity.MobileEditPostAd;
import com.zalnolin.activity.MobilesPostAd;
import com.zalnolin.activity.MotorCycleEditPostAd;
import com.zalnolin.activity.MotorCyclesPostAd;
import com.zalnolin.activity.PostSuccessful;
import com.zalnolin.activity.SelectCategoryPostAd;
import com.zalnolin.activity.YourAds;
import com.zalnolin.adapter.YourListAdsAdapter;
import com.zalnolin.constants.AppConstants;
import com.zalnolin.http.HTTPGetProductListing;
import com.zalnolin.http.HTTPUpsertPost;
import com.zalnolin.model.Post;
import com.zalnolin.persistance.DBAdapter;
import com.zalnolin.s3.S3Base;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PostAdTest extends AppTestBase {

	/** MediaStore as the gallery leaves it: one row whose DATA column holds the picked file. */
	public static class Media extends ContentProvider {
		/**
		 * Absolute path of the file the gallery hands back; setting it to null makes query return
		 * no cursor, which is how a test gets a pick that yields no picture.
		 */
		static String path;
		public boolean onCreate() { return true; }
		/**
		 * Ignores the URI, projection and selection, so any media query gets the same single row.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			if (path == null)
				return null;
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			c.addRow(new Object[] { path });
			return c;
		}
		public String getType(Uri u) { return "image/jpeg"; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Image view ids for picture slots 1 and 2; attach takes a 1-based slot number, so slot 1 maps
	 * to index 0.
	 */
	private static final int[] SLOTS = { R.id.productImg1, R.id.productImg2 };
	/**
	 * Previous calendar year, read once when the class loads; with MARCH it gives a purchase date
	 * before today whatever the current month.
	 */
	private static final String YEAR = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1);
	/**
	 * Index 2 is posted as dopm "3", as the checks below expect, so the posted month is one-based.
	 */
	private static final String MARCH = AppConstants.getMonthToString(2);
	/**
	 * Bytes of the picked picture, kept to compare byte for byte against what lands in S3.
	 */
	private byte[] jpeg;

	@Before
	public void signInLoadListingAndPicture() throws Exception {
		signIn();
		DBAdapter.init(context());
		// The listing must be in DBAdapter before any form opens, because the brand, model and
		// variant spinners are filled from it.
		new HTTPGetProductListing().parseData();
		// Polls until the parse has written the variant rows for Passion Pro, so no test starts
		// before the listing is loaded.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DBAdapter.getValuesForKey(context(), "variant", where("category", "4", "model", "Passion Pro")).contains("Disc");
			}
		});
		File file = new File(context().getCacheDir(), "picked.jpg");
		// The picture is copied into the app cache so the path served by Media points to a file
		// the app can read and upload.
		jpeg = Files.readAllBytes(new File("stubs/data/picture.jpg").toPath());
		Files.write(file.toPath(), jpeg);
		Media.path = file.getAbsolutePath();
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
	}

	@Test
	public void mobileAdGoesFromThePickersThroughTheChecksToTheServerAndS3() throws Exception {
		Activity a = openCategory(0);
		assertTrue(a instanceof MobilesPostAd);
		// Posting with nothing chosen shows the first failing check; the later post calls walk the
		// checks in order: brand, year, price, contact, pictures.
		post(a, "Please select brand");
		assertEquals(sorted("Apple", "Samsung"), items(a, R.id.spinner_select_brand_mobiles));
		pick(a, R.id.spinner_select_brand_mobiles, "Samsung");
		assertEquals(sorted("Galaxy Note 3", "Galaxy S4"), items(a, R.id.spinner_select_model_mobiles));
		pick(a, R.id.spinner_select_model_mobiles, "Galaxy Note 3");
		post(a, "Please select year");
		pick(a, R.id.spinner_select_year, YEAR);
		assertEquals(12, items(a, R.id.spinner_select_month).size());
		// Before a month is chosen the price spinner has no options and no approximate price is
		// shown; picking MARCH fills both.
		assertTrue(items(a, R.id.spinner_select_price).isEmpty());
		assertEquals("", text(a, R.id.text_approx_calc_price));
		pick(a, R.id.spinner_select_month, MARCH);
		assertTrue(text(a, R.id.text_approx_calc_price).contains("usually sells at Rs. 22000"));
		assertTrue(items(a, R.id.spinner_select_price).contains("22000"));
		post(a, "Please select price");
		pick(a, R.id.spinner_select_price, "22500");
		post(a, "Please give your 10 digit mobile number");
		String contact = contact();
		type(a, R.id.edittext_contact_numder, contact);
		// A valid contact alone is not enough: at least one picture is required.
		post(a, "Please select atleast 1 pictures");
		attach(a, 1);
		assertEquals(View.VISIBLE, a.findViewById(R.id.textview_remove1).getVisibility());
		// The remove link clears the slot and hides itself, so posting fails again on the picture
		// check.
		a.findViewById(R.id.textview_remove1).performClick();
		assertEquals(View.INVISIBLE, a.findViewById(R.id.textview_remove1).getVisibility());
		post(a, "Please select atleast 1 pictures");
		String picked = Media.path;
		Media.path = null; // a gallery that gives no cursor leaves the slot empty
		attach(a, 1);
		Media.path = picked;
		post(a, "Please select atleast 1 pictures");
		attach(a, 1);

		// The contact is already typed, so submit attaches no extra picture and the ad has exactly
		// the one picture in slot 1.
		Map<String, Object> p = submit(a, contact);
		check(p, "brand", "Samsung", "model", "Galaxy Note 3", "sp", "22500", "mrp", "22000", "category", "1",
				"custom", "0", "dopy", YEAR, "dopm", "3", "url", "1", "created_by_id", "100001");
		// The uploaded object must hold the exact bytes of the picked file, under the post id
		// returned by the server.
		assertArrayEquals(jpeg, server.object("ads/" + Post.makeImageUrl((String) p.get("post_id"), 1) + ".jpg"));
	}

	@Test
	public void laptopCarAndMotorcycleChainsNarrowToTheirListingPriceAndPostTheirOwnFields() throws Exception {
		Activity l = openCategory(1);
		assertTrue(l instanceof LaptopsPostAd);
		pick(l, R.id.spinner_select_brand_laptops, "HP");
		assertEquals(sorted("i5"), items(l, R.id.spinner_select_processor_laptops));
		pick(l, R.id.spinner_select_processor_laptops, "i5");
		assertEquals(sorted("4GB", "8GB"), items(l, R.id.spinner_select_ram_laptops));
		pick(l, R.id.spinner_select_ram_laptops, "8GB");
		assertEquals(sorted("1TB", "500GB"), items(l, R.id.spinner_select_harddisk_laptops));
		pick(l, R.id.spinner_select_harddisk_laptops, "1TB");
		pick(l, R.id.spinner_select_year, YEAR);
		pick(l, R.id.spinner_select_month, MARCH);
		assertTrue(text(l, R.id.text_approx_calc_price).contains("usually sells at Rs. 52000"));
		pick(l, R.id.spinner_select_price, "52200");
		check(submit(l, null), "brand", "HP", "processor", "i5", "ram", "8GB", "harddisk", "1TB", "sp", "52200",
				"mrp", "52000", "category", "2");

		Activity c = openCategory(2);
		assertTrue(c instanceof CarsPostAd);
		pick(c, R.id.spinner_select_brand_cars, "Maruti Suzuki");
		assertEquals(sorted("Alto 800", "Swift"), items(c, R.id.spinner_select_model_cars));
		pick(c, R.id.spinner_select_model_cars, "Swift");
		assertEquals(sorted("LXI", "VXI"), items(c, R.id.spinner_select_variant_cars));
		pick(c, R.id.spinner_select_variant_cars, "VXI");
		pick(c, R.id.spinner_select_fueltype, "Diesel");
		pick(c, R.id.spinner_select_year, YEAR);
		pick(c, R.id.spinner_select_month, MARCH);
		// For cars the price list stays empty after year and month until kilometres are typed, and
		// posting then fails on kilometres.
		assertTrue(items(c, R.id.spinner_select_price).isEmpty());
		post(c, "Please enter kilometers");
		type(c, R.id.edittext_enter_kilometers_car, "12000");
		assertTrue(text(c, R.id.text_approx_calc_price).contains("usually sells at Rs. 500000"));
		pick(c, R.id.spinner_select_price, "490000");
		// Diesel is sent as fuel_type "2", not as the spinner text.
		check(submit(c, null), "brand", "Maruti Suzuki", "model", "Swift", "variant", "VXI", "fuel_type", "2",
				"kms", "12000", "sp", "490000", "mrp", "500000", "category", "3");

		Activity m = openCategory(3);
		assertTrue(m instanceof MotorCyclesPostAd);
		pick(m, R.id.spinner_select_brand_motorcycles, "Bajaj");
		assertEquals(sorted("Pulsar 150"), items(m, R.id.spinner_select_model_motorcycles));
		pick(m, R.id.spinner_select_model_motorcycles, "Pulsar 150");
		assertEquals(sorted("DTSi", "Standard"), items(m, R.id.spinner_select_variant_motorcycles));
		pick(m, R.id.spinner_select_variant_motorcycles, "DTSi");
		pick(m, R.id.spinner_select_year, YEAR);
		pick(m, R.id.spinner_select_month, MARCH);
		type(m, R.id.edittext_enter_kilometers_motorcycles, "800");
		assertTrue(text(m, R.id.text_approx_calc_price).contains("usually sells at Rs. 65000"));
		pick(m, R.id.spinner_select_price, "64000");
		check(submit(m, null), "brand", "Bajaj", "model", "Pulsar 150", "variant", "DTSi", "kms", "800",
				"sp", "64000", "mrp", "65000", "category", "4");
	}

	@Test
	public void bookAdIsPostedAsCustomWithItsTypedPrices() throws Exception {
		Activity b = openCategory(4);
		assertTrue(b instanceof BooksPostAd);
		type(b, R.id.edittext_books_name, "Concepts of Physics");
		type(b, R.id.edittext_book_mrp, "450");
		type(b, R.id.edittext_price, "250");
		pick(b, R.id.spinner_select_year, YEAR);
		pick(b, R.id.spinner_select_month, MARCH);
		// The typed book name is posted as brand, and books are always custom ads here, with both
		// prices taken from the text fields.
		check(submit(b, null), "brand", "Concepts of Physics", "sp", "250", "mrp", "450", "custom", "1",
				"category", "5", "dopy", YEAR, "dopm", "3");
	}

	@Test
	public void didntFindLinksOpenTheEditScreenOfTheirCategoryWhichPostsACustomAd() throws Exception {
		// Each row holds a listing form, the edit screen it should open and the id of its "didn't
		// find" link; mobiles use a different link id.
		Object[][] links = { { MobilesPostAd.class, MobileEditPostAd.class, R.id.textview_click_here },
				{ LaptopsPostAd.class, LaptopEditPostAd.class, R.id.textview_didntfind },
				{ CarsPostAd.class, CarEditPostAd.class, R.id.textview_didntfind },
				{ MotorCyclesPostAd.class, MotorCycleEditPostAd.class, R.id.textview_didntfind } };
		for (Object[] link : links) {
			// The form's own link and the shared create_custom_post button must both lead to the
			// same edit screen.
			for (int id : new int[] { (Integer) link[2], R.id.create_custom_post }) {
				Activity form = open(new Intent(context(), (Class<?>) link[0]));
				form.findViewById(id).performClick();
				Intent edit = shadowOf(form).getNextStartedActivity();
				assertEquals(((Class<?>) link[1]).getName(), edit.getComponent().getClassName());
				assertEquals("new", edit.getStringExtra("post"));
				// The listing form finishes itself, so going back does not return to it.
				assertTrue(form.isFinishing());
				assertNotNull(open(edit));
			}
		}

		Activity m = open(new Intent(context(), MobilesPostAd.class));
		m.findViewById(R.id.textview_click_here).performClick();
		Activity e = open(shadowOf(m).getNextStartedActivity());
		type(e, R.id.edittext_enter_brands_mobiles, "Nokia");
		type(e, R.id.edittext_enter_model_mobiles, "Lumia 520");
		type(e, R.id.edittext_price, "4500");
		pick(e, R.id.spinner_select_year, YEAR);
		pick(e, R.id.spinner_select_month, MARCH);
		// No MRP field was filled, so mrp is posted as "0" and the ad as custom.
		check(submit(e, null), "brand", "Nokia", "model", "Lumia 520", "sp", "4500", "mrp", "0", "custom", "1",
				"category", "1");
	}

	@Test
	public void editScreensPostNoAdWithAnEmptyPriceOrClearedKilometres() throws Exception {
		Activity m = open(new Intent(context(), MobileEditPostAd.class).putExtra("post", "new"));
		type(m, R.id.edittext_enter_brands_mobiles, "Nokia");
		type(m, R.id.edittext_enter_model_mobiles, "Lumia 520");
		pick(m, R.id.spinner_select_year, YEAR);
		pick(m, R.id.spinner_select_month, MARCH);
		type(m, R.id.edittext_price, "4500");
		// Clearing the field after typing must count as no price, not as the earlier 4500.
		type(m, R.id.edittext_price, "");
		post(m, "Please select price");

		Activity l = open(new Intent(context(), LaptopEditPostAd.class).putExtra("post", "new"));
		type(l, R.id.edittext_enter_brands_laptops, "Lenovo");
		type(l, R.id.edittext_enter_processor_laptops, "i3");
		type(l, R.id.edittext_enter_ram_laptops, "4GB");
		type(l, R.id.edittext_enter_harddisk_laptops, "500GB");
		pick(l, R.id.spinner_select_year, YEAR);
		pick(l, R.id.spinner_select_month, MARCH);
		post(l, "Please select price");

		Activity c = open(new Intent(context(), CarEditPostAd.class).putExtra("post", "new"));
		type(c, R.id.edittext_enter_brands_cars, "Tata");
		type(c, R.id.edittext_enter_model_cars, "Nano");
		type(c, R.id.edittext_update_kilometers_car, "12000");
		type(c, R.id.edittext_update_kilometers_car, "");
		post(c, "Please enter kilometers");
		type(c, R.id.edittext_update_kilometers_car, "12000");
		pick(c, R.id.spinner_select_fueltype, "Petrol");
		pick(c, R.id.spinner_select_year, YEAR);
		pick(c, R.id.spinner_select_month, MARCH);
		post(c, "Please select price");

		// The count is recorded so the next lines can prove that typing brand and model on the
		// motorcycle edit screen shows no toast by itself.
		int toasts = ShadowToast.shownToastCount();
		Activity b = open(new Intent(context(), MotorCycleEditPostAd.class).putExtra("post", "new"));
		type(b, R.id.edittext_enter_brands_motorcycles, "TVS");
		type(b, R.id.edittext_enter_model_motorcycles, "Apache");
		assertEquals(toasts, ShadowToast.shownToastCount());
		type(b, R.id.edittext_update_kilometers_motorcycle, "800");
		// A kilometre field typed and then emptied is rejected with the kilometres message, as on
		// the car screen.
		type(b, R.id.edittext_update_kilometers_motorcycle, "");
		post(b, "Please enter kilometers");
		type(b, R.id.edittext_update_kilometers_motorcycle, "800");
		pick(b, R.id.spinner_select_year, YEAR);
		pick(b, R.id.spinner_select_month, MARCH);
		post(b, "Please select price");
	}

	@Test
	public void editFromYourAdsUpdatesTheAdAndNumbersNewPicturesAfterTheStoredOne() throws Exception {
		// Seeds a stored mobile ad with picture 1 already in S3, then edits it through the YourAds
		// list.
		String id = store("brand", "Apple", "model", "iPhone 5", "sp", 24000, "mrp", 25000, "category", 1, "custom", 0);
		YourAds y = open(new Intent(context(), YourAds.class));
		clickRow(y, id, R.id.button_edit);
		Intent intent = waitForStart(y);
		assertEquals(MobileEditPostAd.class.getName(), intent.getComponent().getClassName());
		// "old" with the serialized Post tells the edit screen to load an existing ad, unlike the
		// "new" used by the "didn't find" links.
		assertEquals("old", intent.getStringExtra("post"));
		assertEquals(id, ((Post) intent.getSerializableExtra("old")).getPost_id());

		final Activity e = open(intent);
		// The price spinner is filled after the screen opens, so the test waits until 24000 is
		// selected before reading the other fields.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Spinner price = (Spinner) e.findViewById(R.id.spinner_select_price);
				return "24000".equals(String.valueOf(price.getSelectedItem()));
			}
		});
		assertEquals("Apple", text(e, R.id.edittext_enter_brands_mobiles));
		assertEquals("iPhone 5", text(e, R.id.edittext_enter_model_mobiles));
		assertEquals(YEAR, ((Spinner) e.findViewById(R.id.spinner_select_year)).getSelectedItem());
		assertEquals(MARCH, ((Spinner) e.findViewById(R.id.spinner_select_month)).getSelectedItem());
		// A stored picture is shown from its https URL, held in the slot tag; slot 2 stays empty,
		// so only remove1 is visible.
		assertTrue(((String) e.findViewById(R.id.productImg1).getTag()).startsWith("https://"));
		assertEquals(View.VISIBLE, e.findViewById(R.id.textview_remove1).getVisibility());
		assertEquals(View.INVISIBLE, e.findViewById(R.id.textview_remove2).getVisibility());

		((Spinner) e.findViewById(R.id.spinner_select_price)).setSelection(0);
		// Selecting position 0, the unselected entry, must make the next post fail on price.
		idle();
		post(e, "Please select price");
		pick(e, R.id.spinner_select_price, "24000");
		// The new picture goes into slot 2, after the stored one.
		attach(e, 2);
		String contact = contact();
		Map<String, Object> p = submit(e, contact);
		// The same post_id is sent, so the ad is updated rather than created; url becomes "2" with
		// the new picture.
		check(p, "post_id", id, "sp", "24000", "mrp", "25000", "custom", "0", "url", "2");
		assertArrayEquals(jpeg, server.object("ads/" + id + "_2.jpg"));
		// The stored first picture must survive the update.
		assertNotNull(server.object("ads/" + id + "_1.jpg"));
	}

	@Test
	public void removingAStoredPictureDeletesItFromS3AndDeleteMarksTheAdSold() throws Exception {
		String id = store("brand", "HC Verma", "sp", 300, "mrp", 500, "category", 5, "custom", 1);
		final String key = "ads/" + id + "_1.jpg";
		YourAds y = open(new Intent(context(), YourAds.class));
		clickRow(y, id, R.id.button_edit);
		Intent intent = waitForStart(y);
		// A stored custom book ad reopens on BooksPostAd itself, prefilled from the stored post.
		assertEquals(BooksPostAd.class.getName(), intent.getComponent().getClassName());
		Activity b = open(intent);
		assertEquals("HC Verma", text(b, R.id.edittext_books_name));
		assertEquals("300", text(b, R.id.edittext_price));
		assertEquals(View.VISIBLE, b.findViewById(R.id.textview_remove1).getVisibility());
		assertNotNull(server.object(key));
		b.findViewById(R.id.textview_remove1).performClick();
		assertEquals(View.INVISIBLE, b.findViewById(R.id.textview_remove1).getVisibility());
		// The S3 delete happens after the click returns, so the test polls until the object is
		// gone.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.object(key) == null;
			}
		});

		// A fresh YourAds is opened because the first one already started the edit screen.
		YourAds again = open(new Intent(context(), YourAds.class));
		clickRow(again, id, R.id.button_delete);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to delete this ad?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(HomeActivity.class.getName(), waitForStart(again).getComponent().getClassName());
		// Delete keeps the post on the server and sets sold_at to a positive value instead.
		assertTrue(Long.parseLong(String.valueOf(find("post_id", id).get("sold_at"))) > 0);
	}

	/**
	 * Positions 0 to 4 open mobiles, laptops, cars, motorcycles and books, as the tests assert. A
	 * fresh row view is built and clicked, so no layout pass is needed.
	 */
	private static Activity openCategory(int position) throws Exception {
		Activity select = open(new Intent(context(), SelectCategoryPostAd.class));
		ListView list = (ListView) select.findViewById(R.id.listView_select_catogery);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return open(shadowOf(select).getNextStartedActivity());
	}

	/**
	 * Advances the main looper by 300 ms so posted work such as spinner selection callbacks and UI
	 * updates runs before the next assertion.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/**
	 * Starts at index 1 because position 0 is the unselected entry; items are matched by their
	 * string form. Fails the test if the item is not offered.
	 */
	private static void pick(Activity a, int spinner, String item) {
		Spinner s = (Spinner) a.findViewById(spinner);
		for (int i = 1; i < s.getAdapter().getCount(); i++) {
			if (item.equals(String.valueOf(s.getAdapter().getItem(i)))) {
				s.setSelection(i);
				idle();
				return;
			}
		}
		fail(item + " not offered");
	}

	/**
	 * Also skips position 0 and sorts, so a result can be compared with sorted(...) whatever order
	 * the adapter uses.
	 */
	private static List<String> items(Activity a, int spinner) {
		Adapter adapter = ((Spinner) a.findViewById(spinner)).getAdapter();
		List<String> items = new ArrayList<String>();
		for (int i = 1; i < adapter.getCount(); i++)
			items.add(String.valueOf(adapter.getItem(i)));
		Collections.sort(items);
		return items;
	}

	private static List<String> sorted(String... items) {
		// Arrays.asList gives a fixed-size list, which can still be sorted in place; List.equals
		// then compares it element by element with the ArrayList from items.
		List<String> list = Arrays.asList(items);
		Collections.sort(list);
		return list;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * Asserts the post was rejected: the expected toast is the latest one and the activity is not
	 * finishing.
	 */
	private static void post(Activity a, String toast) {
		a.findViewById(R.id.textview_post_ad).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	/**
	 * A 9 followed by nine zero-padded digits of the microsecond clock, for ten digits in all. For
	 * example, 1234567890123 µs gives 567890123 and "9567890123", and 42 gives "9000000042".
	 * submit and find use it as the key that locates the stored post.
	 */
	private static String contact() {
		return String.format("9%09d", System.nanoTime() / 1000 % 1000000000L);
	}

	private void attach(Activity a, int slot) {
		a.findViewById(SLOTS[slot - 1]).performClick();
		// Dialog item 1 must start a chooser wrapping ACTION_PICK; its result carries a media URI
		// that Media answers.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		idle();
		// With Media.path null this asserts the slot tag stayed null, so the slot counts as empty.
		assertEquals(Media.path, a.findViewById(SLOTS[slot - 1]).getTag());
	}

	/** Fills contact (and a picture when none is set), posts and returns what the server stored. */
	private Map<String, Object> submit(Activity a, String contact) throws Exception {
		// With no contact given, submit adds a fresh contact and a picture in slot 1; passing a
		// contact means the caller has already attached pictures.
		if (contact == null) {
			contact = contact();
			attach(a, 1);
		}
		type(a, R.id.edittext_contact_numder, contact);
		a.findViewById(R.id.textview_post_ad).performClick();
		// Success is judged by the start of PostSuccessful, then the stored post is found by its
		// unique contact.
		assertEquals(PostSuccessful.class.getName(), waitForStart(a).getComponent().getClassName());
		return find("contact", contact);
	}

	/**
	 * Compares string forms, so numeric fields match their text; the first matching post is
	 * returned.
	 */
	private static Map<String, Object> find(String key, String value) {
		for (Map<String, Object> p : server.posts())
			if (value.equals(String.valueOf(p.get(key))))
				return p;
		throw new AssertionError("no post with " + key + " " + value);
	}

	/**
	 * Takes alternating key and value pairs and reports the key on failure; an absent key reads as
	 * "null".
	 */
	private static void check(Map<String, Object> post, String... keysAndValues) {
		for (int i = 0; i < keysAndValues.length; i += 2)
			assertEquals(keysAndValues[i], keysAndValues[i + 1], String.valueOf(post.get(keysAndValues[i])));
	}

	/** A post of the signed-in user with one stored picture, as an earlier CreatePostAsyncTask leaves it. */
	private String store(Object... keysAndValues) throws Exception {
		// Caller pairs come first; the fixed fields below are put after them, so they override any
		// caller value for the same key.
		HashMap<String, Object> values = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			values.put((String) keysAndValues[i], keysAndValues[i + 1]);
		values.put("dopy", Integer.valueOf(YEAR));
		values.put("dopm", 3);
		values.put("contact", contact());
		values.put("colg_id", 1);
		values.put("colg_name", "IITD");
		values.put("url", 1);
		// Returns the id the server assigns; the picked file is then uploaded as picture 1 of that
		// id, matching url 1.
		String id = new HTTPUpsertPost(context()).sendPostBody(values);
		new S3Base().uploadFile(S3Base.BASE_DIR.ads, Post.makeImageUrl(id, 1), Media.path);
		return id;
	}

	private static void clickRow(YourAds y, final String postId, int button) throws Exception {
		ListView list = (ListView) y.findViewById(R.id.yourAdsList);
		final YourListAdsAdapter adapter = (YourListAdsAdapter) list.getAdapter();
		// The list loads after the activity opens, so the test waits until the adapter holds the
		// post before clicking.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return adapter.getPostById(postId) != null;
			}
		});
		// Clicks the button in a fresh view of each row carrying the id, built by the adapter's
		// getView.
		for (int i = 0; i < adapter.getCount(); i++)
			if (postId.equals(adapter.getItem(i).getPost_id()))
				adapter.getView(i, null, list).findViewById(button).performClick();
	}
}
