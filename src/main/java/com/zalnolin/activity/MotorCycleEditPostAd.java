/*
 * Drives the screen for posting a new motorcycle ad or editing an existing one. onCreate reads the
 * "post" extra ("old" or "new") and picks a price input mode. For an old post it also prefills the
 * form and loads the post's saved images. Edits to the text fields, keyboard Next actions and
 * spinner picks all feed into updatePriceSpinner, which refills the price spinner with suggestions
 * only once brand, model, kilometers, year and month are all set. Submitting, by the post button
 * or Done on the contact field, runs checkQueryParams and then createPost, which hands a value map
 * to the inherited createPost(values).
 */
package com.zalnolin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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

public class MotorCycleEditPostAd extends PictureSelection implements
		AdapterView.OnItemSelectedListener,TextView.OnEditorActionListener{

	private EditText etBrand;
	private EditText etModel;
	private EditText etKilometers;
	private EditText etContactNumber;
	
	private TextView tvPostAd;
	
	private TextView tvTopName;
	private TextView tvSelectProduct;
	private TextView tvExampleBrand;
	private TextView tvKms;
	private TextView tvExampleModel;
	private TextView tvHowMany;

	private Spinner spinYear;
	private Spinner spinMonth;
	private Spinner spinPrice;

	private String brand;
	private String model;
	private String contact;

	/**
	 * Null means "not chosen yet". month stores the month spinner position, year the parsed year
	 * label and kms the parsed kilometers; updatePriceSpinner tests all of them.
	 */
	private Integer month;
	private Integer year;
	private Integer kms;
	private Integer price;
	/**
	 * Suggested base price returned by Utils.addPriceCatMotorCycles; it is null when no suggestion
	 * exists or inputs are incomplete, and is sent as "mrp" for spinner-priced edits.
	 */
	private Integer basePrice;

	// edittext
	private EditText etPrice;

	// textview
	private TextView tv_scroll_price;

	// layout
	private LinearLayout ll_bottom_filter;
	private LinearLayout ll_bottom_home;
	private LinearLayout ll_bottom_yourad;
	private LinearLayout ll_bottom_postad;

	/**
	 * Only set when editing an old post; every path that dereferences it is guarded by !isNew.
	 */
	private Post post=null;
	/**
	 * String forms of the old post's year, month and price, used to find matching spinner entries
	 * by their labels.
	 */
	private String edit_year;
	private String edit_month;
	private String edit_price;
	/**
	 * Price mode: CUSTOM_VALUE_DEFAULT means the price comes from the suggestion spinner,
	 * CUSTOM_VALUE means it is typed into etPrice. Only old posts assign it.
	 */
	private int custom;
	private boolean isNew = true;
	
	private AppTypeFace mTypeFace = new AppTypeFace(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_motorcycles_edit_postad);
		initializeEditText();
		initializeSpinner();
		
		typeFace();
		
		
		Intent intent=getIntent();
		// The caller must supply a "post" extra; without it getStringExtra returns null and this
		// call throws.
		if(intent.getStringExtra("post").equals("old")){
			isNew = false;
			post=(Post) intent.getSerializableExtra("old");
			custom=post.getCustom();
			// Spinner mode hides the free price field and shows the suggestion spinner with its
			// label; typed mode does the reverse.
			if(custom==AppConstants.CUSTOM_VALUE_DEFAULT){
				etPrice.setVisibility(View.GONE);
				spinPrice.setVisibility(View.VISIBLE);
				tv_scroll_price.setVisibility(View.VISIBLE);
			}else if(custom==AppConstants.CUSTOM_VALUE){
				etPrice.setVisibility(View.VISIBLE);
				spinPrice.setVisibility(View.GONE);
				tv_scroll_price.setVisibility(View.GONE);
			}
		}else if(intent.getStringExtra("post").equals("new")){
			  etPrice.setVisibility(View.VISIBLE);
			  spinPrice.setVisibility(View.GONE);
			  tv_scroll_price.setVisibility(View.GONE);

		}
		
		initializePictureSelectionParams();

        if(!isNew){
        	
		brand = post.getBrand();
		etBrand.setText(brand);
		model = post.getModel();
		etModel.setText(model);
		
		// In spinner mode brand and model are locked, since the price suggestions are looked up
		// from these two values.
		if(custom==AppConstants.CUSTOM_VALUE_DEFAULT){
			etBrand.setEnabled(false);
			etBrand.setClickable(false);
			
			etModel.setEnabled(false);
			etModel.setClickable(false);
		}
		
		kms = post.getKms();
		etKilometers.setText(String.valueOf(kms));
		
		contact = post.getContact();
		etContactNumber.setText(contact);
		
		edit_year = String.valueOf(post.getDopy());
		edit_month = String.valueOf(post.getDopm());
		edit_price = String.valueOf(post.getSp());
		if(custom==AppConstants.CUSTOM_VALUE){
			etPrice.setText(edit_price);
		}
	    
		// Setting the year fires onItemSelected for the year spinner, which restores the saved
		// month and rebuilds the price spinner.
		ArrayAdapter<String> yearAdapter = (ArrayAdapter<String>) spinYear.getAdapter(); 
		int spinnerPosition = yearAdapter.getPosition(edit_year);
        spinYear.setSelection(spinnerPosition);
        
		hidePriceApproxTxt();
		this.setPostId(post.getPost_id());
		loadS3Images(post.getAbsoluteImageUrls(), post.getUpdated_at());
        }
		
		tvPostAd=(TextView) findViewById(R.id.textview_post_ad);
			
		// Validation shows a toast for the first missing field; createPost runs only when every
		// check passes.
		tvPostAd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (checkQueryParams()) {
					createPost();
				}
				
			}
		});   
		   
		footer();
	}

	/**
	 * Passing this to setOnClickListener requires the activity to be a View.OnClickListener, which
	 * this class gets from PictureSelection because it does not declare that interface itself.
	 */
	public void footer() {

		ll_bottom_filter = (LinearLayout) findViewById(R.id.ll_bottom_filter);
		ll_bottom_home = (LinearLayout) findViewById(R.id.ll_bottom_home);
		ll_bottom_postad = (LinearLayout) findViewById(R.id.ll_bottom_postad);
		ll_bottom_yourad = (LinearLayout) findViewById(R.id.ll_bottom_yourad);

		ll_bottom_filter.setOnClickListener(this);
		ll_bottom_home.setOnClickListener(this);
		ll_bottom_yourad.setOnClickListener(this);
		ll_bottom_postad.setOnClickListener(this);

		Utils.setGlowBottom(this, AppConstants.BOTTOM_POSTAD, ll_bottom_home,
				ll_bottom_filter, ll_bottom_postad, ll_bottom_yourad);

	}

	
	/**
	 * tv_scroll_price is first assigned here, so this must run before onCreate changes its
	 * visibility.
	 */
	public void typeFace(){
		
		tvTopName=(TextView) findViewById(R.id.textview_motorcycles);
		tvSelectProduct=(TextView) findViewById(R.id.textview_select_product);
		tvExampleBrand=(TextView) findViewById(R.id.textview_example_brand);
		tvKms=(TextView) findViewById(R.id.textview_kms);
		tvExampleModel=(TextView) findViewById(R.id.textview_example_model);
		tvHowMany=(TextView) findViewById(R.id.textview_howmany);
		tv_scroll_price=(TextView) findViewById(R.id.tv_scroll_price);
		
		tvTopName.setTypeface(mTypeFace.getTypeFaceBebasBold());
		tvSelectProduct.setTypeface(mTypeFace.getTypeFaceRobotoBold());
		tvExampleBrand.setTypeface(mTypeFace.getTypeFaceRobotoRegular());
		tvExampleModel.setTypeface(mTypeFace.getTypeFaceRobotoRegular());
		tvHowMany.setTypeface(mTypeFace.getTypeFaceRobotoRegular());
		tvKms.setTypeface(mTypeFace.getTypeFaceRobotoBold());
		tv_scroll_price.setTypeface(mTypeFace.getTypeFaceRobotoRegular());
	}
	
	/**
	 * One watcher serves brand, model, kilometers and price, so typing in any of them re-reads all
	 * of them. The contact field is not watched, so contact is only read in checkQueryParams.
	 */
	public void initializeEditText() {
		
		etBrand=(EditText) findViewById(R.id.edittext_enter_brands_motorcycles);
		etModel=(EditText) findViewById(R.id.edittext_enter_model_motorcycles);
		etContactNumber=(EditText) findViewById(R.id.edittext_contact_numder);
		etKilometers=(EditText) findViewById(R.id.edittext_update_kilometers_motorcycle);
		etPrice=(EditText) findViewById(R.id.edittext_price);
		
		 TextWatch watch=new TextWatch();
		 etBrand.addTextChangedListener(watch);
		 etModel.addTextChangedListener(watch);
		 etKilometers.addTextChangedListener(watch);
		 etPrice.addTextChangedListener(watch);
		 
		 etBrand.setOnEditorActionListener(this);
		 etModel.setOnEditorActionListener(this);
		 etContactNumber.setOnEditorActionListener(this);
		 etKilometers.setOnEditorActionListener(this);
		 etPrice.setOnEditorActionListener(this);
	}
	
	public void initializeSpinner(){
		spinYear = (Spinner) findViewById(R.id.spinner_select_year);
        spinMonth = (Spinner) findViewById(R.id.spinner_select_month);
		spinPrice = (Spinner) findViewById(R.id.spinner_select_price);
		
		Utils.addYearsToSpinner(this, spinYear);
	    Utils.initializeSpinner(this, spinMonth, "Month");
	    Utils.initializeSpinner(this, spinPrice, "Select Price");
	    // onCreate calls this before edit_year is filled from the post; the year is looked up
	    // again in onCreate after that.
	    ArrayAdapter<String> yearAdapter = (ArrayAdapter<String>) spinYear.getAdapter(); 
		int spinnerPosition = yearAdapter.getPosition(edit_year);
        spinYear.setSelection(spinnerPosition);
	    spinYear.setOnItemSelectedListener(this);
	    spinMonth.setOnItemSelectedListener(this);
	    spinPrice.setOnItemSelectedListener(this);
	    
	    spinPrice.setOnTouchListener(new View.OnTouchListener() {

	        @Override
	        public boolean onTouch(View v, MotionEvent event) {

	            // block the price spinner until the details it depends on are filled in
	            if (brand == null || model == null || kms == null
	    				|| year == null || month == null ) {
	    			Toast.makeText(MotorCycleEditPostAd.this,
	    	                "First Fill out above details for price suggestions",
	    	                Toast.LENGTH_SHORT).show();
	    	        // Returning true consumes the touch, so the dropdown does not open. Returning
	    	        // false lets the spinner handle it normally.
	    	        return true;
	    		}

	            return false;
	        }
	    });
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// The three spinners share this listener and are told apart by view id. Position 0 in each
		// is the placeholder entry.
		switch(parent.getId()){
		case R.id.spinner_select_year:
			if(position==0){
				year=null;
				// With no year chosen the month list is emptied. Otherwise Utils.updateMonths
				// fills it for the chosen year.
				Utils.clearSpinner(spinMonth);
			} else{
				year=Integer.valueOf(parent.getItemAtPosition(position).toString());
				Utils.updateMonths(spinMonth,year);
			}
		    
		    if(isNew){
				month = null;
				spinMonth.setSelection(0);
		       }else{
            // edit_month is a 1-based month number, while getMonthToString takes a zero-based
            // index; a saved month of 3 gives index 2, and that label is looked up in the adapter.
            ArrayAdapter<String> monthAdapter = (ArrayAdapter<String>) spinMonth.getAdapter(); 
			int spinnerMonthPosition = monthAdapter.getPosition(AppConstants.getMonthToString((Integer.parseInt(edit_month)-1)));
	        spinMonth.setSelection(spinnerMonthPosition);
		       }
			
			
			isUpdatePriceSpinner(isNew);
			
			break;
		case R.id.spinner_select_month:
			if(position==0){
				month=null;
			}else{
				// The position is stored as the month number. For example, position 3 gives month
				// 3, which holds only while the list begins with the first month right after the
				// placeholder.
				month=position;
			}
			isUpdatePriceSpinner(isNew);
			break;
		case R.id.spinner_select_price:
			if(position==0){
				price=null;
			}else{
				// The selected label is parsed as the price, so the spinner entries must be
				// integer text.
				price=Integer.valueOf(parent.getItemAtPosition(position).toString());
			}
			break;
			}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
	
	/**
	 * When any input is missing, it clears the spinner, price, basePrice and the approximate-price
	 * text. Otherwise it asks Utils to fill the spinner and keeps the returned base price. When
	 * editing, it reselects the saved price by its label.
	 */
	public void updatePriceSpinner(){
		Log.d("MotorCycleEditPostAd", "Spinner calling");
		if( brand == null || model == null || kms == null
				|| year == null || month == null){
			basePrice=null;
			price = null;
			Utils.clearSpinner(spinPrice);
			clearApproxPrice();
		} else {
			int basePriceReturn=Utils.addPriceCatMotorCycles(this, spinPrice, brand,
					model, null, kms);
			if(basePriceReturn==AppConstants.PRICE_SUGGESTION_NOT_FOUND){
				basePrice=null;
			}else{
				basePrice=basePriceReturn;
			    if(!isNew){
			    	 ArrayAdapter<String> priceAdapter = (ArrayAdapter<String>) spinPrice.getAdapter(); 
						int spinnerPosition = priceAdapter.getPosition(edit_price);
				        spinPrice.setSelection(spinnerPosition);
			    }
			}
			
		}
	}
	
	private void isUpdatePriceSpinner(boolean update) {
		updatePriceSpinner();
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		
       // Every case returns true, which consumes the action, so the keyboard's Next does not move
       // focus on its own. Views not listed return false and get the default handling.
       switch(v.getId()){
       case R.id.edittext_enter_brands_motorcycles:
    	   if(actionId == EditorInfo.IME_ACTION_NEXT){
    		   InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
               imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
               isUpdatePriceSpinner(isNew);
    	   }
    	   return true;
       case R.id.edittext_enter_model_motorcycles:
    	   if(actionId == EditorInfo.IME_ACTION_NEXT){
    		   InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
               imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
               isUpdatePriceSpinner(isNew);
    	   }
    	   return true;
       case R.id.edittext_update_kilometers_motorcycle:
    	   if(actionId == EditorInfo.IME_ACTION_NEXT){
    		   InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
               imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
               isUpdatePriceSpinner(isNew);
    	   }
    	   return true;
       case R.id.edittext_price:
    	   if(actionId == EditorInfo.IME_ACTION_NEXT){
    		   InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
               imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
               isUpdatePriceSpinner(isNew);
    	   }
    	   return true;
       case R.id.edittext_contact_numder:
    	   // On Done the keyboard is hidden only when validation passes and the post is sent.
    	   if(actionId == EditorInfo.IME_ACTION_DONE){
    		   if (checkQueryParams()) {
    			   InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                   imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    			   createPost();
    		   }
    	   }
    	   return true;
       }
		return false;
	}

	/**
	 * Expects checkQueryParams to have just refreshed brand, model, contact and kms. The branch
	 * sets the price fields, and the shared fields follow.
	 */
	private void createPost() {
		AppPrefrences mPrefs = AppPrefrences.getInstance(getApplicationContext());

		String email = mPrefs.getEmailId();
		HashMap<String, Object> values = new HashMap<String, Object>();
		
		/**
		 * if ad is editing old ad and price chosen from the spinner
		 */
		if(!isNew && custom==AppConstants.CUSTOM_VALUE_DEFAULT){
			values.put("post_id", post.getPost_id());
			values.put("sp", price);
			values.put("mrp", basePrice);
			values.put("custom",AppConstants.CUSTOM_VALUE_DEFAULT);
		} 
		
		/**
		 * if ad is editing old ad and custom side price
		 */
		else if(!isNew && custom==AppConstants.CUSTOM_VALUE){
			
			// If the typed text does not parse, price keeps whatever value it last held from the
			// watcher or the spinner.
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
		
		/**
		 * if ad is a new ad
		 */
		else if(isNew){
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
		values.put("kms", kms);
		values.put("contact", contact);
		values.put("email", email);
		values.put("category",
				AppConstants.CATEGORY.MOTORCYCLES.getValue());
		values.put("colg_id", mPrefs.getColgId());
		values.put("colg_name", mPrefs.getCollegeShortName());
	
		createPost(values);

	}
	
	/**
	 * Empty text sets kms to null. Non-numeric text, or text too large for an int, sets kms to
	 * null and clears the field, which fires the watcher once more with empty text.
	 */
	private void updateKms() {

		try {
			String data = etKilometers.getText().toString();
			if (data != null && data.length() > 0) {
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
	 * Reads the form into the fields, then checks them in a fixed order. Only the first failing
	 * check shows its toast, and the method returns false. True means every check passed.
	 */
	private boolean checkQueryParams() {

		brand = etBrand.getText().toString();
		model = etModel.getText().toString();
		contact = etContactNumber.getText().toString();
		updateKms();
		if (brand == null || brand.length() < 1) {
			Toast.makeText(this, "Please enter a brand", Toast.LENGTH_SHORT)
					.show();
		} else if(!isNew && custom==AppConstants.CUSTOM_VALUE && (etPrice.getText().toString() == null 
				|| etPrice.getText().toString().length()<3)){
			
			Toast.makeText(this, "Please enter a price", Toast.LENGTH_SHORT)
			.show();
		} else if (model == null || model.length()<1) {
			Toast.makeText(this, "Please enter a model",
					Toast.LENGTH_SHORT).show();
		} else if (!(kms != null && kms > 0)) {
			Toast.makeText(this, "Please enter kilometers",
					Toast.LENGTH_SHORT).show();
		} else if (spinYear.getSelectedItemPosition() <= 0) {
			Toast.makeText(this, "Please select year", Toast.LENGTH_SHORT)
					.show();
		} else if (spinMonth.getSelectedItemPosition() <= 0) {
			Toast.makeText(this, "Please select month", Toast.LENGTH_SHORT)
					.show();
		} else if ((etPrice.getText().toString().length()==0) && spinPrice.getSelectedItemPosition() <= 0){
			
				Toast.makeText(this, "Please select price", Toast.LENGTH_SHORT)
				.show();
	
		} else if (contact == null || contact.length() != 10) {
				Toast.makeText(this, "Please give your 10 digit mobile number",
					Toast.LENGTH_SHORT).show();
		}
			
				else if (checkNumPicturesSelected() < AppConstants.MIN_PICTURES_NEEDED) {
					Toast.makeText(
									this,
									"Please select atleast 1 pictures",
									Toast.LENGTH_SHORT).show();
		}
			
		else {
				return true;
			}
		return false;
	}
	
	/**
	 * super.onBackPressed finishes this screen; HomeActivity is then started explicitly, so back
	 * always lands on the home screen.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		finish();

	}
	
	@Override
	protected void onStart()
	{
	    super.onStart();
 
	    // Paired with onEndSession in onStop, so each visible period of the screen forms one
	    // analytics session.
	    FlurryAgent.onStartSession(this);
	}

	@Override
	protected void onStop()
	{
	    super.onStop();
 
	    FlurryAgent.onEndSession(this);
	}
	
    /**
     * Only afterTextChanged does work. It runs after every edit to any watched field.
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
			// Re-reads brand, model, price and kms on each keystroke and then rebuilds the price
			// spinner. Text that is empty or not a number leaves price at its previous value.
			brand = etBrand.getText().toString();
			model = etModel.getText().toString();
			
			try {
				price = Integer.parseInt(etPrice.getText().toString());
			} catch (NumberFormatException n) {
				n.printStackTrace();
			}
			
			updateKms();
			isUpdatePriceSpinner(isNew);
			
		}
    	
    }
}
