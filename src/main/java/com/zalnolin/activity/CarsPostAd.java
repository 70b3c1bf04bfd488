/*
 * Collects the details of a used car for a sale ad and submits them. Cascading spinners (brand,
 * then model, then variant; year, then month), a fuel type spinner and a kilometers field fill
 * nullable fields, where null means the placeholder at position 0 is showing. Each input change
 * calls updatePriceSpinner, which fills the price spinner and a suggested-price line once all
 * seven inputs are set and clears them otherwise. Posting goes through checkQueryParams, which
 * validates in screen order, and then createPost, which packs the fields into a map for the
 * createPost overload that takes that map.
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
 * Acts as the listener for its own spinners and for the contact field's keyboard action; the
 * footer tabs also send their clicks to this instance.
 */
public class CarsPostAd extends PictureSelection implements AdapterView.OnItemSelectedListener,
		TextView.OnEditorActionListener {
	private AppTypeFace mTypeFace = new AppTypeFace(this);
	private Spinner spinBrand;
	private Spinner spinModel;
	private Spinner spinFuelType;
	private Spinner spinVariant;
	private Spinner spinYear;
	private Spinner spinMonth;
	private Spinner spinPrice;
	private TextView tvPostAd;
	private LinearLayout ll_bottom_filter;
	private LinearLayout ll_bottom_home;
	private LinearLayout ll_bottom_postad;
	private LinearLayout ll_bottom_yourad;
	private String variant;
	private String model;
	/**
	 * Price chosen from the price spinner; it is reset to null whenever the inputs behind the
	 * suggestion become incomplete.
	 */
	private Integer price;
	private Integer year;
	/**
	 * Holds the spinner index, not the item text: choosing position 3 stores 3.
	 */
	private Integer month;
	/**
	 * Like month, this holds the selected spinner position itself, with 0 mapped to null.
	 */
	private Integer fuel_type;
	private String brand;
	private EditText etKilometers;
	private EditText etContactNumber;
	/**
	 * Kilometers parsed from etKilometers; null when the field is empty or does not parse.
	 */
	private Integer kms;
	private TextView tvClickHere;
	private String contact;
	/**
	 * Suggested price for the current inputs, sent as "mrp"; null when no suggestion was found or
	 * the inputs are incomplete.
	 */
	private Integer basePrice;
	private TextView tvTopName;
	private TextView tvSelectProduct;
	private TextView tvDidntFind;
	private TextView tvHowmanyKms;
	private TextView tvKms;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_cars);
		initializePictureSelectionParams();
		initializeArrayAdapters();
		typeFace();
		etContactNumber = (EditText) findViewById(R.id.edittext_contact_numder);
		etContactNumber.setOnEditorActionListener(this);
		// This is the same view that typeFace styles as tvDidntFind. Tapping it, like
		// create_custom_post, opens the free-form ad editor marked as a new post and closes this
		// screen.
		tvClickHere = (TextView) findViewById(R.id.textview_didntfind);
		tvClickHere.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(CarsPostAd.this, CarEditPostAd.class);
				i.putExtra("post", "new");
				startActivity(i);
				finish();
			}
		});
		etKilometers = (EditText) findViewById(R.id.edittext_enter_kilometers_car);
		etKilometers.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
								
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Parsing comes first so that updatePriceSpinner sees the new kms. An entry that
				// fails to parse is cleared, which re-enters this callback with empty text.
				updateKms();
				updatePriceSpinner();
			}
		});
		tvPostAd = (TextView) findViewById(R.id.textview_post_ad);
		tvPostAd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A failed check has already shown its own toast, so nothing else happens here.
				if ( checkQueryParams() ){
					createPost();
				}
			}
		});
		footer();
	}
	
	/**
	 * Wires the four bottom tabs to this activity's click handling and highlights the post-ad tab.
	 */
	public void footer(){
		ll_bottom_filter = (LinearLayout) findViewById(R.id.ll_bottom_filter);
		ll_bottom_home = (LinearLayout) findViewById(R.id.ll_bottom_home);
		ll_bottom_postad = (LinearLayout) findViewById(R.id.ll_bottom_postad);
		ll_bottom_yourad = (LinearLayout) findViewById(R.id.ll_bottom_yourad);
		ll_bottom_filter.setOnClickListener(this);
		ll_bottom_home.setOnClickListener(this);
		ll_bottom_yourad.setOnClickListener(this);
		ll_bottom_postad.setOnClickListener(this);
		Utils.setGlowBottom(this, AppConstants.BOTTOM_POSTAD, ll_bottom_home, ll_bottom_filter, ll_bottom_postad, ll_bottom_yourad);
	}

	public void typeFace() {
		tvTopName = (TextView) findViewById(R.id.textview_cars);
		tvSelectProduct = (TextView) findViewById(R.id.textview_select_product);
		tvDidntFind = (TextView) findViewById(R.id.textview_didntfind);
		tvHowmanyKms = (TextView) findViewById(R.id.textview_howmany_kms);
		tvKms = (TextView) findViewById(R.id.textview_kms);
		tvTopName.setTypeface(mTypeFace.getTypeFaceBebasBold());
		tvSelectProduct.setTypeface(mTypeFace.getTypeFaceRobotoBold());
		tvDidntFind.setTypeface(mTypeFace.getTypeFaceRobotoRegular());
		tvHowmanyKms.setTypeface(mTypeFace.getTypeFaceRobotoRegular());
		tvKms.setTypeface(mTypeFace.getTypeFaceRobotoBold());
	}

	public void initializeArrayAdapters() {
		spinBrand = (Spinner) findViewById(R.id.spinner_select_brand_cars);
		spinModel = (Spinner) findViewById(R.id.spinner_select_model_cars);
		spinVariant = (Spinner) findViewById(R.id.spinner_select_variant_cars);
		spinFuelType = (Spinner) findViewById(R.id.spinner_select_fueltype);
		spinYear = (Spinner) findViewById(R.id.spinner_select_year);
		spinMonth = (Spinner) findViewById(R.id.spinner_select_month);
		spinPrice = (Spinner) findViewById(R.id.spinner_select_price);
		findViewById(R.id.create_custom_post).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(CarsPostAd.this, CarEditPostAd.class);
				i.putExtra("post", "new");
				startActivity(i);
				finish();
			}
		});
		// The year spinner gets its own filler. The month spinner starts with only its placeholder
		// and is filled once a year is picked.
		Utils.addYearsToSpinner(this, spinYear);
		Utils.initializeSpinner(this, spinBrand, "Select Brand");
		Utils.initializeSpinner(this, spinModel, "Select Model");
		Utils.initializeSpinner(this, spinVariant, "Select Variant");
		Utils.initializeSpinner(this, spinPrice, "Select Price");
		Utils.initializeSpinner(this, spinMonth, "Month");
		// Only brands are loaded up front; models and variants are loaded later from the brand and
		// model the user picks.
		Utils.addBrands(this, spinBrand, AppConstants.CATEGORY.CARS.getValue());
		spinBrand.setOnItemSelectedListener(this);
		spinModel.setOnItemSelectedListener(this);
		spinVariant.setOnItemSelectedListener(this);
		spinFuelType.setOnItemSelectedListener(this);
		spinYear.setOnItemSelectedListener(this);
		spinMonth.setOnItemSelectedListener(this);
		spinPrice.setOnItemSelectedListener(this);
		// Returning true consumes the touch, so the price list does not open while any of the
		// seven inputs it depends on is still null. Once all seven are set, the touch passes
		// through to the spinner.
		spinPrice.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean val = false;
				if ( brand == null || model == null || variant == null || kms == null || fuel_type == null
						|| year == null || month == null ){
					Toast.makeText(CarsPostAd.this,"First Fill out above details for price suggestions", Toast.LENGTH_SHORT).show();; 
					val = true;
				}
				return val;
			}
		});
	}
	@Override
	public void onBackPressed() {
		// After the default back handling finishes this screen, HomeActivity is started
		// explicitly, so back leads home rather than to whatever screen came before.
		super.onBackPressed();
		startActivity(new Intent(this,HomeActivity.class)); 
		finish();
	}
	/**
	 * Position 0 of each spinner is its placeholder and maps to null. Choosing a parent (brand,
	 * model or year) reloads or clears its child spinners and nulls their fields, so a stale
	 * model, variant or month cannot survive a new brand or year.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
		switch (parent.getId()) {
		case R.id.spinner_select_fueltype:
			if ( position == 0 ){
				fuel_type = null;
			}
			else{
				fuel_type = position;
			}
			updatePriceSpinner();
			break;
		case R.id.spinner_select_brand_cars:
			if ( position == 0 ){
				brand = null;
				Utils.clearSpinner(spinModel);
			}
			else{
				brand = parent.getItemAtPosition(position).toString();
				Utils.addModels(this, spinModel, AppConstants.CATEGORY.CARS.getValue(), brand);
			}
			model = null;
			variant = null;
			Utils.clearSpinner(spinVariant);
			// Resetting the child selections to 0 keeps the items the spinners show in step with
			// the fields that were just nulled.
			spinModel.setSelection(0);
			spinVariant.setSelection(0);
			updatePriceSpinner();
			break;
		case R.id.spinner_select_model_cars:
			if ( position == 0 ){
				model = null;
				Utils.clearSpinner(spinVariant);
			}
			else{
				model = parent.getItemAtPosition(position).toString();
				Utils.addVariant(this, spinVariant, AppConstants.CATEGORY.CARS.getValue(), brand, model);
			}
			variant = null;
			spinVariant.setSelection(0);
			updatePriceSpinner();
			break;
		case R.id.spinner_select_variant_cars:
			if ( position == 0 ){
				variant = null;
			}
			else{
				variant = parent.getItemAtPosition(position).toString();
			}
			updatePriceSpinner();
			break;
		case R.id.spinner_select_year:
			if ( position == 0 ){
				year = null;
				Utils.clearSpinner(spinMonth);
			}
			else{
				// The item text is the year itself, so "2012" parses to 2012; that year decides
				// which months are offered.
				year = Integer.valueOf(parent.getItemAtPosition(position).toString());
				Utils.updateMonths(spinMonth,year);
			}
			month = null;
			spinMonth.setSelection(0);
			updatePriceSpinner();
			break;
		case R.id.spinner_select_month:
			if ( position == 0 ){
				month = null;
			}
			else{
				month = position;
			}
			updatePriceSpinner();
			break;
		case R.id.spinner_select_price:
			if ( position == 0 ){
				price = null;
			}
			else{
				// Price entries are parsed as integers. Unlike the other cases, this one does not
				// refresh the suggestion.
				price = Integer.valueOf(parent.getItemAtPosition(position).toString());
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Requires all seven inputs. The local basePrice shadows the field and is copied to it only
	 * when it differs from PRICE_SUGGESTION_NOT_FOUND. The summary carries <b> tags. For example,
	 * a car 1 year and 0 months old with 40000 kms and a suggestion of 350000 gives brand, model
	 * and variant, a line break, then "1 year old - 40000 kms usually sells at <b>Rs. 350000</b>".
	 */
	public void updatePriceSpinner(){
		if ( brand != null && model != null && variant != null && fuel_type != null
				&& kms != null && year != null && month != null ){
			int basePrice = Utils.addPriceCatCars(this,spinPrice,brand,model,variant,kms);
			int yearsOld = Utils.getYearsPassed(year, month);
			StringBuilder sb = new StringBuilder();
			sb.append(brand).append(" ").append(model).append(" ").append(variant).append("\r\n ");
			if ( yearsOld > 1 ){
				sb.append(yearsOld).append(" years");
			}
			else if ( yearsOld > 0 ){
				sb.append(yearsOld).append(" year");
			}
			int monthsOld = Utils.getMonthsPassed(year, month);
			if ( monthsOld > 1 ){
				sb.append(monthsOld).append(" months");
			}
			else if ( monthsOld > 0 ){
				sb.append(monthsOld).append(" month");
			}
			sb.append(" old - ").append(kms).append(" kms ");
			if ( basePrice == AppConstants.PRICE_SUGGESTION_NOT_FOUND ){
				this.basePrice = null;
			}
			else{
				sb.append("usually sells at ").append("<b>Rs. ").append(basePrice).append("</b>");
				this.basePrice = basePrice;
			}
			setApproxPrice(sb.toString());
		}
		else{
			// Any missing input drops the chosen price and the suggestion, so a post cannot carry
			// a price chosen for a different car.
			this.price = null;
			this.basePrice = null;
			Utils.clearSpinner(spinPrice);
			clearApproxPrice();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean done = true;
		switch (v.getId()) {
		case R.id.edittext_contact_numder:
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				if ( checkQueryParams() ){
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					createPost();
				}
			}
			break;
		default:
			done = false;
		}
		return done;
	}
	
	private void createPost(){
		// contact comes from the most recent checkQueryParams call, so this must run after a
		// successful check. dopy and dopm carry the year and month.
		AppPrefrences mPrefs=AppPrefrences.getInstance(getApplicationContext());
		HashMap<String,Object> values=new HashMap<String,Object>();
		values.put("brand",brand);
		values.put("model",model);
		values.put("variant",variant);
		values.put("fuel_type",fuel_type);
		values.put("dopy",year);
		values.put("dopm",month);
		values.put("sp",price);
		values.put("kms",kms);
		values.put("contact",contact);
		values.put("category",AppConstants.CATEGORY.CARS.getValue());
		values.put("colg_id",mPrefs.getColgId());
		values.put("mrp",basePrice);
		values.put("colg_name",mPrefs.getCollegeShortName());
		values.put("custom", AppConstants.CUSTOM_VALUE_DEFAULT);
		createPost(values);
	}
	
	/**
	 * Empty text maps to null. Text that does not parse, for example more digits than an int
	 * holds, also nulls kms and clears the field, which fires afterTextChanged again with empty
	 * text.
	 */
	private void updateKms(){
		try{
			String data = etKilometers.getText().toString();
			if ( data != null && data.length() > 0 ){
				kms = Integer.parseInt(data);
			}
			else{
				// an emptied field must not keep the previous value
				kms = null;
			}
		}catch(NumberFormatException e){
			kms = null;
			etKilometers.setText("");
		}
	}

	/**
	 * Refreshes contact and kms from their fields, then checks in screen order and stops at the
	 * first failure with a toast. Spinner positions are checked rather than fields, so the
	 * placeholder at 0 (or -1 for an empty spinner) fails. Contact must be exactly 10 characters
	 * and must not start with '0'. Finally, at least MIN_PICTURES_NEEDED pictures must be chosen.
	 */
	private boolean checkQueryParams() {
		boolean returnBool = false;
		contact = etContactNumber.getText().toString();
		updateKms();
		if (spinBrand.getSelectedItemPosition() <= 0) {
			Toast.makeText(this, "Please select brand", Toast.LENGTH_SHORT)
					.show();
		} else if (spinModel.getSelectedItemPosition() <= 0) {
			Toast.makeText(this, "Please select model", Toast.LENGTH_SHORT)
					.show();
		}else if (spinVariant.getSelectedItemPosition() <= 0) {
			Toast.makeText(this, "Please select variant", Toast.LENGTH_SHORT)
			.show();
		} else if (spinFuelType.getSelectedItemPosition() <= 0) {
			Toast.makeText(this, "Please select fuel type", Toast.LENGTH_SHORT)
					.show();
		} else if (spinYear.getSelectedItemPosition() <= 0) {
			Toast.makeText(this, "Please select year", Toast.LENGTH_SHORT)
					.show();
		} else if (spinMonth.getSelectedItemPosition() <= 0) {
			Toast.makeText(this, "Please select month", Toast.LENGTH_SHORT)
					.show();
		} else if (kms == null || kms < 0) {
			Toast.makeText(this, "Please enter kilometers", Toast.LENGTH_SHORT)
					.show();
		} else if ( spinPrice.getSelectedItemPosition() <= 0 ){
			Toast.makeText(this, "Please select price", Toast.LENGTH_SHORT)
			.show();
		}
		else if (contact == null || contact.length() != 10 || contact.startsWith("0")){
					Toast.makeText(this, "Please give your 10 digit mobile number",
							Toast.LENGTH_SHORT).show();
		} else{
			int num = checkNumPicturesSelected();
			if ( num < AppConstants.MIN_PICTURES_NEEDED ){
				Toast.makeText(this, "Please select atleast "+ AppConstants.MIN_PICTURES_NEEDED + " pictures" , Toast.LENGTH_SHORT).show();
			}
			else{
				returnBool = true;
			}
		}
		return returnBool;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session opened here is closed in onStop, so it spans the time the screen
		// is visible.
		FlurryAgent.onStartSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
