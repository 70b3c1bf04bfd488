/*
 * Holds static helpers for the screens. One set highlights the bottom tab bar. Another fills
 * spinners whose first entry is a prompt that survives every refill. The rest compute how old a
 * purchase is, build option lists and price suggestions from DBAdapter filtered by category and
 * earlier choices, downsample pictures, format the session cookie and turn JSON arrays into Post
 * objects. Every spinner refill goes through setItems, so a spinner must first get its prompt from
 * initializeSpinner.
 */
package com.zalnolin.apputils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.zalnolin.constants.AppConstants;
import com.zalnolin.model.Post;
import com.zalnolin.persistance.DBAdapter;
import com.zalnolin.prefs.AppPrefrences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	private static final int GLOW_COLOR = 0xFF9FB3C8;
	/**
	 * compressImage keeps halving the picture until its longest side is at most this many pixels.
	 */
	private static final int MAX_IMAGE_SIDE = 512;
	/**
	 * addYearsToSpinner lists the current year and this many years before it, which makes 16
	 * entries.
	 */
	private static final int YEARS_LISTED = 15;

	public static void setGlowBottom(Activity activity, int which, LinearLayout home,
			LinearLayout filter, LinearLayout postad, LinearLayout yourad) {
		// Only the bar whose constant matches which is lit, and the other three are cleared, so an
		// unknown value clears all four.
		home.setBackgroundColor(which == AppConstants.BOTTOM_HOME ? GLOW_COLOR : Color.TRANSPARENT);
		filter.setBackgroundColor(which == AppConstants.BOTTOM_FILTER ? GLOW_COLOR : Color.TRANSPARENT);
		postad.setBackgroundColor(which == AppConstants.BOTTOM_POSTAD ? GLOW_COLOR : Color.TRANSPARENT);
		yourad.setBackgroundColor(which == AppConstants.BOTTOM_YOURAD ? GLOW_COLOR : Color.TRANSPARENT);
	}

	/**
	 * The adapter starts with the prompt alone. setItems reads position 0 as the prompt and does
	 * nothing to a spinner that has no adapter yet.
	 */
	public static void initializeSpinner(Context context, Spinner spinner, String prompt) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.add(prompt);
		spinner.setAdapter(adapter);
	}

	public static void clearSpinner(Spinner spinner) {
		setItems(spinner, new ArrayList<String>());
	}

	@SuppressWarnings("unchecked")
	private static void setItems(Spinner spinner, List<String> items) {
		ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinner.getAdapter();
		// A spinner whose prompt is not set yet has nothing to clear.
		if (adapter == null)
			return;
		// The prompt is read before clear so that it can be put back as the first entry.
		String prompt = adapter.getItem(0);
		// Notifications are held back while the items are added, and a single notifyDataSetChanged
		// at the end redraws the list once.
		adapter.setNotifyOnChange(false);
		adapter.clear();
		adapter.add(prompt);
		for (String item : items) {
			// Null values, such as empty database cells, are skipped rather than shown as blank
			// rows.
			if (item != null) {
				adapter.add(item);
			}
		}
		adapter.notifyDataSetChanged();
		// Selection returns to the prompt, so a value chosen from the old list is not kept.
		spinner.setSelection(0);
	}

	public static void addYearsToSpinner(Context context, Spinner spinner) {
		initializeSpinner(context, spinner, "Year");
		int year = Calendar.getInstance().get(Calendar.YEAR);
		ArrayList<String> years = new ArrayList<String>();
		// Runs from the newest year downward, for example from year Y to Y-15.
		for (int y = year; y >= year - YEARS_LISTED; y--) {
			years.add(String.valueOf(y));
		}
		setItems(spinner, years);
	}

	public static void updateMonths(Spinner spinner, int year) {
		Calendar now = Calendar.getInstance();
		// Calendar months count from 0. In the current year the list stops at the current month,
		// so in April it holds January to April, four entries, and any other year gets all twelve.
		int last = year == now.get(Calendar.YEAR) ? now.get(Calendar.MONTH) : Calendar.DECEMBER;
		ArrayList<String> months = new ArrayList<String>();
		for (int m = Calendar.JANUARY; m <= last; m++) {
			months.add(AppConstants.getMonthToString(m));
		}
		setItems(spinner, months);
	}

	public static int getYearsPassed(int year, int month) {
		// Whole years of the age: an age of 27 months gives 2 here and 3 from getMonthsPassed.
		return ageInMonths(year, month) / 12;
	}

	public static int getMonthsPassed(int year, int month) {
		return ageInMonths(year, month) % 12;
	}

	/**
	 * month counts from 1, unlike Calendar.MONTH. For a January purchase two years back, checked
	 * in April (MONTH 3), the count is 24 + 3 + 1 - 1 = 27. A date in the future gives a negative
	 * count.
	 */
	private static int ageInMonths(int year, int month) {
		Calendar now = Calendar.getInstance();
		return (now.get(Calendar.YEAR) - year) * 12 + now.get(Calendar.MONTH) + 1 - month;
	}

	/**
	 * Arguments come as column, value pairs. The category is always added, and a pair whose value
	 * is null is dropped, so that column does not narrow the query.
	 */
	private static Map<String, String> conditions(int category, String... columnsAndValues) {
		Map<String, String> conditions = new HashMap<String, String>();
		conditions.put(DBAdapter.COLUMN_CATEGORY, String.valueOf(category));
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			if (columnsAndValues[i + 1] != null) {
				conditions.put(columnsAndValues[i], columnsAndValues[i + 1]);
			}
		}
		return conditions;
	}

	private static void addOptions(Context context, Spinner spinner, String column, int category,
			String... columnsAndValues) {
		// The database supplies the distinct choices for column under these conditions, and they
		// replace the spinner's entries after its prompt.
		setItems(spinner, DBAdapter.getValuesForKey(context, column,
				conditions(category, columnsAndValues)));
	}

	/**
	 * Each of these narrows by the choices made before it. Models depend on the brand, variants on
	 * brand and model, RAM on brand and processor, and HDD on brand, processor and RAM.
	 */
	public static void addBrands(Context context, Spinner spinner, int category) {
		addOptions(context, spinner, DBAdapter.COLUMN_BRAND, category);
	}

	public static void addModels(Context context, Spinner spinner, int category, String brand) {
		addOptions(context, spinner, DBAdapter.COLUMN_MODEL, category, DBAdapter.COLUMN_BRAND, brand);
	}

	public static void addVariant(Context context, Spinner spinner, int category, String brand,
			String model) {
		addOptions(context, spinner, DBAdapter.COLUMN_VARIANT, category, DBAdapter.COLUMN_BRAND, brand,
				DBAdapter.COLUMN_MODEL, model);
	}

	public static void addProcessors(Context context, Spinner spinner, int category, String brand) {
		addOptions(context, spinner, DBAdapter.COLUMN_PROCESSOR, category, DBAdapter.COLUMN_BRAND, brand);
	}

	public static void addRamOptions(Context context, Spinner spinner, int category, String brand,
			String processor) {
		addOptions(context, spinner, DBAdapter.COLUMN_RAM, category, DBAdapter.COLUMN_BRAND, brand,
				DBAdapter.COLUMN_PROCESSOR, processor);
	}

	public static void addHddOptions(Context context, Spinner spinner, int category, String brand,
			String processor, String ram) {
		addOptions(context, spinner, DBAdapter.COLUMN_HDD, category, DBAdapter.COLUMN_BRAND, brand,
				DBAdapter.COLUMN_PROCESSOR, processor, DBAdapter.COLUMN_RAM, ram);
	}

	private static int addPrices(Context context, Spinner spinner, int increment, int category,
			String... columnsAndValues) {
		// The first stored price that parses as a whole number becomes the base. If none exists,
		// the spinner keeps only its prompt and the NOT_FOUND value is returned.
		int basePrice = AppConstants.PRICE_SUGGESTION_NOT_FOUND;
		for (String value : DBAdapter.getValuesForKey(context, DBAdapter.COLUMN_PRICE,
				conditions(category, columnsAndValues))) {
			try {
				basePrice = Integer.parseInt(value);
				break;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		ArrayList<String> prices = new ArrayList<String>();
		if (basePrice != AppConstants.PRICE_SUGGESTION_NOT_FOUND) {
			// The step count below is capped so the lowest suggestion stays at 1 or more. For a
			// base of 2500 with an increment of 1000, (2500 - 1) / 1000 = 2, so the list goes down
			// to 500 at most, never to 0 or below.
			int stepsBelow = Math.min(AppConstants.MAX_PRICE_SUGGESTION_ROWS_BELOW,
					(basePrice - 1) / increment);
			int highest = basePrice + AppConstants.MAX_PRICE_SUGGESTION_ROWS_ABOVE * increment;
			// The list ascends in increment steps, from the lowest suggestion through the base up
			// to MAX_PRICE_SUGGESTION_ROWS_ABOVE steps above it.
			for (int price = basePrice - stepsBelow * increment; price <= highest; price += increment) {
				prices.add(String.valueOf(price));
			}
		}
		setItems(spinner, prices);
		return basePrice;
	}

	/**
	 * Mobile prices are looked up by brand and model only.
	 */
	public static int addPriceCatMobile(Context context, Spinner spinner, String brand, String model,
			Integer year, Integer month) {
		return addPrices(context, spinner, AppConstants.MOBILE_INCREMENT_VALUE,
				AppConstants.CATEGORY.MOBILE.getValue(), DBAdapter.COLUMN_BRAND, brand,
				DBAdapter.COLUMN_MODEL, model);
	}

	/**
	 * Laptop prices are looked up by brand, processor, RAM and HDD.
	 */
	public static int addPriceCatLaptops(Context context, Spinner spinner, String brand,
			String processor, String ram, String hdd, Integer year, Integer month) {
		return addPrices(context, spinner, AppConstants.LAPTOP_INCREMENT_VALUE,
				AppConstants.CATEGORY.LAPTOPS.getValue(), DBAdapter.COLUMN_BRAND, brand,
				DBAdapter.COLUMN_PROCESSOR, processor, DBAdapter.COLUMN_RAM, ram,
				DBAdapter.COLUMN_HDD, hdd);
	}

	/**
	 * Car and motorcycle prices are looked up by brand, model and variant.
	 */
	public static int addPriceCatCars(Context context, Spinner spinner, String brand, String model,
			String variant, Integer kms) {
		return addPrices(context, spinner, AppConstants.CAR_INCREMENT_VALUE,
				AppConstants.CATEGORY.CARS.getValue(), DBAdapter.COLUMN_BRAND, brand,
				DBAdapter.COLUMN_MODEL, model, DBAdapter.COLUMN_VARIANT, variant);
	}

	public static int addPriceCatMotorCycles(Context context, Spinner spinner, String brand,
			String model, String variant, Integer kms) {
		return addPrices(context, spinner, AppConstants.MOTORCYCLES_INCREMENT_VALUE,
				AppConstants.CATEGORY.MOTORCYCLES.getValue(), DBAdapter.COLUMN_BRAND, brand,
				DBAdapter.COLUMN_MODEL, model, DBAdapter.COLUMN_VARIANT, variant);
	}

	public static String getPrice(Context context, int category, Post post) {
		Integer mrp = post.getPrice();
		// Returns the post's mrp as text, or null when it is missing, zero or negative.
		return mrp != null && mrp > 0 ? String.valueOf(mrp) : null;
	}

	public static Bitmap compressImage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first decode reads only the size and builds no bitmap.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// The sample size stays a power of two. A 3000 x 2000 photo goes 3000, 1500 and 750, then
		// stops at 8, giving 375 x 250.
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_IMAGE_SIDE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	public static String getCookie(Context context) {
		String sid = AppPrefrences.getInstance(context).getCookie();
		// The stored id is wrapped in quotes as sid="..." for the cookie header, and null is
		// returned when none is stored.
		return sid == null ? null : "sid=\"" + sid + "\"";
	}

	public static ArrayList<Post> parseJsonPostsResponse(JSONArray array) throws JSONException {
		ArrayList<Post> posts = new ArrayList<Post>();
		for (int i = 0; i < array.length(); i++) {
			// Each element becomes a customer post through the JSON constructor. An element that
			// is not an object throws JSONException.
			posts.add(new Post(array.getJSONObject(i)));
		}
		return posts;
	}

	/**
	 * Adds advert posts to the caller's list rather than returning a new one, using each object's
	 * id, url and updated_at.
	 */
	public static void parseJsonAdvertsResponse(JSONArray array, ArrayList<Post> posts)
			throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			posts.add(new Post(o.optString("id"), o.optString("url"), o.optLong("updated_at")));
		}
	}
}
