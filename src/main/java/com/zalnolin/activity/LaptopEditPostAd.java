/*
 * Runs the screen for posting a new laptop ad or editing an existing one, extending the
 * picture-selection base for images and upload. onCreate reads the launching intent to choose
 * between a free-text price and a spinner of suggested prices, then fills the form from the saved
 * Post when editing. A shared text watcher, the editor actions and the year and month spinners all
 * feed the same fields and call updatePriceSpinner to rebuild the suggestions. Submitting runs
 * checkQueryParams, which validates the form in a fixed order, and then createPost, which builds
 * the key/value map handed to the inherited createPost(HashMap).
 */
package com.zalnolin.activity;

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
 * Implements the spinner and editor-action callbacks itself. The bottom tabs register this
 * activity as their click listener, so the View.OnClickListener it needs comes from
 * PictureSelection.
 */
public class LaptopEditPostAd extends PictureSelection implements
		AdapterView.OnItemSelectedListener, TextView.OnEditorActionListener {

	private EditText					etBrand, etProcessor, etRam, etHarddisk, etContactNumber, etPrice;
	private Spinner						spinPrice, spinYear, spinMonth;
	private TextView					tvTopName, tvSelectProduct, tvExampleBrand, 
	tvSelectConfiguration, tvExampleProcessor, tvPostAd, tv_scroll_price;
	private LinearLayout ll_bottom_filter, ll_bottom_home, ll_bottom_postad, ll_bottom_yourad;
	private AppTypeFace 				mTypeFace = new AppTypeFace(this);
	/**
	 * Latest form values, refreshed by the text watcher, spinner callbacks and checkQueryParams,
	 * and read by updatePriceSpinner and createPost.
	 */
	private String brand;
	private String processor;
	private String ram;
	private String harddisk;
	private String contact;
	private Integer year;
	private Integer month;
	private Integer price;
	/**
	 * Suggested base price returned by Utils.addPriceCatLaptops, or null when no suggestion
	 * exists; createPost sends it as "mrp" when editing a post in spinner-price mode.
	 */
	private Integer basePrice;
	/**
	 * The saved post's year, month and selling price as strings, so the matching spinner entries
	 * can be found by their text with ArrayAdapter.getPosition.
	 */
	private String edit_year, edit_month, edit_price;
	private Post post;
	private boolean isNew = true;
	/**
	 * Price mode of the post being edited: CUSTOM_VALUE_DEFAULT uses the suggestion spinner and
	 * CUSTOM_VALUE uses the free-text price field.
	 */
	private int custom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_laptops_edit_postad);

		// The views must be looked up before the intent handling below changes their visibility.
		initializeEditText();
		initializeSpinner();
		typeFace();
		
		Intent intent = getIntent();
		// The caller must supply the "post" extra as "old" or "new". For "old", a serialized Post
		// is read from the "old" extra.
		if ( intent.getStringExtra("post").equals("old") ) {
			isNew = false;
			post = (Post) intent.getSerializableExtra("old");
			custom = post.getCustom();
			if(custom == AppConstants.CUSTOM_VALUE_DEFAULT){
				etPrice.setVisibility(View.GONE);
				spinPrice.setVisibility(View.VISIBLE);
				tv_scroll_price.setVisibility(View.VISIBLE);
			}else if(custom == AppConstants.CUSTOM_VALUE){
				etPrice.setVisibility(View.VISIBLE);
				spinPrice.setVisibility(View.GONE);
				tv_scroll_price.setVisibility(View.GONE);
			}
		} else if ( intent.getStringExtra("post").equals("new") ){
			etPrice.setVisibility(View.VISIBLE);
			spinPrice.setVisibility(View.GONE);
			tv_scroll_price.setVisibility(View.GONE);
		}
		
		// init picture PictureSelection
		initializePictureSelectionParams();
		// load post images & other editable values
		if ( !isNew ) {
			brand = post.getBrand();
			etBrand.setText(brand);
			
			processor = post.getProcessor();
			etProcessor.setText(processor);
			
			ram = post.getRam();
			etRam.setText(ram);
			
			harddisk = post.getHarddisk();
			etHarddisk.setText(harddisk);
			
			// In spinner-price mode the spec fields are locked, because the offered prices were
			// worked out from them.
			if(custom == AppConstants.CUSTOM_VALUE_DEFAULT){
				etBrand.setEnabled(false);
				etBrand.setClickable(false);
				etProcessor.setEnabled(false);
				etProcessor.setClickable(false);
				etRam.setEnabled(false);
				etRam.setClickable(false);
				etHarddisk.setEnabled(false);
				etHarddisk.setClickable(false);
			}
			
			contact = post.getContact();
			etContactNumber.setText(contact);

			edit_year = String.valueOf(post.getDopy());
			edit_month = String.valueOf(post.getDopm());
			edit_price = String.valueOf(post.getSp());
			
			if(custom == AppConstants.CUSTOM_VALUE){
				etPrice.setText(edit_price);
			}
				
			// Choosing the saved year fires onItemSelected, which in edit mode then selects the
			// saved month. That month choice rebuilds the price spinner, and updatePriceSpinner
			// then selects the saved price.
			ArrayAdapter<String> yearAdapter = (ArrayAdapter<String>) spinYear.getAdapter();
			spinYear.setSelection(yearAdapter.getPosition(edit_year));
						
			hidePriceApproxTxt();
			// Passes the post id and image URLs, with the post's update time, to the
			// picture-selection base so the existing images are shown.
			setPostId(post.getPost_id());
			loadS3Images(post.getAbsoluteImageUrls(), post.getUpdated_at());
		}
		
		tvPostAd = (TextView) findViewById(R.id.textview_post_ad);
		tvPostAd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if ( checkQueryParams() )
					createPost();
			}
		});
		
		footer();
	}
	
	/**
	 * Sets up the four bottom navigation tabs and marks the post-ad tab as current.
	 */
	public void footer(){
		
		ll_bottom_filter = (LinearLayout)findViewById( R.id.ll_bottom_filter);
		ll_bottom_home = (LinearLayout)findViewById(R.id.ll_bottom_home);
		ll_bottom_postad = (LinearLayout)findViewById(R.id.ll_bottom_postad);
		ll_bottom_yourad = (LinearLayout)findViewById(R.id.ll_bottom_yourad);
		
		//Changing Listener
		ll_bottom_filter.setOnClickListener(this);
		ll_bottom_home.setOnClickListener(this);
		ll_bottom_yourad.setOnClickListener(this);
		ll_bottom_postad.setOnClickListener(this);
		
		//Changing Background
		Utils.setGlowBottom(this, AppConstants.BOTTOM_POSTAD, ll_bottom_home, 
									 ll_bottom_filter, 
									 ll_bottom_postad, 
									 ll_bottom_yourad);

	}
	
	/**
	 * Looks up the static labels and applies the app's fonts to them. It must run before the
	 * intent handling, which toggles tv_scroll_price.
	 */
	public void typeFace() {
		tvTopName = (TextView) findViewById(R.id.textview_laptops);
		tvSelectProduct = (TextView) findViewById(R.id.textview_select_product);
		tvExampleBrand = (TextView) findViewById(R.id.textview_example_brand);
		tvSelectConfiguration = (TextView) findViewById(R.id.textview_select_configuration);
		tvExampleProcessor = (TextView) findViewById(R.id.textview_example_processor);
		tv_scroll_price = (TextView) findViewById(R.id.tv_scroll_price);
		tvTopName.setTypeface(mTypeFace.getTypeFaceBebasBold());
		tvSelectProduct.setTypeface(mTypeFace.getTypeFaceRobotoBold());
		tvExampleBrand.setTypeface(mTypeFace.getTypeFaceRobotoRegular());
		tvExampleProcessor.setTypeface(mTypeFace.getTypeFaceRobotoRegular());
		tvSelectConfiguration.setTypeface(mTypeFace.getTypeFaceRobotoBold());
		tv_scroll_price.setTypeface(mTypeFace.getTypeFaceRobotoRegular());
	}

	/**
	 * One TextWatch instance is shared by all six fields, because it re-reads every field whatever
	 * changed.
	 */
	public void initializeEditText() {
		etBrand = (EditText) findViewById(R.id.edittext_enter_brands_laptops);
		etProcessor = (EditText) findViewById(R.id.edittext_enter_processor_laptops);
		etRam = (EditText) findViewById(R.id.edittext_enter_ram_laptops);
		etHarddisk = (EditText) findViewById(R.id.edittext_enter_harddisk_laptops);
		etContactNumber = (EditText) findViewById(R.id.edittext_contact_numder);
		etPrice =(EditText) findViewById(R.id.edittext_price);

		TextWatch watch = new TextWatch();
		etBrand.addTextChangedListener(watch);
		etProcessor.addTextChangedListener(watch);
		etRam.addTextChangedListener(watch);
		etHarddisk.addTextChangedListener(watch);
		etContactNumber.addTextChangedListener(watch);
		etPrice.addTextChangedListener(watch);

		etBrand.setOnEditorActionListener(this);
		etProcessor.setOnEditorActionListener(this);
		etRam.setOnEditorActionListener(this);
		etHarddisk.setOnEditorActionListener(this);
		etContactNumber.setOnEditorActionListener(this);
		etPrice.setOnEditorActionListener(this);
	}

	/**
	 * The year, month and price spinners each start with a placeholder entry at position 0, which
	 * the selection code below treats as "nothing chosen".
	 */
	public void initializeSpinner() {
		spinYear = (Spinner) findViewById(R.id.spinner_select_year);
		spinMonth = (Spinner) findViewById(R.id.spinner_select_month);
		spinPrice = (Spinner) findViewById(R.id.spinner_select_price);

		Utils.addYearsToSpinner(this,spinYear);
		Utils.initializeSpinner(this, spinMonth, "Month");
		Utils.initializeSpinner(this, spinPrice, "Select Price");
		
		spinYear.setOnItemSelectedListener(this);
		spinMonth.setOnItemSelectedListener(this);
		spinPrice.setOnItemSelectedListener(this);
		
		// Returning true consumes the touch so the spinner never opens. Returning false lets it
		// open normally once all six values are set.
		spinPrice.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
					// block the price spinner until all details are filled in
					if (brand != null && processor != null && ram != null && harddisk != null && year != null && month != null){
						return false;
					} else {
						Toast.makeText(LaptopEditPostAd.this, "First Fill out above details for price suggestions", Toast.LENGTH_SHORT).show();
						return true;
					}
			}
		});	
		
	}

	
	/**
	 * Position 0 in any spinner clears the matching value. Otherwise year and price are parsed
	 * from the item text (an item "2015" gives year 2015), while month is the position itself
	 * (position 3 gives month 3).
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		switch(parent.getId()){
		case R.id.spinner_select_year:
			if ( position == 0 ) {
				year = null;
				Utils.clearSpinner(spinMonth);
			} else {
				year = Integer.valueOf(parent.getItemAtPosition(position).toString());
				// Rebuilds the month list for the chosen year before a month is selected from it.
				Utils.updateMonths(spinMonth, year);
			}
			if ( isNew ) {
				month = null;
				spinMonth.setSelection(0);
			} else {
				// Edit mode reselects the saved month by name. edit_month "4" becomes index 3 for
				// getMonthToString, and that name is looked up in the adapter.
				ArrayAdapter<String> monthAdapter = (ArrayAdapter<String>) spinMonth.getAdapter();
				spinMonth.setSelection(monthAdapter.getPosition(AppConstants.getMonthToString(Integer.parseInt(edit_month)-1)));
			}
			isUpdatePriceSpinner(isNew);
			break;
		case R.id.spinner_select_month:
			if ( position == 0 ) {
				month = null;
			} else {
				month = position;
			}
			isUpdatePriceSpinner(isNew);
			break;
		// Only a price picked from the spinner is stored here. The text price is read by the
		// watcher and by createPost.
		case R.id.spinner_select_price:
			if(position == 0){
				price = null;
			}else{
				price = Integer.valueOf(parent.getItemAtPosition(position).toString());
			}
			break;
		}
	}
	
	/**
	 * Rebuilds the suggested prices only when all six inputs are non-null. Empty strings are not
	 * null, so once the text watcher has run the test rests on year and month. Otherwise the
	 * suggestion, chosen price and approximate-price text are cleared.
	 */
	public void updatePriceSpinner() {
		if (brand != null && processor != null && ram != null && harddisk != null && year != null && month != null) {
			int basePrice = Utils.addPriceCatLaptops(this, spinPrice, brand, processor, ram, harddisk, year, month);
			if ( basePrice == AppConstants.PRICE_SUGGESTION_NOT_FOUND ) {
				this.basePrice = null;
			} else {
				this.basePrice = basePrice;
				// When editing, the saved price is reselected by its text once the new list
				// exists.
				if ( !isNew ) {
					ArrayAdapter<String> priceAdapter = (ArrayAdapter<String>) spinPrice.getAdapter();
					spinPrice.setSelection(priceAdapter.getPosition(edit_price));
				}
			}			
		} else {
			this.basePrice = null;
			price = null;
			Utils.clearSpinner(spinPrice);
			clearApproxPrice();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	/**
	 * Returns true for every listed field whatever the action, so their default editor action is
	 * consumed. Only other views return false.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = true;
		switch(v.getId()) {
		case R.id.edittext_enter_brands_laptops:
			// Next on a spec or price field hides the keyboard and refreshes the suggestions
			// instead of moving focus.
			if ( actionId == EditorInfo.IME_ACTION_NEXT ) {
				InputMethodManager imm=(InputMethodManager) v.getContext().getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(),0);
				isUpdatePriceSpinner(isNew);
			}
			break;
		case R.id.edittext_enter_processor_laptops:
			if ( actionId == EditorInfo.IME_ACTION_NEXT ) {
				InputMethodManager imm=(InputMethodManager) v.getContext().getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(),0);
				isUpdatePriceSpinner(isNew);
			}
			break;
		case R.id.edittext_enter_ram_laptops:
			if ( actionId == EditorInfo.IME_ACTION_NEXT ) {
				InputMethodManager imm=(InputMethodManager) v.getContext().getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(),0);
				isUpdatePriceSpinner(isNew);
			}
			break;
		case R.id.edittext_enter_harddisk_laptops:
			if ( actionId == EditorInfo.IME_ACTION_NEXT ) {
				InputMethodManager imm=(InputMethodManager) v.getContext().getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(),0);
				isUpdatePriceSpinner(isNew);
			}
			break;
		case R.id.edittext_price:
			if ( actionId == EditorInfo.IME_ACTION_NEXT ) {
				InputMethodManager imm=(InputMethodManager) v.getContext().getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(),0);
				isUpdatePriceSpinner(isNew);
			}
			break;
		case R.id.edittext_contact_numder:
			// Done on the contact field works like the post button: it hides the keyboard and
			// submits only if validation passes.
			if ( actionId == EditorInfo.IME_ACTION_DONE) {
				if ( checkQueryParams() ) {
					InputMethodManager imm=(InputMethodManager) v.getContext().getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(),0);

					createPost();
				}
			}
			break;

		default:
			handled = false;
			break;
		}
		return handled;
	}

	private void isUpdatePriceSpinner(boolean update) {
		updatePriceSpinner();
	}
	
	/**
	 * Adds the fields that depend on the mode first, then the ones shared by all modes. Edit mode
	 * also sends post_id.
	 */
	private void createPost() {
		AppPrefrences mPrefs = AppPrefrences.getInstance(getApplicationContext());
		String email = mPrefs.getEmailId();
		HashMap<String, Object> values = new HashMap<String, Object>();
		
		// Spinner-price edit: sends the chosen spinner price as "sp" and the suggestion as "mrp".
		if ( !isNew && custom == AppConstants.CUSTOM_VALUE_DEFAULT) {
			values.put("post_id", post.getPost_id());
			values.put("sp", price);
			values.put("custom", AppConstants.CUSTOM_VALUE_DEFAULT);
			values.put("mrp", basePrice);
		}else if ( !isNew && custom == AppConstants.CUSTOM_VALUE) {
			// A price that fails to parse leaves the previous value of price in place, for example
			// one set earlier by the watcher or the spinner.
			try{
				price = Integer.parseInt(etPrice.getText().toString());
			}catch(NumberFormatException n){
				n.printStackTrace();
			}
			values.put("post_id", post.getPost_id());
			values.put("sp", price);
			values.put("custom", AppConstants.CUSTOM_VALUE);
			values.put("mrp", AppConstants.MRP_DEFAULT);
		}else if ( isNew ){
			try{
				price = Integer.parseInt(etPrice.getText().toString());
			}catch(NumberFormatException n){
				n.printStackTrace();
			}
			values.put("sp", price);
			values.put("custom", AppConstants.CUSTOM_VALUE);
			values.put("mrp", AppConstants.MRP_DEFAULT);
		}
		
		values.put("brand", brand);
		values.put("processor", processor);
		values.put("ram", ram);
		values.put("harddisk", harddisk);
		values.put("dopy", year);
		values.put("dopm", month);
		values.put("contact", contact);
		values.put("email", email);
		// College id and short name come from the stored preferences along with the email.
		values.put("category", AppConstants.CATEGORY.LAPTOPS.getValue());
		values.put("colg_id", mPrefs.getColgId());
		values.put("colg_name", mPrefs.getCollegeShortName());

		createPost(values);
	}
	
	/**
	 * Re-reads the text fields, then checks them in order: brand, edited custom price, processor,
	 * ram, hard disk, year, month, price, contact and pictures. Only the first failure shows a
	 * message, and true is returned only when every check passes.
	 */
	private boolean checkQueryParams(){
		boolean checked = false;
		brand = etBrand.getText().toString();
		processor = etProcessor.getText().toString();
		ram = etRam.getText().toString();
		harddisk = etHarddisk.getText().toString();
		contact = etContactNumber.getText().toString();
		if (brand != null && brand.length() >= 1) {
			// In custom-price edit mode the typed price needs at least 3 characters, so "999"
			// passes and "99" is rejected.
			if(!isNew && custom == AppConstants.CUSTOM_VALUE && (etPrice.getText().toString() == null || etPrice.getText().toString().length()< 3)){
				Toast.makeText(this, "Please enter a price", Toast.LENGTH_SHORT).show();
			}else if (processor != null && processor.length()>= 1) {
				if (ram != null && ram.length() >= 1) {
					if (harddisk != null && harddisk.length() >= 1) {
						if (spinYear.getSelectedItemPosition() <= 0) {
							Toast.makeText(this, "Please select year", Toast.LENGTH_SHORT).show();
						} else if (spinMonth.getSelectedItemPosition() <= 0) {
							Toast.makeText(this, "Please select month", Toast.LENGTH_SHORT).show();
						} else if(etPrice.getText().toString().length() == 0 && spinPrice.getSelectedItemPosition() <= 0){
							Toast.makeText(this, "Please select price", Toast.LENGTH_SHORT).show();
						} else {
							// The contact must be exactly 10 characters, so 9 or 11 characters are
							// both rejected.
							if ( contact != null && contact.length() == 10 ) {
								if ( checkNumPicturesSelected() >= AppConstants.MIN_PICTURES_NEEDED) {
									checked = true;
								} else {
									Toast.makeText(this, "Please select atleast 1 pictures", Toast.LENGTH_SHORT).show();

								}
							} else {
								Toast.makeText(this, "Please give your 10 digit mobile number", Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						Toast.makeText(this, "Please enter a harddisk", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, "Please enter a ram", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "Please enter a processor", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "Please enter a brand", Toast.LENGTH_SHORT).show();
		}
		
		return checked;
	}
	
	/**
	 * After the normal back handling, opens HomeActivity and finishes this screen.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent mIntent = new Intent(this, HomeActivity.class);
		startActivity(mIntent);
		finish();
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

		/**
		 * Runs after an edit to any of the six fields. It re-reads all of them into the fields, so
		 * they hold empty strings rather than null afterwards. An empty or non-numeric price
		 * leaves price unchanged.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			brand = etBrand.getText().toString();
			processor = etProcessor.getText().toString();
			ram = etRam.getText().toString();
			harddisk = etHarddisk.getText().toString();
			contact = etContactNumber.getText().toString();
			try{
				price = Integer.parseInt(etPrice.getText().toString());
			}catch(NumberFormatException n){
				n.printStackTrace();
			}
			isUpdatePriceSpinner(isNew);
		}
	}
	
	/**
	 * The Flurry session covers only the time this screen is started, closing in onStop.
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
