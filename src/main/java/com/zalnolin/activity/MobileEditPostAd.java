/*
 * An Android screen for creating or editing a mobile-phone listing. onCreate picks its mode from
 * the "post" extra and fills the views. The text watcher, editor actions and spinner callbacks all
 * write into the shared fields brand, model, year, month and price, and each calls
 * updatePriceSpinner, which refills the suggested-price spinner. Submitting runs checkQueryParams
 * before createPost. That order matters because contact is read from its field only during
 * validation.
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
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.zalnolin.AppTypeFace;
import com.zalnolin.R;
import com.zalnolin.apputils.Utils;
import com.zalnolin.constants.AppConstants;
import com.zalnolin.model.Post;
import com.zalnolin.prefs.AppPrefrences;

import java.util.HashMap;

public class MobileEditPostAd extends PictureSelection implements
		OnItemSelectedListener, OnEditorActionListener {
	private EditText etBrand, etModel, etPrice, etContactNumber;
	private Spinner spinYear, spinMonth, spinPrice;
	// edit_year, edit_month, edit_price hold the old post's values, used for
	// filling them in the views
	private String brand, model, contact, edit_year, edit_month, edit_price;
	/**
	 * Boxed so that null means not chosen yet; position 0 of each spinner is a placeholder that
	 * maps back to null.
	 */
	private Integer year, month, price, basePrice;
	private AppTypeFace mTypeFace = new AppTypeFace(this);
	private TextView tvTopName, tvSelectProduct, tvExampleModel,
			tvExampleBrand, tvPostAd, tv_scroll_price;
	/**
	 * Set to false only when onCreate opens an "old" post; it then stays false for the life of the
	 * screen.
	 */
	private boolean isNew = true; // to check if it is a new post or not
	private Post post;
	/**
	 * Copied from the edited post; CUSTOM_VALUE_DEFAULT means a spinner price with brand and model
	 * locked, CUSTOM_VALUE means a typed price.
	 */
	private int custom;
	private LinearLayout ll_bottom_filter, ll_bottom_home, ll_bottom_postad,
			ll_bottom_yourad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_mobiles_edit_postad);
		initializeEditText();
		initializeSpinner();
		Intent intent = getIntent();
		// typeFace assigns tv_scroll_price, so it must run before the visibility branches below
		// use it.
		typeFace();
		// "old" loads the Post serialized under the "old" extra; "new" starts blank with only the
		// typed-price field shown.
		if (intent.getStringExtra("post").equals("old")) {
			isNew = false;
			post = (Post) intent.getSerializableExtra("old");
			custom = post.getCustom();
			if (custom == AppConstants.CUSTOM_VALUE_DEFAULT) {
				etPrice.setVisibility(View.GONE);
				spinPrice.setVisibility(View.VISIBLE);
				tv_scroll_price.setVisibility(View.VISIBLE);

			} else if (custom == AppConstants.CUSTOM_VALUE) {
				etPrice.setVisibility(View.VISIBLE);
				tv_scroll_price.setVisibility(View.GONE);
				spinPrice.setVisibility(View.GONE);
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
			if (custom == AppConstants.CUSTOM_VALUE_DEFAULT) {
				etBrand.setEnabled(false);
				etBrand.setClickable(false);
				etModel.setEnabled(false);
				etModel.setClickable(false);
			}
			contact = post.getContact();
			etContactNumber.setText(post.getContact());
			// Kept as strings so they can be matched against spinner items with
			// ArrayAdapter.getPosition.
			edit_year = String.valueOf(post.getDopy());
			edit_month = String.valueOf(post.getDopm());
			edit_price = String.valueOf(post.getSp());
			if (custom == AppConstants.CUSTOM_VALUE) {
				etPrice.setText(edit_price);
			}

			// filling up the year spinner with the old post's year
			ArrayAdapter<String> yearAdapter = (ArrayAdapter<String>) spinYear
					.getAdapter();
			// Selecting the year fires onItemSelected, which refills the months and, since isNew
			// is false, selects the old post's month.
			spinYear.setSelection(yearAdapter.getPosition(edit_year));
			hidePriceApproxTxt();
			// Passes the post id and stored image URLs to the inherited picture-selection code, so
			// the existing pictures are shown and counted.
			setPostId(post.getPost_id());
			loadS3Images(post.getAbsoluteImageUrls(), post.getUpdated_at());

		}

		tvPostAd = (TextView) findViewById(R.id.textview_post_ad);
		tvPostAd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The post is sent only when every validation step passes; a failed step has
				// already shown its toast.
				if (checkQueryParams()) {
					createPost();
				}
			}
		});
		footer();
	}

	public void footer()

	{
		ll_bottom_filter = (LinearLayout) findViewById(R.id.ll_bottom_filter);
		ll_bottom_home = (LinearLayout) findViewById(R.id.ll_bottom_home);
		ll_bottom_postad = (LinearLayout) findViewById(R.id.ll_bottom_postad);
		ll_bottom_yourad = (LinearLayout) findViewById(R.id.ll_bottom_yourad);

		// Each bottom bar uses this activity as its click listener, and Utils.setGlowBottom marks
		// the post-ad tab as the current one.
		ll_bottom_filter.setOnClickListener(this);
		ll_bottom_home.setOnClickListener(this);
		ll_bottom_yourad.setOnClickListener(this);
		ll_bottom_postad.setOnClickListener(this);
		Utils.setGlowBottom(this, AppConstants.BOTTOM_POSTAD, ll_bottom_home, ll_bottom_filter,
				ll_bottom_postad, ll_bottom_yourad);
	}

	public void typeFace()

	{
		tvTopName = (TextView) findViewById(R.id.textview_mobiles);
		tvSelectProduct = (TextView) findViewById(R.id.textview_select_product);

		tvExampleModel = (TextView) findViewById(R.id.textview_examples_brand);
		tvExampleBrand = (TextView) findViewById(R.id.textview_example_model);
		tv_scroll_price = (TextView) findViewById(R.id.tv_scroll_price);
		tvTopName.setTypeface(mTypeFace.getTypeFaceBebasBold());
		tvSelectProduct.setTypeface(mTypeFace.getTypeFaceRobotoBold());
		tvExampleModel.setTypeface(mTypeFace.getTypeFaceRobotoRegular());
		tvExampleBrand.setTypeface(mTypeFace.getTypeFaceRobotoRegular());
		tv_scroll_price.setTypeface(mTypeFace.getTypeFaceRobotoRegular());
	}

	public void initializeEditText() {
		etBrand = (EditText) findViewById(R.id.edittext_enter_brands_mobiles);
		etModel = (EditText) findViewById(R.id.edittext_enter_model_mobiles);
		etPrice = (EditText) findViewById(R.id.edittext_price);
		etContactNumber = (EditText) findViewById(R.id.edittext_contact_numder);

		// One watcher is shared by brand, model and price; the contact field is not watched and is
		// read only in checkQueryParams.
		TextWatch watch = new TextWatch();
		etBrand.addTextChangedListener(watch);
		etModel.addTextChangedListener(watch);
		etPrice.addTextChangedListener(watch);

		etBrand.setOnEditorActionListener(this);
		etModel.setOnEditorActionListener(this);
		etPrice.setOnEditorActionListener(this);
		etContactNumber.setOnEditorActionListener(this);
	}

	public void initializeSpinner() {
		spinYear = (Spinner) findViewById(R.id.spinner_select_year);
		spinMonth = (Spinner) findViewById(R.id.spinner_select_month);
		spinPrice = (Spinner) findViewById(R.id.spinner_select_price);

		Utils.addYearsToSpinner(this, spinYear);
		Utils.initializeSpinner(this, spinMonth, "Month");
		Utils.initializeSpinner(this, spinPrice, "Select Price");

		spinYear.setOnItemSelectedListener(this);
		spinMonth.setOnItemSelectedListener(this);
		spinPrice.setOnItemSelectedListener(this);

		// Returning true consumes the touch, so the price spinner will not open until brand,
		// model, year and month are all set.
		spinPrice.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (brand == null || model == null || year == null
						|| month == null) {
					Toast.makeText(MobileEditPostAd.this,
							"First Fill out above details for price suggestions",
							Toast.LENGTH_SHORT).show();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.spinner_select_year:
			// Position 0 is the placeholder, so the year is cleared and the month list emptied;
			// otherwise the item text is parsed as the year and the months are rebuilt for it.
			if (position == 0) {
				year = null;
				Utils.clearSpinner(spinMonth);

			} else {
				year = Integer.valueOf(parent.getItemAtPosition(position)
						.toString());
				Utils.updateMonths(spinMonth, year);
			}

			// On a new post the month choice is reset because the month list was just rebuilt.
			if (isNew) {
				month = null;
				spinMonth.setSelection(0);
			} else {
				// select the old post's month in the repopulated months
				ArrayAdapter<String> monthAdapter = (ArrayAdapter<String>) spinMonth
						.getAdapter();
				// edit_month holds a month number starting at 1, so it is shifted down by one
				// before being turned into a name; for example "3" looks up index 2, and that
				// name's position is selected.
				spinMonth.setSelection(monthAdapter
						.getPosition(AppConstants.getMonthToString(Integer
								.parseInt(edit_month) - 1)));
			}

			isUpdatePriceSpinner(isNew);
			break;

		case R.id.spinner_select_month:
			if (position == 0) {
				month = null;
			} else {
				// The month number is taken straight from the spinner position, which relies on
				// the placeholder at 0 and the months in order, so position 3 gives month 3.
				month = position;
			}

			isUpdatePriceSpinner(isNew);
			break;

		case R.id.spinner_select_price:
			if (position == 0) {
				price = null;
				break;
			}
			// The selected item's text is the price itself, parsed as an Integer.
			price = Integer
					.valueOf(parent.getItemAtPosition(position).toString());
			break;

		default:
			break;
		}
	}

	public void updatePriceSpinner() {

		// If any input is missing, the old suggestion is dropped: basePrice and price are cleared,
		// along with the spinner and the approximate-price text.
		if (brand == null || model == null || year == null || month == null) {
			basePrice = null;
			price = null;
			Utils.clearSpinner(spinPrice);
			clearApproxPrice();
		} else {
			// Fills spinPrice and returns a base price, or PRICE_SUGGESTION_NOT_FOUND; this local
			// shadows the field, hence this.basePrice below.
			int basePrice = Utils.addPriceCatMobile(this, spinPrice, brand,
					model, year, month);
			if (basePrice == AppConstants.PRICE_SUGGESTION_NOT_FOUND) {
				this.basePrice = null;
			} else {
				this.basePrice = basePrice;
				// When editing a spinner-priced post, the old price string is reselected in the
				// freshly filled spinner.
				if (!isNew) {
					if (custom == AppConstants.CUSTOM_VALUE_DEFAULT) {
						ArrayAdapter<String> priceAdapter = (ArrayAdapter<String>) spinPrice
								.getAdapter();
						spinPrice.setSelection(priceAdapter
								.getPosition(edit_price));
					}

				}
			}
		}
	}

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
			// All three fields are read again on every change to any one of them.
			brand = etBrand.getText().toString();
			model = etModel.getText().toString();
			try {
				// Empty or non-numeric text such as "12a" throws here, leaving price at its
				// previous value.
				price = Integer.parseInt(etPrice.getText().toString());
			} catch (NumberFormatException n) {
				n.printStackTrace();
			}
			isUpdatePriceSpinner(isNew);

		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Stays true for the four known fields even when the action does not match, so their other
		// editor actions are also consumed.
		boolean handled = true;
		InputMethodManager imm;

		switch (v.getId()) {
		case R.id.edittext_enter_brands_mobiles:
			if (actionId == EditorInfo.IME_ACTION_NEXT) {
				imm = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				isUpdatePriceSpinner(isNew);
			}
			break;

		case R.id.edittext_enter_model_mobiles:
			if (actionId == EditorInfo.IME_ACTION_NEXT) {
				imm = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				isUpdatePriceSpinner(isNew);
			}
			break;

		case R.id.edittext_price:

			if (actionId == EditorInfo.IME_ACTION_NEXT) {
				imm = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				isUpdatePriceSpinner(isNew);
			}
			break;
		case R.id.edittext_contact_numder:
			// Done on the contact field submits only when validation passes; otherwise the
			// keyboard stays open.
			if (actionId == EditorInfo.IME_ACTION_DONE && checkQueryParams()) {
				imm = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				createPost();
			}
			break;
		default:
			handled = false;
			break;
		}

		return handled;
	}

	private void isUpdatePriceSpinner(boolean check) {
		// Every caller passes isNew, and each one ends up in updatePriceSpinner.
		updatePriceSpinner();
	}

	private void createPost() {
		AppPrefrences mPrefs = AppPrefrences
				.getInstance(getApplicationContext());
		String email = mPrefs.getEmailId();
		HashMap<String, Object> values = new HashMap<String, Object>();
		// Edited spinner-priced post: sp comes from the spinner selection and mrp from the
		// suggested base price.
		if (!isNew && custom == AppConstants.CUSTOM_VALUE_DEFAULT) {
			values.put("post_id", post.getPost_id());
			values.put("sp", price);
			values.put("custom", AppConstants.CUSTOM_VALUE_DEFAULT);
			values.put("mrp", basePrice);
		}
		else if (!isNew && custom == AppConstants.CUSTOM_VALUE) {
			// Typed-price edits re-read the price field here, since price may have been cleared by
			// updatePriceSpinner; mrp falls back to MRP_DEFAULT.
			try {
				price = Integer.parseInt(etPrice.getText().toString());
			} catch (NumberFormatException n) {
				n.printStackTrace();
			}
			values.put("post_id", post.getPost_id());
			values.put("sp", price);
			values.put("custom", AppConstants.CUSTOM_VALUE);
			values.put("mrp", AppConstants.MRP_DEFAULT);
		}

		else if (isNew) {
			try {
				price = Integer.parseInt(etPrice.getText().toString());
			} catch (NumberFormatException n) {
				n.printStackTrace();
			}
			values.put("sp", price);

			values.put("custom", AppConstants.CUSTOM_VALUE);
			values.put("mrp", AppConstants.MRP_DEFAULT);
		}
		values.put("brand", brand);
		values.put("model", model);
		values.put("dopy", year);
		values.put("dopm", month);
		// contact was last set by checkQueryParams (or by onCreate when editing), so validation
		// must run before this.
		values.put("contact", contact);
		values.put("email", email);
		values.put("category", AppConstants.CATEGORY.MOBILE.getValue());
		values.put("colg_id", mPrefs.getColgId());
		values.put("colg_name", mPrefs.getCollegeShortName());

		// The finished map goes to the inherited createPost(HashMap) overload.
		createPost(values);
	}

	private boolean checkQueryParams() {
		brand = etBrand.getText().toString();
		model = etModel.getText().toString();
		contact = etContactNumber.getText().toString();
		// The checks run in order, and the first failure shows its toast and returns false.
		if (brand == null || brand.length() < 1) {
			Toast.makeText(this, "Please enter a brand", Toast.LENGTH_SHORT)
					.show();
			return false;
		} else if (!isNew
				&& custom == AppConstants.CUSTOM_VALUE
				&& (etPrice.getText().toString() == null || etPrice.getText()
						.toString().length() < 3)) {
			Toast.makeText(this, "Please enter a price", Toast.LENGTH_SHORT)
					.show();
			return false;
		} else if (model == null || model.length() < 1) {
			Toast.makeText(this, "Please enter a model", Toast.LENGTH_SHORT)
					.show();
			return false;
		} else if (spinYear.getSelectedItemPosition() <= 0) {
			Toast.makeText(this, "Please select year", Toast.LENGTH_SHORT)
					.show();
			return false;
		} else if (spinMonth.getSelectedItemPosition() <= 0) {
			Toast.makeText(this, "Please select month", Toast.LENGTH_SHORT)
					.show();
			return false;
		} else if (etPrice.getText().toString().length() == 0
				&& spinPrice.getSelectedItemPosition() <= 0) {
			Toast.makeText(this, "Please select price", Toast.LENGTH_SHORT)
					.show();
			return false;
		} else if (contact == null || contact.length() != 10
				|| contact.startsWith("0")) {
			Toast.makeText(this, "Please give your 10 digit mobile number",
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (checkNumPicturesSelected() < AppConstants.MIN_PICTURES_NEEDED) {
			Toast.makeText(MobileEditPostAd.this,
					"Please select atleast 1 pictures", Toast.LENGTH_SHORT)
					.show();
			return false;
		}

		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back opens HomeActivity and finishes this screen, instead of just returning to the
		// previous screen.
		startActivity(new Intent(this, HomeActivity.class));
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Starts the analytics session; it is paired with onEndSession in onStop.
		FlurryAgent.onStartSession(this);

	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);

	}

}
