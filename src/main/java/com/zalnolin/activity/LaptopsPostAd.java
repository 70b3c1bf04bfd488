/*
 * Runs the form for posting a laptop ad. Brand, processor, RAM and hard disk spinners form a
 * cascade, and purchase year and month sit beside them. Choosing a value refills the next spinner
 * through Utils and resets every choice below it. After each change, updatePriceSpinner either
 * rebuilds the price options and the suggestion text or clears them. The post button and the Done
 * key on the contact field both call checkQueryParams, which records the contact number and checks
 * each field in turn. Only then does createPost pack the fields into a map and hand it to
 * createPost(HashMap).
 */
package com.zalnolin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.zalnolin.AppTypeFace;
import com.zalnolin.R;
import com.zalnolin.apputils.Utils;
import com.zalnolin.constants.AppConstants;
import com.zalnolin.prefs.AppPrefrences;

import java.util.HashMap;

/**
 * Displays all attribute options for All Laptops Category
 * Creates a new laptops post
 */
public class LaptopsPostAd extends PictureSelection implements AdapterView.OnItemSelectedListener,
		TextView.OnEditorActionListener {

	private TextView tvTopName;
	private TextView tvSelectProduct;
	private TextView tvSelectConfiguration;
	private TextView tvDidntFind;

	private Spinner spinBrand;
	private Spinner spinProcessor;
	private Spinner spinRam;
	private Spinner spinHarddisk;
	private Spinner spinYear;
	private Spinner spinMonth;
	private Spinner spinPrice;

	/**
	 * A null value means "not chosen yet". The price touch guard and updatePriceSpinner both test
	 * these for null, so a field must be set back to null whenever its spinner returns to the
	 * prompt.
	 */
	private String brand;
	private String processor;
	private String ram;
	private String hdd;
	private Integer year;
	private Integer month;
	private Integer price;

	private EditText etContactNumber;
	private TextView tvPostAd;
	private TextView tvClickHere;
	private String contact;

	/**
	 * Holds the price suggestion from the last complete set of details, or null when none was
	 * found. createPost sends it as "mrp".
	 */
	private Integer basePrice;

	private LinearLayout ll_bottom_home;
	private LinearLayout ll_bottom_yourad;
	private LinearLayout ll_bottom_postad;
	private LinearLayout ll_bottom_filter;

	private AppTypeFace mTypeFace = new AppTypeFace(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lay_laptops);

		initializePictureSelectionParams();
		initializeArrayAdapters();

		typeFace();

		etContactNumber = (EditText) findViewById(R.id.edittext_contact_numder);
		etContactNumber.setOnEditorActionListener(this);

		tvClickHere = (TextView) findViewById(R.id.textview_didntfind);
		tvClickHere.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LaptopsPostAd.this, LaptopEditPostAd.class);
				intent.putExtra("post", "new");
				startActivity(intent);
				// Finishing removes this form from the back stack, so Back from the custom editor
				// does not return to a half-filled cascade.
				finish();

			}
		});

		tvPostAd = (TextView) findViewById(R.id.textview_post_ad);
		tvPostAd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// createPost runs only when every check passes, because it reads contact, which is
				// set inside checkQueryParams.
				if (checkQueryParams()) {
					createPost();
				}
			}
		});
		footer();
	}

	public void footer() {
		ll_bottom_filter = (LinearLayout) findViewById(R.id.ll_bottom_filter);
		ll_bottom_home = (LinearLayout) findViewById(R.id.ll_bottom_home);
		ll_bottom_postad = (LinearLayout) findViewById(R.id.ll_bottom_postad);
		ll_bottom_yourad = (LinearLayout) findViewById(R.id.ll_bottom_yourad);

		ll_bottom_filter.setOnClickListener(this);
		ll_bottom_home.setOnClickListener(this);
		ll_bottom_yourad.setOnClickListener(this);
		ll_bottom_postad.setOnClickListener(this);

		Utils.setGlowBottom(LaptopsPostAd.this, AppConstants.BOTTOM_POSTAD, ll_bottom_home, ll_bottom_filter, ll_bottom_postad, ll_bottom_yourad);

	}

	public void typeFace() {
		tvTopName = (TextView) findViewById(R.id.textview_laptops);
		tvSelectProduct = (TextView) findViewById(R.id.textview_select_product);
		tvSelectConfiguration = (TextView) findViewById(R.id.textview_select_configuration);
		tvDidntFind = (TextView) findViewById(R.id.textview_didntfind);

		tvTopName.setTypeface(mTypeFace.getTypeFaceBebasBold());
		tvSelectProduct.setTypeface(mTypeFace.getTypeFaceRobotoBold());
		tvSelectConfiguration.setTypeface(mTypeFace.getTypeFaceRobotoBold());
		tvDidntFind.setTypeface(mTypeFace.getTypeFaceRobotoRegular());
	}

	/**
	 * Initializes spinners to display options
	 */
	public void initializeArrayAdapters() {
		spinBrand = (Spinner) findViewById(R.id.spinner_select_brand_laptops);
		spinProcessor = (Spinner) findViewById(R.id.spinner_select_processor_laptops);
		spinRam = (Spinner) findViewById(R.id.spinner_select_ram_laptops);
		spinHarddisk = (Spinner) findViewById(R.id.spinner_select_harddisk_laptops);
		spinYear = (Spinner) findViewById(R.id.spinner_select_year);
		spinMonth = (Spinner) findViewById(R.id.spinner_select_month);
		spinPrice = (Spinner) findViewById(R.id.spinner_select_price);

		// Each spinner starts with a prompt at position 0. onItemSelected treats that position as
		// "nothing chosen".
		Utils.addYearsToSpinner(this, spinYear);
		Utils.initializeSpinner(this, spinBrand, "Select Brand");
		Utils.initializeSpinner(this, spinProcessor, "Select Processor");
		Utils.initializeSpinner(this, spinRam, "Select RAM");
		Utils.initializeSpinner(this, spinHarddisk, "Select Hard Disk");
		Utils.initializeSpinner(this, spinPrice, "Select Price");
		Utils.initializeSpinner(this, spinMonth, "Month");
		// Only brands are loaded up front. The other spinners stay as initialized until the
		// spinner above them gets a selection.
		Utils.addBrands(LaptopsPostAd.this, spinBrand, AppConstants.CATEGORY.LAPTOPS.getValue());

		findViewById(R.id.create_custom_post).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LaptopsPostAd.this, LaptopEditPostAd.class);
				intent.putExtra("post", "new");
				startActivity(intent);
				finish();
			}
		});

		spinBrand.setOnItemSelectedListener(this);
		spinProcessor.setOnItemSelectedListener(this);
		spinRam.setOnItemSelectedListener(this);
		spinHarddisk.setOnItemSelectedListener(this);
		spinYear.setOnItemSelectedListener(this);
		spinMonth.setOnItemSelectedListener(this);
		spinPrice.setOnItemSelectedListener(this);

		spinPrice.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// This is the same six-field condition that updatePriceSpinner uses. Returning
				// true consumes the touch, so the spinner cannot open over an empty or stale price
				// list.
				if (brand == null || processor == null || ram == null || hdd == null || year == null || month == null) {
					Toast.makeText(LaptopsPostAd.this, "First Fill out above details for price suggestions",
							Toast.LENGTH_SHORT).show();
					return true;
				} else {
					return false;
				}
			}

		});

	}

	@Override
	public void onBackPressed() {
		// super finishes this activity, and HomeActivity is then started explicitly so Back always
		// lands on the home screen.
		super.onBackPressed();
		startActivity(new Intent(LaptopsPostAd.this, HomeActivity.class));
		finish();
	}

	/**
	 * Clears data dynamically on selection of spinners and refresh price spinner with new details
	 * Price suggestion also refreshed on selection of details 
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

		// Every case resets only the choices below it in the cascade, then recomputes the price.
		// The one exception is the price spinner itself, which feeds nothing.
		switch (parent.getId()) {

		case R.id.spinner_select_brand_laptops:

			if (position == 0) {
				brand = null;
				Utils.clearSpinner(spinProcessor);

			}

			else {
				brand = parent.getItemAtPosition(position).toString();
				Utils.addProcessors(LaptopsPostAd.this, spinProcessor, AppConstants.CATEGORY.LAPTOPS.getValue(), brand);
			}

			// These are reset even when a real brand is chosen, because the processor, RAM and
			// disk options depend on the brand.
			processor = null;
			ram = null;
			hdd = null;

			Utils.clearSpinner(spinRam);
			Utils.clearSpinner(spinHarddisk);

			spinProcessor.setSelection(0);
			spinRam.setSelection(0);
			spinHarddisk.setSelection(0);

			// processor was just set to null, so this always takes the clearing branch. It empties
			// the price spinner and removes the suggestion.
			updatePriceSpinner();

			break;

		case R.id.spinner_select_processor_laptops:

			if (position == 0) {
				processor = null;
				Utils.clearSpinner(spinRam);
			}

			else {
				processor = parent.getItemAtPosition(position).toString();
				// The RAM options depend on the brand and the processor together, so both are
				// passed.
				Utils.addRamOptions(LaptopsPostAd.this, spinRam, AppConstants.CATEGORY.LAPTOPS.getValue(), brand,
						processor);
			}

			ram = null;
			hdd = null;

			spinRam.setSelection(0);
			spinHarddisk.setSelection(0);

			updatePriceSpinner();

			break;

		case R.id.spinner_select_ram_laptops:

			if (position == 0) {
				ram = null;
				Utils.clearSpinner(spinHarddisk);
			}

			else {
				ram = parent.getItemAtPosition(position).toString();
				Utils.addHddOptions(LaptopsPostAd.this, spinHarddisk, AppConstants.CATEGORY.LAPTOPS.getValue(), brand,
						processor, ram);
			}

			hdd = null;
			spinHarddisk.setSelection(0);

			updatePriceSpinner();

			break;

		case R.id.spinner_select_harddisk_laptops:

			if (position == 0) {
				hdd = null;
			}

			else {
				hdd = parent.getItemAtPosition(position).toString();
			}

			// The hard disk is the last hardware choice, so nothing below it needs resetting.
			updatePriceSpinner();

			break;

		case R.id.spinner_select_year:

			if (position == 0) {
				year = null;
				Utils.clearSpinner(spinMonth); // need to clear months spinner
												// and price spinner too upon
												// later month selection.
			}

			else {
				// Any item after the prompt must be numeric year text, because Integer.valueOf
				// throws on anything else.
				year = Integer.valueOf(parent.getItemAtPosition(position).toString());
				Utils.updateMonths(spinMonth, year);
			}

			month = null;
			spinMonth.setSelection(0);

			updatePriceSpinner();

			break;

		case R.id.spinner_select_month:

			if (position == 0) {
				month = null;
			}

			else {
				// The month comes from the spinner position, not the item text. For example,
				// position 3 gives month 3, so the item order must match month numbering.
				month = position;
			}

			updatePriceSpinner();

			break;

		case R.id.spinner_select_price:

			if (position == 0) {

				price = null;
			}

			else {

				// The price is parsed from the item text, so those items must be plain integers.
				// No recompute follows, since price is the output of updatePriceSpinner.
				price = Integer.valueOf(parent.getItemAtPosition(position).toString());
			}
			break;

		}

	}

	public void updatePriceSpinner() {

		if (brand != null && processor != null && ram != null && hdd != null && year != null && month != null) {

			// This call fills the price spinner and returns either the base price or
			// PRICE_SUGGESTION_NOT_FOUND.
			int basePr = Utils.addPriceCatLaptops(this, spinPrice, brand, processor, ram, hdd, year, month);
			int yearsOld = Utils.getYearsPassed(year, month);
			StringBuilder builder = new StringBuilder();
			builder.append(brand).append(" ").append(processor).append(" ").append(ram).append(" RAM ").append(hdd)
					.append(" HDD").append("\r\n ");
			// Zero-valued parts are left out and plural forms are chosen by value. For example,
			// yearsOld=2 with monthsOld=1 gives "2 years 1 month old", and 0 years with 5 months
			// gives "5 months old".
			if (yearsOld > 1) {
				builder.append(yearsOld).append(" years ");
			} else if (yearsOld > 0) {
				builder.append(yearsOld).append(" year ");
			}

			int monthsOld = Utils.getMonthsPassed(year, month);
			if (monthsOld > 1) {
				builder.append(monthsOld).append(" months ");
			} else if (monthsOld > 0) {
				builder.append(monthsOld).append(" month ");
			}

			builder.append("old ").append("<br/>");

			// When no suggestion is found, the text ends after "old" and basePrice is cleared, so
			// an older suggestion is not posted as "mrp".
			if (basePr == AppConstants.PRICE_SUGGESTION_NOT_FOUND) {
				basePrice = null;
			} else {
				builder.append("usually sells at <b>Rs. ").append(basePr).append("</b>");
				basePrice = basePr;
			}

			setApproxPrice(builder.toString());

		} else {
			// With any detail missing, the chosen price is dropped as well, because the price list
			// it came from no longer matches.
			price = null;
			Utils.clearSpinner(spinPrice);
			clearApproxPrice();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Any action on the contact field is reported as handled, including non-Done actions and
		// Done with failed checks. Other views fall through with false.
		boolean consumed = true;
		switch (v.getId()) {
		case R.id.edittext_contact_numder:
			if (actionId == EditorInfo.IME_ACTION_DONE && checkQueryParams()) {
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden before posting, but only after validation succeeds. On
				// failure it stays open so the user can correct the number.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				createPost();
			}
			break;
		default:
			consumed = false;
			break;
		}
		return consumed;
	}

	@SuppressWarnings("boxing")
	private void createPost() {
		AppPrefrences mPrefs = AppPrefrences.getInstance(getApplicationContext());
		// Values may be null, for example "mrp" when there is no suggestion. The keys and the
		// fixed category and custom values form the payload passed on.
		HashMap<String, Object> values = new HashMap<String, Object>();
		values.put("brand", brand);
		values.put("processor", processor);
		values.put("ram", ram);
		values.put("harddisk", hdd);
		values.put("dopy", this.year);
		values.put("dopm", this.month);
		values.put("sp", this.price);
		values.put("contact", contact);
		values.put("category", AppConstants.CATEGORY.LAPTOPS.getValue());
		values.put("colg_id", mPrefs.getColgId());
		values.put("mrp", this.basePrice);
		values.put("colg_name", mPrefs.getCollegeShortName());
		values.put("custom", AppConstants.CUSTOM_VALUE_DEFAULT);

		createPost(values);
	}

	/**
	 * Validates user inputs in all required fields for creating a post
	 */
	private boolean checkQueryParams() {
		boolean resultOK = false;
		// contact is captured here before any check, and createPost reads this field afterwards.
		contact = etContactNumber.getText().toString();

		// "<= 0" rejects both the prompt at position 0 and -1 when nothing is selected. The checks
		// run in form order and stop at the first failure, so only one toast shows.
		if (spinBrand.getSelectedItemPosition() <= 0) {
			Toast.makeText(LaptopsPostAd.this, "Please select brand", Toast.LENGTH_SHORT).show();
		} else if (spinProcessor.getSelectedItemPosition() <= 0) {
			Toast.makeText(LaptopsPostAd.this, "Please select processor", Toast.LENGTH_SHORT).show();
		} else if (spinRam.getSelectedItemPosition() <= 0) {
			Toast.makeText(LaptopsPostAd.this, "Please select ram", Toast.LENGTH_SHORT).show();
		} else if (spinHarddisk.getSelectedItemPosition() <= 0) {
			Toast.makeText(LaptopsPostAd.this, "Please select hard disk", Toast.LENGTH_SHORT).show();
		} else if (spinYear.getSelectedItemPosition() <= 0) {
			Toast.makeText(LaptopsPostAd.this, "Please select year", Toast.LENGTH_SHORT).show();
		} else if (spinMonth.getSelectedItemPosition() <= 0) {
			Toast.makeText(LaptopsPostAd.this, "Please select month", Toast.LENGTH_SHORT).show();
		} else if (spinPrice.getSelectedItemPosition() <= 0) {
			Toast.makeText(LaptopsPostAd.this, "Please select price", Toast.LENGTH_SHORT).show();
		} else if (contact == null || contact.length() != 10 || contact.startsWith("0")) {
			Toast.makeText(LaptopsPostAd.this, "Please give your 10 digit mobile number", Toast.LENGTH_SHORT).show();
		} else if (checkNumPicturesSelected() < AppConstants.MIN_PICTURES_NEEDED) {
			Toast.makeText(LaptopsPostAd.this, "Please select atleast 1 pictures", Toast.LENGTH_SHORT).show();
		} else {
			resultOK = true;
		}

		return resultOK;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The session start here is paired with the end in onStop, so each visible period of this
		// screen is one session.
		FlurryAgent.onStartSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

}
