/*
 * Android screen for listing a motorcycle for sale, built from cascading spinners for brand, model
 * and variant plus year, month, a kilometre field, a price spinner and a contact number. Every
 * spinner change and every kilometre edit feeds the shared fields and then calls
 * updatePriceSpinner, which fills the price spinner and the summary text only once all six inputs
 * are set. Posting starts from the post button or the Done key on the contact field, runs
 * checkQueryParams and then passes a map of fields to the superclass's createPost(HashMap).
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

public class MotorCyclesPostAd extends PictureSelection implements AdapterView.OnItemSelectedListener, TextView.OnEditorActionListener {
	private Spinner spinBrand;
	private Spinner spinModel;
	private Spinner spinVariant;
	private Spinner spinYear;
	private Spinner spinMonth;
	private Spinner spinPrice;

	/**
	 * brand, model and variant hold the chosen item text, and stay null while their spinner is on
	 * the placeholder at position 0.
	 */
	private String brand;
	private String model;
	private String variant;
	private Integer year;
	/**
	 * month stores the month spinner position itself, so the first real entry after the
	 * placeholder gives 1.
	 */
	private Integer month;
	private Integer kms;
	/**
	 * Holds the suggested price from the last complete updatePriceSpinner run, or null when no
	 * suggestion was found; createPost sends it as "mrp".
	 */
	private Integer basePrice;

	private TextView tvClickHere;
	private TextView tvPostAd;
	private String contact;
	private Integer price;
	private EditText etKilometers;
	private EditText etContactNumber;
	private LinearLayout ll_bottom_home;
	private LinearLayout ll_bottom_filter;
	private LinearLayout ll_bottom_postad;
	private LinearLayout ll_bottom_yourad;
	private AppTypeFace mTypeFace = new AppTypeFace(this);
	private TextView tvTopName;
	private TextView tvSelectProduct;
	private TextView tvDidntFind;
	private TextView tvHowmanyKms;
	private TextView tvKms;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_motorcycles);
        // Spinners are looked up and given their placeholders here, before the kilometre watcher
        // exists, because that watcher calls updatePriceSpinner, which uses spinPrice.
        initializePictureSelectionParams();
        initializeArrayAdapters();
        typeFace();
        
        etContactNumber = (EditText)findViewById(R.id.edittext_contact_numder);
        etContactNumber.setOnEditorActionListener(this);
        
        // This is the same view that typeFace stores as tvDidntFind. Tapping it opens
        // MotorCycleEditPostAd with "post" set to "new" and closes this screen, just like the
        // create_custom_post button.
        tvClickHere = (TextView)findViewById(R.id.textview_didntfind);
        tvClickHere.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(MotorCyclesPostAd.this, MotorCycleEditPostAd.class);
				it.putExtra("post", "new");
				startActivity(it);
				finish();	
			}
		});
        etKilometers = (EditText)findViewById(R.id.edittext_enter_kilometers_motorcycles);
        etKilometers.addTextChangedListener(new TextWatcher() {
			
        	public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			// An edit that does not parse makes updateKms clear the field. That setText("") fires
			// this callback again with empty text, which leaves kms null and clears the price.
			public void afterTextChanged(Editable s) {
				updateKms();
				updatePriceSpinner();
			}
		});
        tvPostAd = (TextView) findViewById(R.id.textview_post_ad);
        tvPostAd.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(checkQueryParams()){
					createPost();
				}
			}
		});
        
        footer();
    }
    /**
     * setOnClickListener(this) compiles because the superclass supplies the click handling, since
     * this class declares no onClick of its own.
     */
    public void footer() {
    	ll_bottom_filter = (LinearLayout)findViewById(R.id.ll_bottom_filter);
        ll_bottom_home = (LinearLayout)findViewById(R.id.ll_bottom_home);
        ll_bottom_postad = (LinearLayout)findViewById(R.id.ll_bottom_postad);
        ll_bottom_yourad = (LinearLayout)findViewById(R.id.ll_bottom_yourad);
        ll_bottom_filter.setOnClickListener(this);
        ll_bottom_home.setOnClickListener(this);
        ll_bottom_yourad.setOnClickListener(this);       
        ll_bottom_postad.setOnClickListener(this);
        // BOTTOM_POSTAD picks which of the four footer items is highlighted as the current tab.
        Utils.setGlowBottom(this, AppConstants.BOTTOM_POSTAD, ll_bottom_home,
				ll_bottom_filter, ll_bottom_postad, ll_bottom_yourad);
	}
    public void typeFace() {
    	tvTopName = (TextView)findViewById(R.id.textview_motorcycles);
    	tvSelectProduct = (TextView)findViewById(R.id.textview_select_product);
    	tvDidntFind = (TextView)findViewById(R.id.textview_didntfind);
    	tvHowmanyKms = (TextView)findViewById(R.id.textview_howmany_kms);
    	tvKms = (TextView)findViewById(R.id.textview_kms);
		tvTopName.setTypeface(mTypeFace.getTypeFaceBebasBold());
		tvSelectProduct.setTypeface(mTypeFace.getTypeFaceRobotoBold());
		tvDidntFind.setTypeface(mTypeFace.getTypeFaceRobotoRegular());
		tvHowmanyKms.setTypeface(mTypeFace.getTypeFaceRobotoRegular());
		tvKms.setTypeface(mTypeFace.getTypeFaceRobotoBold());
	}
	public void initializeArrayAdapters(){
    	spinBrand = (Spinner)findViewById(R.id.spinner_select_brand_motorcycles);
		spinModel = (Spinner)findViewById(R.id.spinner_select_model_motorcycles);
		spinVariant = (Spinner)findViewById(R.id.spinner_select_variant_motorcycles);
		spinYear = (Spinner)findViewById(R.id.spinner_select_year);
		spinMonth = (Spinner)findViewById(R.id.spinner_select_month);
		spinPrice = (Spinner)findViewById(R.id.spinner_select_price);
		//add items to spinner
		Utils.addYearsToSpinner(this, spinYear);
		
		// Each of these spinners starts with a placeholder label at position 0. onItemSelected and
		// checkQueryParams both treat position 0 as nothing chosen.
		Utils.initializeSpinner(this, spinBrand, "Select Brand");
		Utils.initializeSpinner(this, spinModel, "Select Model");
		Utils.initializeSpinner(this, spinVariant, "Select Variant");
		Utils.initializeSpinner(this, spinPrice, "Select Price");
		Utils.initializeSpinner(this, spinMonth, "Month");
		
		Utils.addBrands(MotorCyclesPostAd.this, spinBrand, AppConstants.CATEGORY.MOTORCYCLES.getValue());
		
		findViewById(R.id.create_custom_post).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent it = new Intent(MotorCyclesPostAd.this, MotorCycleEditPostAd.class);
				it.putExtra("post", "new");
				startActivity(it);
				finish();	
			}
		});
		spinBrand.setOnItemSelectedListener(this);
		spinModel.setOnItemSelectedListener(this);
		spinVariant.setOnItemSelectedListener(this);
		spinYear.setOnItemSelectedListener(this);
		spinMonth.setOnItemSelectedListener(this);
		spinPrice.setOnItemSelectedListener(this);	
		
		// Returning true consumes the touch, so the price spinner does not open until brand,
		// model, variant, kms, year and month are all set. Until then a toast explains why.
		spinPrice.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;
				if(brand == null ||
						model == null || 
						variant == null ||
						kms == null ||
						year == null ||
						month == null){
					Toast.makeText(MotorCyclesPostAd.this, "First Fill out above details for price suggestions", Toast.LENGTH_SHORT).show();
					ret = true;
				}
				return ret;
			}
		});
    }
    /**
     * The superclass call finishes this activity, and the home screen is then started explicitly.
     */
    public void onBackPressed() {
    	super.onBackPressed();
		startActivity(new Intent(this, HomeActivity.class));
		finish();
	};
    /**
     * Choices cascade downward. For example, a new brand loads its models, nulls model and
     * variant, empties the variant spinner and resets both spinners to position 0.
     * updatePriceSpinner then clears the price because model is null.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		switch(parent.getId()){
			case R.id.spinner_select_year:{
					if(position == 0){
						year = null;
						Utils.clearSpinner(spinMonth);
					}else{
						year = Integer.valueOf(parent.getItemAtPosition(position).toString());
						Utils.updateMonths(spinMonth, year);
					}
					// Month is reset on every year change because the month list is rebuilt from
					// the chosen year.
					month = null;
					spinMonth.setSelection(0);
					updatePriceSpinner();
				}break;
			case R.id.spinner_select_month:{
					if(position == 0){
						month = null;
					}else{
						month = position;
					}
					updatePriceSpinner();
				}break;
			case R.id.spinner_select_price:{
					if(position == 0){
						price = null;
					}else{
						// The price is read back from the item text that updatePriceSpinner loaded
						// into the spinner.
						price = Integer.valueOf(parent.getItemAtPosition(position).toString()); 
					}
				}break;
			case R.id.spinner_select_brand_motorcycles:{
					if(position==0){
						brand = null;
						Utils.clearSpinner(spinModel);
					}else{
						brand = parent.getItemAtPosition(position).toString();
						Utils.addModels(MotorCyclesPostAd.this, spinModel, AppConstants.CATEGORY.MOTORCYCLES.getValue(), brand);
					}
					model = null;
					variant = null;
					Utils.clearSpinner(spinVariant);
					spinModel.setSelection(0);
					spinVariant.setSelection(0);
					updatePriceSpinner();					
				}break;
			case R.id.spinner_select_model_motorcycles:{
					if(position==0){
						model = null;
						Utils.clearSpinner(spinVariant);
					}else{
						model = parent.getItemAtPosition(position).toString();
						Utils.addVariant(MotorCyclesPostAd.this,spinVariant,AppConstants.CATEGORY.MOTORCYCLES.getValue(), brand, model);
					}
					variant = null;
					spinVariant.setSelection(0);
					updatePriceSpinner();
				}break;
			case R.id.spinner_select_variant_motorcycles:{
					if(position==0){
						variant = null;
					}else{
						variant = parent.getItemAtPosition(position).toString();
					}
					updatePriceSpinner();
				}break;
		}
	}
	/**
	 * Builds the summary text from the age pieces. With yearsOld 0 and monthsOld 3 the second line
	 * reads "3 months old -" followed by the kms value, then " kms <br/>".
	 */
	public void updatePriceSpinner(){
		if(brand != null &&
				model != null &&
				variant != null &&
				kms != null &&
				year != null &&
				month != null){
			// This local shadows the field and holds the value returned while the price spinner is
			// filled. The field is set separately below.
			int basePrice = Utils.addPriceCatMotorCycles(MotorCyclesPostAd.this, spinPrice, brand, model, variant, kms);
			int yearsOld = Utils.getYearsPassed(year, month);
			StringBuilder sb = new StringBuilder();
			sb.append(brand).append(" ")
			.append(model).append(" ")
			.append(variant).append("\r\n ");
			
			if(yearsOld > 1) sb.append(yearsOld).append(" years");
			else if(yearsOld > 0) sb.append(yearsOld).append(" year");
			int monthsOld = Utils.getMonthsPassed(year, month);
			
			if(monthsOld > 1) sb.append(monthsOld).append(" months");
			else if(monthsOld > 0) sb.append(monthsOld).append(" month");
			sb.append(" old -").append(kms).append(" kms ").append("<br/>");
			// The not-found sentinel skips the "usually sells at" sentence and leaves no suggested
			// price to post.
			if(basePrice == AppConstants.PRICE_SUGGESTION_NOT_FOUND){
				this.basePrice = null;
			}else{
				sb.append("usually sells at <b>Rs. ").append(basePrice).append("</b>");
				this.basePrice = basePrice;
			}
			setApproxPrice(sb.toString());
		}else{
			// When any input is unset, the chosen price and the spinner entries are dropped, so a
			// price picked for earlier inputs is never kept.
			price = null;
			Utils.clearSpinner(spinPrice);
			clearApproxPrice();
		}
	}
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	/**
	 * The contact field always reports the event as handled, even when the action is not Done or
	 * validation fails, so the default editor behaviour is suppressed there. Other views return
	 * false.
	 */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = true;
		switch(v.getId()){
			case R.id.edittext_contact_numder:{
					if(actionId == EditorInfo.IME_ACTION_DONE){
						if(checkQueryParams()){
							InputMethodManager imm = (InputMethodManager) v.getContext()
					        .getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
							createPost();
						}
					}
				}break;
			default:
				handled = false;
				break;
		}
		return handled;
	}
	
	/**
	 * Only called after checkQueryParams succeeds, so the spinner values are set here. basePrice
	 * can still be null when there was no suggestion. The college id and short name come from the
	 * AppPrefrences instance.
	 */
	private void createPost() {
		AppPrefrences mPrefs = AppPrefrences.getInstance(getApplicationContext());
		HashMap<String, Object> values = new HashMap<String, Object>();
		values.put("brand", brand);
		values.put("model", model);
		values.put("variant", variant);
		values.put("dopy", year);
		values.put("dopm", month);
		values.put("sp", price);
		values.put("kms", kms);
		values.put("contact", contact);
		values.put("category", AppConstants.CATEGORY.MOTORCYCLES.getValue());
		values.put("colg_id", mPrefs.getColgId());
		values.put("mrp", basePrice);
		values.put("colg_name", mPrefs.getCollegeShortName());
		values.put("custom", AppConstants.CUSTOM_VALUE_DEFAULT);
		createPost(values);
	}
	/**
	 * Empty text gives null. Text that does not parse as an int, including values too large for
	 * one, also gives null and empties the field.
	 */
	private void updateKms(){
		try{
			String data = etKilometers.getText().toString();
			if(data != null && data.length() > 0){
				kms = Integer.parseInt(data);
			}else{
				kms = null;
			}
		}catch(NumberFormatException e){
			kms = null;
			etKilometers.setText("");
		}
	}
	/**
	 * Reads contact and kms fresh, then runs the checks in a fixed order. Only the first failing
	 * check shows its toast. Spinners are checked by position rather than by field, and the
	 * contact must be exactly 10 characters that do not begin with "0". The picture count comes
	 * from the superclass.
	 */
	private boolean checkQueryParams(){
		boolean ret = false;
		contact = etContactNumber.getText().toString();
		updateKms();
		if(spinBrand.getSelectedItemPosition() <= 0)
			Toast.makeText(MotorCyclesPostAd.this, "Please select brand", Toast.LENGTH_SHORT).show();
		else if(spinModel.getSelectedItemPosition() <= 0)
			Toast.makeText(MotorCyclesPostAd.this, "Please select model", Toast.LENGTH_SHORT).show();
		else if(spinVariant.getSelectedItemPosition() <= 0)
			Toast.makeText(MotorCyclesPostAd.this, "Please select variant", Toast.LENGTH_SHORT).show();
		else if(spinYear.getSelectedItemPosition() <= 0)
			Toast.makeText(MotorCyclesPostAd.this, "Please select year", Toast.LENGTH_SHORT).show();
		else if(spinMonth.getSelectedItemPosition() <= 0)
			Toast.makeText(MotorCyclesPostAd.this, "Please select month", Toast.LENGTH_SHORT).show();
		else if(kms == null || kms < 0)
			Toast.makeText(MotorCyclesPostAd.this, "Please enter kilometers", Toast.LENGTH_SHORT).show();
		else if(spinPrice.getSelectedItemPosition() <= 0)
			Toast.makeText(MotorCyclesPostAd.this, "Please select price", Toast.LENGTH_SHORT).show();	
		else if(contact == null || contact.length() != 10 || contact.startsWith("0"))
			Toast.makeText(MotorCyclesPostAd.this, "Please give your 10 digit mobile number", Toast.LENGTH_SHORT).show();
		else if(checkNumPicturesSelected() < AppConstants.MIN_PICTURES_NEEDED){
			Toast.makeText(MotorCyclesPostAd.this, "Please select atleast 1 pictures", Toast.LENGTH_SHORT).show();
		}else{
			ret = true;
		}
		return ret;
	}
	/**
	 * The analytics session is opened in onStart and closed in onStop so that it covers the time
	 * the screen is visible.
	 */
	@Override
	protected void onStart() {
		super.onStart();
        FlurryAgent.onStartSession(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
        FlurryAgent.onEndSession(this);
	}
}
