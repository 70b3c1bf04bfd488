/*
 * Shows a form for listing a car for sale, either as a new post or as an edit of an existing one,
 * and submits it. The intent extra "post" picks the mode: "old" loads a Post from the extra "old"
 * and fills in the fields, and "new" starts empty. The `custom` value of an edited post decides
 * whether the price is typed into etPrice or picked from a suggestion spinner. Text and spinner
 * listeners copy input into the Integer and String fields, where null means not set, and rebuild
 * the price spinner each time. Submitting runs checkQueryParams, then createPost.
 */
package com.zalnolin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.zalnolin.model.Post;
import com.zalnolin.prefs.AppPrefrences;

import java.util.HashMap;

/**
 * The same instance listens to the spinners and editor actions. footer() also passes it as a
 * View.OnClickListener, so that interface must come from PictureSelection or one of its ancestors.
 */
public class CarEditPostAd extends PictureSelection implements
		AdapterView.OnItemSelectedListener, TextView.OnEditorActionListener {

	private TextView tvTopName, tvKms, tvSelectProduct, tvExampleBrand,
			tvExampleModel, tvHowMany, tvPostAd, tv_scroll_price;
	private AppTypeFace mTypeFace = new AppTypeFace(this);
	private Spinner spinYear, spinMonth, spinFuelType, spinPrice;
	private EditText etBrand, etModel, etContactNumber, etKilometers, etPrice;
	/**
	 * Null means the value is not chosen yet. updatePriceSpinner and the price spinner's touch
	 * guard both test for null before offering price suggestions.
	 */
	private Integer year, month, fuel_type, kms, price, basePrice;
	private String brand, model, contact;

	/**
	 * Stays true unless the "post" extra is "old". Many branches below depend on it.
	 */
	private boolean isNew = true;
	private Post post;
	/**
	 * Holds the edited post's price mode. It is only read when isNew is false, and stays 0 for new
	 * posts.
	 */
	private int custom;
	/**
	 * These hold stored values as strings so they can be matched against spinner entries with
	 * ArrayAdapter.getPosition.
	 */
	private String edit_price, edit_month, edit_year;
	private LinearLayout ll_bottom_filter, ll_bottom_home, ll_bottom_postad,
			ll_bottom_yourad;
	private int edit_fuelType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_cars_edit_postad);
		initializeEditText();
		initializeSpinner();
		// typeFace() looks up tv_scroll_price, so it must run before the visibility branch below,
		// which uses that view.
		typeFace();

		Intent intent = getIntent();

		// The "post" extra must be present. A missing extra makes getStringExtra return null, and
		// the equals call then fails.
		if (intent.getStringExtra("post").equals("old")) {

			isNew = false;
			post = (Post) intent.getSerializableExtra("old");
			custom = post.getCustom();

			// Default-mode posts price through the suggestion spinner, and custom posts through
			// the free-text field. Any other custom value leaves the layout's own visibility
			// unchanged.
			if (custom == AppConstants.CUSTOM_VALUE_DEFAULT) {
				etPrice.setVisibility(View.GONE);
				spinPrice.setVisibility(View.VISIBLE);
				tv_scroll_price.setVisibility(View.VISIBLE);
			} else if (custom == AppConstants.CUSTOM_VALUE) {
				etPrice.setVisibility(View.VISIBLE);
				spinPrice.setVisibility(View.GONE);
				tv_scroll_price.setVisibility(View.GONE);
			}

		} else if (intent.getStringExtra("post").equals("new")) {

			etPrice.setVisibility(View.VISIBLE);
			spinPrice.setVisibility(View.GONE);
			tv_scroll_price.setVisibility(View.GONE);

		}
		initializePictureSelectionParams();

		if (!isNew) {
			brand = post.getBrand();
			etBrand.setText(brand);
			model = post.getModel();
			etModel.setText(model);

			// In default mode, brand and model are shown but cannot be edited.
			if (custom == AppConstants.CUSTOM_VALUE_DEFAULT) {
				etBrand.setEnabled(false);
				etBrand.setClickable(false);
				etModel.setEnabled(false);
				etModel.setClickable(false);
			}

			kms = post.getKms();
			// These setText calls fire the shared TextWatch, which rereads the fields and
			// refreshes the price spinner along the way.
			etKilometers.setText(String.valueOf(kms));

			contact = post.getContact();
			etContactNumber.setText(contact);

			edit_year = String.valueOf(post.getDopy());
			edit_month = String.valueOf(post.getDopm());

			edit_price = String.valueOf(post.getSp());
			edit_fuelType = post.getFuel_type();
			if (custom == AppConstants.CUSTOM_VALUE) {
				etPrice.setText(edit_price);
			}

			ArrayAdapter<String> yearAdapter = (ArrayAdapter<String>) spinYear
					.getAdapter();
			// Selecting a year later triggers onItemSelected. In edit mode that handler also
			// restores the stored month from edit_month.
			spinYear.setSelection(yearAdapter.getPosition(edit_year));
			// The stored fuel type is used directly as a spinner position, which matches
			// onItemSelected storing the position as fuel_type.
			spinFuelType.setSelection(edit_fuelType);

			hidePriceApproxTxt();
			setPostId(post.getPost_id());
			loadS3Images(post.getAbsoluteImageUrls(), post.getUpdated_at());
		}
		tvPostAd = (TextView) findViewById(R.id.textview_post_ad);
		tvPostAd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is submitted unless every check passes. Each failed check shows its own
				// toast.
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

		// Passes the post-ad footer constant together with the four footer views just wired up.
		Utils.setGlowBottom(this, AppConstants.BOTTOM_POSTAD, ll_bottom_home, ll_bottom_filter,
				ll_bottom_postad, ll_bottom_yourad);

	}

	public void typeFace() {
		tvTopName = (TextView) findViewById(R.id.textview_cars);
		tvSelectProduct = (TextView) findViewById(R.id.textview_select_product);
		tvExampleBrand = (TextView) findViewById(R.id.textview_example_brand);
		tvKms = (TextView) findViewById(R.id.textview_kms);
		tvExampleModel = (TextView) findViewById(R.id.textview_example_model);
		tvHowMany = (TextView) findViewById(R.id.textview_howmany_kms);
		tv_scroll_price = (TextView) findViewById(R.id.tv_scroll_price);

		tvTopName.setTypeface(mTypeFace.getTypeFaceBebasBold());
		tvSelectProduct.setTypeface(mTypeFace.getTypeFaceRobotoBold());
		tvExampleBrand.setTypeface(mTypeFace.getTypeFaceRobotoRegular());
		tvExampleModel.setTypeface(mTypeFace.getTypeFaceRobotoRegular());
		tvHowMany.setTypeface(mTypeFace.getTypeFaceRobotoRegular());
		tvKms.setTypeface(mTypeFace.getTypeFaceRobotoBold());
		tv_scroll_price.setTypeface(mTypeFace.getTypeFaceRobotoRegular());
	}

	public void initializeEditText() {
		etBrand = (EditText) findViewById(R.id.edittext_enter_brands_cars);
		etModel = (EditText) findViewById(R.id.edittext_enter_model_cars);
		etContactNumber = (EditText) findViewById(R.id.edittext_contact_numder);
		etKilometers = (EditText) findViewById(R.id.edittext_update_kilometers_car);
		etPrice = (EditText) findViewById(R.id.edittext_price);

		// One watcher serves four fields. It ignores which field changed and rereads them all.
		TextWatch watch = new TextWatch();
		etBrand.addTextChangedListener(watch);
		etModel.addTextChangedListener(watch);
		etKilometers.addTextChangedListener(watch);
		etPrice.addTextChangedListener(watch);

		// The contact field gets an editor listener but no watcher, so contact is only read inside
		// checkQueryParams.
		etBrand.setOnEditorActionListener(this);
		etModel.setOnEditorActionListener(this);
		etContactNumber.setOnEditorActionListener(this);
		etKilometers.setOnEditorActionListener(this);
		etPrice.setOnEditorActionListener(this);
	}

	public void initializeSpinner() {
		spinYear = (Spinner) findViewById(R.id.spinner_select_year);
		spinFuelType = (Spinner) findViewById(R.id.spinner_select_fueltype);
		spinMonth = (Spinner) findViewById(R.id.spinner_select_month);
		spinPrice = (Spinner) findViewById(R.id.spinner_select_price);

		Utils.addYearsToSpinner(this, spinYear);
		Utils.initializeSpinner(this, spinMonth, "Month");
		Utils.initializeSpinner(this, spinPrice, "Select Price");

		spinYear.setOnItemSelectedListener(this);
		spinMonth.setOnItemSelectedListener(this);
		spinFuelType.setOnItemSelectedListener(this);
		spinPrice.setOnItemSelectedListener(this);
		// Returning true consumes the touch, so the price dropdown stays shut while any of the six
		// inputs is null. For example, with only the year missing, a tap shows the toast and
		// nothing opens.
		spinPrice.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean flag = false;
				if (CarEditPostAd.this.brand == null
						|| CarEditPostAd.this.model == null
						|| CarEditPostAd.this.fuel_type == null
						|| CarEditPostAd.this.year == null
						|| CarEditPostAd.this.month == null
						|| CarEditPostAd.this.kms == null) {
					flag = true;
					Toast.makeText(CarEditPostAd.this,
							"First Fill out above details for price suggestions",
							Toast.LENGTH_SHORT).show();
				}
				return flag;
			}
		});
	}

	@Override
	public void onItemSelected(final AdapterView<?> parent, View view,
			int position, long id) {
		switch (parent.getId()) {

		case R.id.spinner_select_fueltype:
			// Position 0 is the placeholder entry. Any other position is stored as the fuel code,
			// so the third entry gives 2.
			if (position == 0) {
				fuel_type = null;

			} else {

				fuel_type = position;

			}
			isUpdatePriceSpinner(isNew);
			break;

		case R.id.spinner_select_year:
			if (position == 0) {
				year = null;
				// Clearing the year empties the month spinner. A real year instead lets Utils
				// rebuild the months for that year.
				Utils.clearSpinner(spinMonth);
			} else {
				year = Integer
						.valueOf(parent.getItemAtPosition(position).toString());
				Utils.updateMonths(spinMonth, year);
			}
			// A new post resets the month on every year change. An edited post reselects the
			// stored month instead: edit_month "3" becomes index 2, which goes to
			// getMonthToString, and that name is looked up in the adapter.
			if (isNew) {
				month = null;
				spinMonth.setSelection(0);
			} else {
				ArrayAdapter monthAdapter = (ArrayAdapter) spinMonth
						.getAdapter();

				spinMonth.setSelection(monthAdapter
						.getPosition(AppConstants
								.getMonthToString(Integer.parseInt(edit_month) - 1)));
			}
			isUpdatePriceSpinner(isNew);
			break;
		case R.id.spinner_select_month:
			if (position == 0) {
				month = null;
			} else {
				// The month is the spinner position, so the first real entry after the placeholder
				// gives 1.
				month = position;
			}
			isUpdatePriceSpinner(isNew);
			break;
		case R.id.spinner_select_price:
			if (position == 0) {
				price = null;
			} else {
				// The price is parsed from the chosen entry's text, so entries must be plain
				// integers.
				price = Integer.valueOf(parent.getItemAtPosition(position)
						.toString());
			}
			break;
		}
	}

	/**
	 * When any of the six inputs is null, this clears the suggestion state. Otherwise it asks
	 * Utils to fill the spinner and keeps the returned base price, which createPost later sends as
	 * "mrp". Brand and model become "" rather than null when emptied, so empty text counts as
	 * present here.
	 */
	public void updatePriceSpinner() {
		if ((brand == null) || (model == null) || (fuel_type == null)
				|| (kms == null) || (year == null) || (month == null)) {
			basePrice = null;
			price = null;
			Utils.clearSpinner(spinPrice);
			clearApproxPrice();

		} else {
			int basePrice = Utils.addPriceCatCars(this, spinPrice, brand,
					model, null, kms);
			if (basePrice == AppConstants.PRICE_SUGGESTION_NOT_FOUND) {
				this.basePrice = null;
			} else {
				this.basePrice = basePrice;

				// In edit mode, the stored price is reselected after each rebuild, provided
				// edit_price matches one of the new entries' text.
				if (!isNew) {
					ArrayAdapter<String> priceAdapter = (ArrayAdapter<String>) spinPrice
							.getAdapter();
					spinPrice.setSelection(priceAdapter.getPosition(edit_price));
				}

			}
		}
	}

	/**
	 * The flag is ignored, and the spinner is refreshed unconditionally.
	 */
	private void isUpdatePriceSpinner(boolean update) {
		updatePriceSpinner();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public boolean onEditorAction(final TextView v, int actionId,
			KeyEvent event) {
		// Returning true marks the action as handled, and unlisted views fall back to default
		// handling.
		boolean result = true;
		switch (v.getId()) {
		case R.id.edittext_enter_brands_cars:
			// NEXT on brand, model, kilometers or price hides the keyboard and refreshes the price
			// suggestions.
			if (actionId == EditorInfo.IME_ACTION_NEXT) {
				((InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(v.getWindowToken(), 0);
				isUpdatePriceSpinner(isNew);
			}
			break;
		case R.id.edittext_enter_model_cars:
			if (actionId == EditorInfo.IME_ACTION_NEXT) {
				((InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(v.getWindowToken(), 0);
				isUpdatePriceSpinner(isNew);
			}
			break;
		case R.id.edittext_update_kilometers_car:
			if (actionId == EditorInfo.IME_ACTION_NEXT) {
				((InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(v.getWindowToken(), 0);
				isUpdatePriceSpinner(isNew);
			}
			break;
		case R.id.edittext_price:
			if (actionId == EditorInfo.IME_ACTION_NEXT) {

				InputMethodManager inputMethodManager = (InputMethodManager) v
						.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
						0);
				isUpdatePriceSpinner(isNew);
			}
			break;
		case R.id.edittext_contact_numder:
			// DONE on the contact field submits, just like the post button. The keyboard is hidden
			// only when validation passes.
			if (actionId == EditorInfo.IME_ACTION_DONE) {

				if (checkQueryParams()) {
					InputMethodManager inputMethodManager = (InputMethodManager) v
							.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(
							v.getWindowToken(), 0);
					createPost();
				}
			}
			break;
		default:
			result = false;
		}
		return result;
	}

	/**
	 * Collects the form values and submits the post.
	 */
	private void createPost() {
		AppPrefrences mPrefs = AppPrefrences.getInstance(getApplicationContext());
		final String email = mPrefs.getEmailId();

		HashMap<String, Object> values = new HashMap<String, Object>();

		// There are three payload shapes. An edited default post sends the spinner price plus
		// basePrice as mrp. An edited custom post and a new post both reparse etPrice and send
		// MRP_DEFAULT.
		if ((!isNew) && (custom == AppConstants.CUSTOM_VALUE_DEFAULT)) {

			values.put("post_id", post.getPost_id());
			values.put("sp", price);
			values.put("mrp", basePrice);
			values.put("custom", AppConstants.CUSTOM_VALUE_DEFAULT);

		} else if ((!isNew) && (custom == AppConstants.CUSTOM_VALUE)) {
			try {
				// A failed parse leaves price at its last value. For example, "12a" keeps whatever
				// the watcher or spinner stored before.
				price = Integer.parseInt(etPrice.getText().toString());
			} catch (NumberFormatException n) {
				n.printStackTrace();
			}

			values.put("post_id", post.getPost_id());
			values.put("sp", price);
			values.put("custom", AppConstants.CUSTOM_VALUE);
			values.put("mrp", AppConstants.MRP_DEFAULT);

		} else if (isNew) {
			try {
				price = Integer.parseInt(etPrice.getText().toString());
			} catch (NumberFormatException n) {
				n.printStackTrace();
			}
			values.put("sp", price);
			values.put("custom", AppConstants.CUSTOM_VALUE);
			values.put("mrp", AppConstants.MRP_DEFAULT);
		}

		// contact is always fresh here, because checkQueryParams runs before createPost at both
		// call sites.
		values.put("brand", brand);
		values.put("model", model);
		values.put("fuel_type", fuel_type);
		values.put("dopy", year);
		values.put("dopm", month);
		values.put("kms", kms);
		values.put("contact", contact);
		values.put("email", email);
		values.put("category", AppConstants.CATEGORY.CARS.getValue());
		values.put("colg_id", mPrefs.getColgId());
		values.put("colg_name", mPrefs.getCollegeShortName());

		// Hands the finished map to the createPost(HashMap) overload inherited from the
		// superclass.
		createPost(values);
	}

	/**
	 * Empty text clears kms, and unparsable text clears both kms and the field. The setText("")
	 * call fires the watcher again, but that pass sees empty text and stops there.
	 */
	private void updateKms() {
		try {
			String data = etKilometers.getText().toString();
			if (data != null && data.length() > 0) {
				// For example, "12000" gives 12000. "99999999999" overflows int, throws
				// NumberFormatException and clears the field.
				kms = Integer.parseInt(data);
			} else {
				kms = null;
			}
		} catch (NumberFormatException e) {
			kms = null;
			etKilometers.setText("");
		}
	}

	/**
	 * Runs after every edit in the four watched fields. It keeps the brand, model, price and kms
	 * fields current, then rebuilds the price spinner.
	 */
	class TextWatch implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			brand = etBrand.getText().toString();
			model = etModel.getText().toString();

			try {
				// An empty or non-numeric price field throws here. price then keeps its previous
				// value instead of becoming null.
				price = Integer.parseInt(etPrice.getText().toString());
			} catch (NumberFormatException n) {
				n.printStackTrace();
			}
			updateKms();
			isUpdatePriceSpinner(isNew);
		}
	}

	/**
	 * Checks run in a fixed order, and only the first failure is shown. Brand, model and contact
	 * are copied from their fields first, so later code sees the validated text.
	 */
	private boolean checkQueryParams() {
		this.brand = this.etBrand.getText().toString();
		this.model = this.etModel.getText().toString();
		this.contact = this.etContactNumber.getText().toString();
		boolean result = false;
		updateKms();
		if ((this.brand == null) || (this.brand.length() < 1)) {
			Toast.makeText(this, "Please enter a brand", Toast.LENGTH_SHORT).show();
		} else if ((!this.isNew) && (this.custom == AppConstants.CUSTOM_VALUE) && ((this.etPrice.getText().toString() == null)
				|| (this.etPrice.getText().toString().length() < 3))) {
			Toast.makeText(this, "Please enter a price", Toast.LENGTH_SHORT).show();
		} else if ((this.model == null) || (this.model.length() < 1)) {
			Toast.makeText(this, "Please enter a model", Toast.LENGTH_SHORT).show();
		} else if ((this.kms == null) || (this.kms.intValue() <= 0)) {
			Toast.makeText(this, "Please enter kilometers", Toast.LENGTH_SHORT).show();
		} else if (this.spinFuelType.getSelectedItemPosition() <= 0) {
			Toast.makeText(this, "Please select fuel type", Toast.LENGTH_SHORT).show();
		} else if (this.spinYear.getSelectedItemPosition() <= 0) {
			Toast.makeText(this, "Please select year", Toast.LENGTH_SHORT).show();
		} else if (this.spinMonth.getSelectedItemPosition() <= 0) {
			Toast.makeText(this, "Please select month", Toast.LENGTH_SHORT).show();
		} else if ((this.etPrice.getText().toString().length() == 0)
				&& (this.spinPrice.getSelectedItemPosition() <= 0)) {
			Toast.makeText(this, "Please select price", Toast.LENGTH_SHORT).show();
		} else {
			// The contact must be exactly 10 characters. Digits are not checked here.
			if ((this.contact == null) || (this.contact.length() != 10)) {
				Toast.makeText(this, "Please give your 10 digit mobile number", Toast.LENGTH_SHORT).show();
			} else if (checkNumPicturesSelected() < AppConstants.MIN_PICTURES_NEEDED) {
				Toast.makeText(this, "Please select atleast 1 pictures", Toast.LENGTH_SHORT).show();
			} else {
				result = true;
			}
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Leaving the form opens HomeActivity instead of returning to the previous screen.
		startActivity(new Intent(this, HomeActivity.class));
		this.finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The Flurry session starts here and ends in onStop, so each visible period of this screen
		// counts as one session.
		FlurryAgent.onStartSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

}
