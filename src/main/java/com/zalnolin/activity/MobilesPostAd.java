/*
 * Runs the screen for posting a mobile-phone ad, where spinner choices of brand, model, purchase
 * year and month drive a price suggestion before the ad is checked and submitted. onCreate sets up
 * picture selection from the superclass, fills the spinners and wires the buttons and footer. Each
 * spinner change goes through onItemSelected into the fields here and then calls
 * updatePriceSpinner, which rebuilds the price list and the approximate-price text. Tapping post,
 * or pressing Done in the contact field, runs checkQueryParams and then createPost, which packs
 * the fields into a map for the superclass's createPost(HashMap).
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
 * Footer views pass this activity as their click listener, so footer clicks are handled by the
 * inherited listener.
 */
public class MobilesPostAd extends PictureSelection implements AdapterView.OnItemSelectedListener, TextView.OnEditorActionListener{

	private TextView tvTopName;
	private TextView tvClickHere;
	private TextView tvPostAd;

	private Spinner spinBrand;
	private Spinner spinModel;
	private Spinner spinYear;
	private Spinner spinMonth;
	private Spinner spinPrice;
	private EditText etContactNumber;
	
	private LinearLayout ll_bottom_filter;
	private LinearLayout ll_bottom_home;
	private LinearLayout ll_bottom_postad;
	private LinearLayout ll_bottom_yourad;

	/**
	 * Suggested price from the last updatePriceSpinner run; it is null when no suggestion was
	 * found and is sent as "mrp".
	 */
	private Integer basePrice;
	/**
	 * Chosen sale price; it is null while the price spinner is on its placeholder.
	 */
	private Integer price;

	private String brand;
	private String model;
	
	private Integer year;
	/**
	 * Holds the month spinner position rather than its label.
	 */
	private Integer month;

	/**
	 * Refreshed from the contact field only inside checkQueryParams, just before createPost reads
	 * it.
	 */
	private String contact;
	
	/**
	 * Built at construction with this activity as context, before onCreate runs.
	 */
	private AppTypeFace mTypeFace = new AppTypeFace(this);
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_mobiles);

		initializePictureSelectionParams();
		
		initializeArrayAdapters();
		
		tvTopName = (TextView) findViewById(R.id.textview_mobiles);
		tvTopName.setTypeface(mTypeFace.getTypeFaceBebasBold());

		TextView tvSelectProduct = (TextView) findViewById(R.id.textview_select_product);
		tvSelectProduct.setTypeface(mTypeFace.getTypeFaceRobotoBold());

		etContactNumber = (EditText) findViewById(R.id.edittext_contact_numder);
		etContactNumber.setOnEditorActionListener(this);
		
		tvClickHere = (TextView) findViewById(R.id.textview_click_here);
		tvClickHere.setTypeface(mTypeFace.getTypeFaceRobotoRegular());
		// Opens the free-form editor as a new post and finishes, so Back does not return to this
		// screen; the create_custom_post view below does the same.
		tvClickHere.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MobilesPostAd.this, MobileEditPostAd.class);
				intent.putExtra("post", "new");
				startActivity(intent);
				finish();
			}
		});

		tvPostAd = (TextView) findViewById(R.id.textview_post_ad);
		tvPostAd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Validation runs first, so createPost only sees complete fields.
				if(checkQueryParams()){
					createPost();
				}
			}
		});
		
		footer();
	}

	public void footer(){
		ll_bottom_filter=(LinearLayout)findViewById(R.id.ll_bottom_filter);
		ll_bottom_home=(LinearLayout)findViewById(R.id.ll_bottom_home);
		ll_bottom_postad=(LinearLayout)findViewById(R.id.ll_bottom_postad);
		ll_bottom_yourad=(LinearLayout)findViewById(R.id.ll_bottom_yourad);

		ll_bottom_filter.setOnClickListener(this);
		ll_bottom_home.setOnClickListener(this);
		ll_bottom_yourad.setOnClickListener(this);
		ll_bottom_postad.setOnClickListener(this);
		
		// Marks the post-ad tab as the active footer entry.
		Utils.setGlowBottom(this,AppConstants.BOTTOM_POSTAD,ll_bottom_home,ll_bottom_filter,ll_bottom_postad,ll_bottom_yourad);
	}
	
	public void initializeArrayAdapters(){
		spinBrand = (Spinner) findViewById(R.id.spinner_select_brand_mobiles);
		spinModel = (Spinner) findViewById(R.id.spinner_select_model_mobiles);
		spinYear = (Spinner) findViewById(R.id.spinner_select_year);
		spinMonth = (Spinner) findViewById(R.id.spinner_select_month);
		spinPrice = (Spinner) findViewById(R.id.spinner_select_price);

		findViewById(R.id.create_custom_post).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MobilesPostAd.this, MobileEditPostAd.class);
				intent.putExtra("post", "new");
				startActivity(intent);
				finish();
			}
		});

		
		Utils.addYearsToSpinner(this, spinYear);
		
		// Each spinner gets a placeholder at position 0, which onItemSelected and checkQueryParams
		// treat as "nothing chosen".
		Utils.initializeSpinner(this, spinBrand, "Select Brand");
		Utils.initializeSpinner(this, spinModel, "Select Model");
		Utils.initializeSpinner(this, spinPrice, "Select Price");
		Utils.initializeSpinner(this, spinMonth, "Month");
		
		Utils.addBrands(this, spinBrand, AppConstants.CATEGORY.MOBILE.getValue());
		
		spinBrand.setOnItemSelectedListener(this);
		spinModel.setOnItemSelectedListener(this);
		spinYear.setOnItemSelectedListener(this);
		spinMonth.setOnItemSelectedListener(this);
		spinPrice.setOnItemSelectedListener(this);
		// Returning true consumes the touch, so the price list stays closed until brand, model,
		// year and month are all set; false lets the spinner open normally.
		spinPrice.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(brand==null||model==null||year==null||month==null){
					Toast.makeText(MobilesPostAd.this,"First Fill out above details for price suggestions",Toast.LENGTH_SHORT).show();
					return true;
				}
				return false;
			}
		});
	}
	
	public void onBackPressed(){
        super.onBackPressed();
	    // super.onBackPressed finishes this activity, then Home is started explicitly.
	    Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position,
			long id) {
		
		// Position 0 in every spinner is the placeholder and maps to null.
		switch (adapterView.getId()) {
		case R.id.spinner_select_brand_mobiles:
			if(position==0){
				brand=null;
				Utils.clearSpinner(spinModel);
			} else {
				brand = adapterView.getItemAtPosition(position).toString();
				Utils.addModels(this, spinModel, AppConstants.CATEGORY.MOBILE.getValue(), brand);
			}
			// Changing brand empties the model so a model from the previous brand cannot stay
			// selected.
			model=null;
			spinModel.setSelection(0);
			updatePriceSpinner();
			break;
		case R.id.spinner_select_model_mobiles:
			if(position==0){
				model=null;
			}else{
				model = adapterView.getItemAtPosition(position).toString();
			}
			updatePriceSpinner();
			break;
		case R.id.spinner_select_year:
			if(position==0){
				year=null;
				Utils.clearSpinner(spinMonth);
			} else {
				year = Integer.valueOf(adapterView.getItemAtPosition(position).toString());
				Utils.updateMonths(spinMonth, year);
			}
			// Changing year resets month, because updateMonths may rebuild the month list for that
			// year.
			month=null;
			spinMonth.setSelection(0);
			updatePriceSpinner();
			break;
		case R.id.spinner_select_month:
			if(position==0){
				month=null;
			} else {
				// Month is the raw position, so the third entry after the placeholder gives 3.
				month = position;
			}
			updatePriceSpinner();
			break;
		case R.id.spinner_select_price:
			if(position==0){
				price=null;
			} else {
				// The price label is parsed as an integer, so price entries must be plain numbers.
				price = Integer.valueOf(adapterView.getItemAtPosition(position).toString());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Rebuilds the price options and the approximate-price text from brand, model, year and month,
	 * clearing both while any of the four is null.
	 */
	public void updatePriceSpinner(){
		if(brand==null||model==null||year==null||month==null){
			price=null;
			Utils.clearSpinner(spinPrice);
			clearApproxPrice();
		} else {
			// Fills spinPrice and returns a base price, or PRICE_SUGGESTION_NOT_FOUND; this local
			// shadows the field, which is set explicitly below.
			int basePrice = Utils.addPriceCatMobile(this, spinPrice, brand, model, year, month);
			int yearsOld = Utils.getYearsPassed(year,month);
			StringBuilder builder = new StringBuilder();
			builder
			.append(brand).append(" ").append(model).append(" ")
			;
			
			// Plural only above 1 and nothing for 0; for example 2 years and 1 month gives "... 2
			// years 1 month old".
			if(yearsOld>1){
				builder
				.append(yearsOld).append(" years ")
				;
			} else if(yearsOld>0){
				builder
				.append(yearsOld).append(" year ")
				;
			}
			
			int monthsOld = Utils.getMonthsPassed(year,month);
			if(monthsOld>1){
				builder
				.append(monthsOld).append(" months")
				;
			} else if(monthsOld>0){
				builder
				.append(monthsOld).append(" month")
				;
			}
			builder.append(" old");
			// The text carries HTML tags, so the "<br/>" and bold price rely on setApproxPrice
			// rendering markup.
			builder.append("<br/>");
			// With no suggestion the text ends after "old" and the field is nulled, so a stale
			// suggestion is not posted as mrp.
			if(basePrice==AppConstants.PRICE_SUGGESTION_NOT_FOUND){
				this.basePrice=null;
			} else {
				builder.append("usually sells at "+"<b>Rs. ").append(basePrice).append("</b>");
				this.basePrice = basePrice;
			}
			setApproxPrice(builder.toString());
		}
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Every editor action on the contact field is consumed by returning true, but only Done
		// triggers validation, hides the keyboard and posts.
		boolean done = false;
		switch (v.getId()) {
		case R.id.edittext_contact_numder:
			if(actionId==EditorInfo.IME_ACTION_DONE){
				if(checkQueryParams()){
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					createPost();
				}
			}
			done=true;
			break;
		default:
			break;
		}
		return done;
	}

	/**
	 * Maps the fields to request keys: year to "dopy", month to "dopm", price to "sp" and
	 * basePrice to "mrp", which may be null.
	 */
	private void createPost() {
		AppPrefrences mPrefs = AppPrefrences.getInstance(getApplicationContext());
		HashMap < String, Object > values = new HashMap < String, Object > ();
		values.put("brand", brand);
		values.put("model", model);
		values.put("dopy", year);
		values.put("dopm", month);
		values.put("sp", price);
		values.put("contact", contact);
		values.put("category", AppConstants.CATEGORY.MOBILE.getValue());
		values.put("colg_id", mPrefs.getColgId());
		values.put("mrp", basePrice);
		values.put("colg_name", mPrefs.getCollegeShortName());
		values.put("custom", AppConstants.CUSTOM_VALUE_DEFAULT);
		// Hands the map to the overloaded createPost from the superclass.
		createPost(values);
	}

	/**
	 * Checks in a fixed order and stops at the first failure, so only one toast shows; it reads
	 * spinner positions rather than the cached fields.
	 */
	private boolean checkQueryParams() {
		boolean isInputValid = true;
		contact = etContactNumber.getText().toString();
		
		if(spinBrand.getSelectedItemPosition()<=0){
			Toast.makeText(MobilesPostAd.this, "Please select brand", Toast.LENGTH_SHORT).show();
			isInputValid=false;
		} else if (spinModel.getSelectedItemPosition()<=0){
			Toast.makeText(MobilesPostAd.this, "Please select model", Toast.LENGTH_SHORT).show();
			isInputValid=false;
		} else if (spinYear.getSelectedItemPosition()<=0){
			Toast.makeText(MobilesPostAd.this, "Please select year", Toast.LENGTH_SHORT).show();
			isInputValid=false;
		} else if (spinMonth.getSelectedItemPosition()<=0){
			Toast.makeText(MobilesPostAd.this, "Please select month", Toast.LENGTH_SHORT).show();
			isInputValid=false;
		} else if (spinPrice.getSelectedItemPosition()<=0){
			Toast.makeText(MobilesPostAd.this, "Please select price", Toast.LENGTH_SHORT).show();
			isInputValid=false;
		} else if (contact==null||contact.length()!=10||contact.startsWith("0")){
			Toast.makeText(MobilesPostAd.this, "Please give your 10 digit mobile number", Toast.LENGTH_SHORT).show();
			isInputValid=false;
		} else if(checkNumPicturesSelected()<AppConstants.MIN_PICTURES_NEEDED) {
			Toast.makeText(MobilesPostAd.this, "Please select atleast 1 pictures", Toast.LENGTH_SHORT).show();
			isInputValid=false;
		}
		return isInputValid;
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    // Analytics sessions are opened in onStart and closed in onStop so each start is paired
	    // with an end.
	    FlurryAgent.onStartSession(this);
	}

	@Override
	protected void onStop() {
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	}
	
	/**
	 * Nothing to do, because each spinner's placeholder already stands for "no selection".
	 */
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
}
