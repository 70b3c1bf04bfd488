/*
 * Screen for creating a book ad or editing an existing one. onCreate wires the text fields,
 * spinners, picture selection, fonts and footer. When the intent marks the post as old, it fills
 * the form from the passed Post. The post button, or Done on the contact field, runs
 * checkQueryParams and then createPost. createPost builds a field map and hands it to the
 * inherited createPost(values). The listeners share the form fields brand, contact, year, month,
 * price and basePrice, which validation and the callbacks refresh before the map is built.
 */
package com.zalnolin.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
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
 * Handles its own editor actions and spinner selections; footer clicks go to the click handling
 * this class gets through PictureSelection.
 */
public class BooksPostAd extends PictureSelection implements TextView.OnEditorActionListener,
		AdapterView.OnItemSelectedListener {

	/**
	 * A private instance rather than the shared one from getAppTypeface, so fonts load once per
	 * activity; passing this here works because the context is only used when a getter runs in
	 * typeFace.
	 */
	private AppTypeFace mTypeFace = new AppTypeFace(this);
	private TextView tvExampleBook;
	private TextView tvTopName;
	private TextView tvPostAd;
	private TextView tv_scroll_price;
	private LinearLayout ll_bottom_filter;
	private LinearLayout ll_bottom_home;
	private LinearLayout ll_bottom_postad;
	private LinearLayout ll_bottom_yourad;
	private EditText etBookName;
	private EditText etContactNumber;
	private EditText etMRP;
	private EditText etPrice;
	private Spinner spinYear;
	private Spinner spinMonth;
	private Spinner spinPrice;
	/**
	 * Boxed Integers let year and month stay null until a real spinner item is chosen, and null is
	 * what goes into the request map.
	 */
	private String brand;
	private String contact;
	private Integer year;
	private Integer month;
	private Integer basePrice;
	private Integer price;
	/**
	 * Taken from an edited post; when it equals CUSTOM_VALUE the MRP field is hidden and
	 * createPost sends the stored post price as mrp.
	 */
	private int custom;
	private boolean isNew = true;
	private Post post;
	/**
	 * Text forms of the edited post's year, month and selling price, used to match spinner entries
	 * and prefill the price field.
	 */
	private String edit_year;
	private String edit_month;
	private String edit_price;

	@Override
	@SuppressLint("ResourceAsColor")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_book_postad);

		initializerEdittext();
		initializerSpinner();
		initializePictureSelectionParams();
		typeFace();
		
		// Check whether an existing post is being edited
		Intent intent = getIntent();
		if (intent != null && intent.getStringExtra("post") != null) {
			// The marker extra post must equal old; the Post itself travels under the separate
			// extra key old.
			if (intent.getStringExtra("post").equals("old")) {
				isNew = false;
				post = (Post) intent.getSerializableExtra("old");
				custom = post.getCustom();
				if (custom == AppConstants.CUSTOM_VALUE) {
					etPrice.setVisibility(View.VISIBLE);
					etMRP.setVisibility(View.GONE);
				}
			}
		}
		
		if (!isNew) {

			brand = post.getBrand();
			etBookName.setText(brand);
			contact = post.getContact();

			etContactNumber.setText(post.getContact());
			edit_year = String.valueOf(post.getDopy());
			edit_month = String.valueOf(post.getDopm());
			edit_price = String.valueOf(post.getSp());

			// Only custom posts get their price prefilled; otherwise the price field starts empty
			// even when editing.
			if (custom == AppConstants.CUSTOM_VALUE) {
				etPrice.setText(edit_price);
			}

			ArrayAdapter<String> yearAdapter = (ArrayAdapter<String>) spinYear
					.getAdapter();
			// The adapter holds strings, so the year is looked up by its text; the selection
			// triggers onItemSelected, which, with isNew false, rebuilds the months and reselects
			// the saved one.
			spinYear.setSelection(yearAdapter.getPosition(edit_year));				

			hidePriceApproxTxt();
			setPostId(post.getPost_id());
			loadS3Images(post.getAbsoluteImageUrls(), post.getUpdated_at());
		}

		// Re-reads the fields so that brand and contact hold the prefilled text when editing and
		// empty strings for a new post.
		brand = etBookName.getText().toString();
		contact = etContactNumber.getText().toString();
		
		tvPostAd = (TextView) findViewById(R.id.textview_post_ad);
		tvPostAd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is built or sent unless every check in checkQueryParams passes.
				if (checkQueryParams()) {
					createPost();
				}
			}
		});
		
		footer();
	}

	public void initializerEdittext() {

		etBookName = (EditText) findViewById(R.id.edittext_books_name);
		etContactNumber = (EditText) findViewById(R.id.edittext_contact_numder);
		etPrice = (EditText) findViewById(R.id.edittext_price);
		etMRP = (EditText) findViewById(R.id.edittext_book_mrp);
		// Both price fields start visible; onCreate later hides MRP for an edited custom post.
		etPrice.setVisibility(View.VISIBLE);
		etMRP.setVisibility(View.VISIBLE);

		// Only the book name has a watcher; it also re-parses the price, and non-numeric text
		// leaves the previous price value unchanged.
		TextWatch watch = new TextWatch();
		etBookName.addTextChangedListener(watch);

		// The MRP field gets no editor-action listener.
		etBookName.setOnEditorActionListener(this);
		etContactNumber.setOnEditorActionListener(this);
		etPrice.setOnEditorActionListener(this);
		
	}

	public void initializerSpinner() {
		spinYear = (Spinner) findViewById(R.id.spinner_select_year);
		spinMonth = (Spinner) findViewById(R.id.spinner_select_month);
		spinPrice = (Spinner) findViewById(R.id.spinner_select_price);
		// The price spinner stays hidden because book prices are typed into the text fields.
		spinPrice.setVisibility(View.GONE);

		spinYear.setOnItemSelectedListener(this);
		spinMonth.setOnItemSelectedListener(this);
		Utils.addYearsToSpinner(this, spinYear);
		// Validation treats position 0 on either spinner as nothing selected.
		Utils.initializeSpinner(this, spinMonth, "Month");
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

		// Highlights the post-ad tab as the current screen.
		Utils.setGlowBottom(this, AppConstants.BOTTOM_POSTAD, ll_bottom_home, ll_bottom_filter,
				ll_bottom_postad, ll_bottom_yourad);

	}

	public void typeFace() {
		tvTopName = (TextView) findViewById(R.id.textview_books);
		tvExampleBook = (TextView) findViewById(R.id.textview_example_book);
		tv_scroll_price = (TextView) findViewById(R.id.tv_scroll_price);
		tv_scroll_price.setVisibility(View.GONE);
		tvTopName.setTypeface(mTypeFace.getTypeFaceBebasBold());
		tvExampleBook.setTypeface(mTypeFace.getTypeFaceRobotoRegular());
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, HomeActivity is started and this screen finished, so
		// back always leads home.
		startActivity(new Intent(this, HomeActivity.class));
		finish();
	}

	class TextWatch implements TextWatcher {

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void afterTextChanged(Editable s) {

			brand = etBookName.getText().toString();
			try {
				price = Integer.parseInt(etPrice.getText().toString());
			} catch (NumberFormatException n) {

				n.printStackTrace();
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returns true for the three registered fields whatever the action, which consumes the IME
		// action; any other view returns false.
		boolean handled = false;
		switch (v.getId()) {

		case R.id.edittext_books_name:

			// Next on this field only hides the keyboard, and because the action is consumed focus
			// does not move on.
			if (actionId == EditorInfo.IME_ACTION_NEXT) {

				InputMethodManager imm = (InputMethodManager) v
						.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

			}
			handled = true;

			break;
		case R.id.edittext_price:

			if (actionId == EditorInfo.IME_ACTION_NEXT) {

				InputMethodManager imm = (InputMethodManager) v
						.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

			}

			handled = true;
			break;
		case R.id.edittext_contact_numder:

			// Done submits the form: the keyboard is hidden and createPost runs only after
			// validation passes; a failed check shows its toast and leaves the keyboard open.
			if (actionId == EditorInfo.IME_ACTION_DONE) {

				if (checkQueryParams()) {

					InputMethodManager imm = (InputMethodManager) v
							.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					createPost();

				}
			}
			handled = true;
			break;
		}
		return handled;
	}

	private void createPost() {
		AppPrefrences mPrefs = AppPrefrences
				.getInstance(getApplicationContext());
		HashMap<String, Object> values = new HashMap<String, Object>();
		// Editing a custom post: mrp comes from the stored post price, sp from the price field,
		// and post_id is included only in this branch.
		if (!isNew && custom == AppConstants.CUSTOM_VALUE) {
			try {
				basePrice = post.getPrice();
				// A parse failure keeps the earlier price, which is null if nothing numeric was
				// parsed before.
				price = Integer.parseInt(etPrice.getText().toString());
			} catch (NumberFormatException n) {

				n.printStackTrace();
			}

			values.put("post_id", post.getPost_id());
			values.put("brand", brand);
			// Year and month are whatever the spinner callbacks last stored.
			values.put("dopy", year);
			values.put("dopm", month);
			values.put("sp", price);
			values.put("contact", contact);
			values.put("category", AppConstants.CATEGORY.BOOKS.getValue());
			values.put("colg_id", mPrefs.getColgId());
			values.put("mrp", basePrice);
			values.put("colg_name", mPrefs.getCollegeShortName());
			// Both branches send custom as CUSTOM_VALUE.
			values.put("custom", AppConstants.CUSTOM_VALUE);

			
		} else {
			// Covers new posts and edits of non-custom posts; if the price fails to parse, the MRP
			// parse is skipped and basePrice keeps its old value.
			try {
				price = Integer.parseInt(etPrice.getText().toString());
				basePrice = Integer.parseInt(etMRP.getText().toString());

			} catch (NumberFormatException en) {

				en.printStackTrace();
			}
			// This map has no post_id, including when a non-custom post is being edited.
			values.put("brand", brand);
			values.put("dopy", year);
			values.put("dopm", month);
			values.put("sp", price);
			values.put("contact", contact);
			values.put("category", AppConstants.CATEGORY.BOOKS.getValue());
			values.put("colg_id", mPrefs.getColgId());
			values.put("mrp", basePrice);
			values.put("colg_name", mPrefs.getCollegeShortName());
			values.put("custom", AppConstants.CUSTOM_VALUE);
			System.out.println("Post value"+values);

		}
		createPost(values);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
		long id) {
		switch (parent.getId()) {
		case R.id.spinner_select_year:
			// Position 0 is the placeholder: year becomes null and months are cleared; otherwise
			// the item text is parsed as the year and months are rebuilt for it.
			if (position == 0) {
				year = null;
				Utils.clearSpinner(spinMonth);
			} else {
				year = Integer.valueOf(parent.getItemAtPosition(position)
						.toString());
				Utils.updateMonths(spinMonth, year);
			}
			// New posts reset the month after each year change; edits reselect the saved month by
			// name, and edit_month is 1-based, so a value of 3 passes index 2 to getMonthToString.
			if (isNew) {
				month = null;
				spinMonth.setSelection(0);
			} else {
				ArrayAdapter<String> monthAdapter = (ArrayAdapter<String>) spinMonth
						.getAdapter();
				spinMonth
						.setSelection(monthAdapter.getPosition(AppConstants
								.getMonthToString(Integer
										.parseInt(edit_month) - 1)));
			}
			break;
		case R.id.spinner_select_month:
			if (position == 0) {
				month = null;
			} else {
				// The month is the spinner position itself, so position 3 stores 3.
				month = position;
			}
			break;
		
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Stops at the first failing field with one toast and returns false; it also refreshes brand
	 * and contact so createPost sends the current text.
	 */
	private boolean checkQueryParams() {

		brand = etBookName.getText().toString();
		contact = etContactNumber.getText().toString();

		if (brand == null || brand.length() < 1) {
			Toast.makeText(BooksPostAd.this,
					"Please enter a book name",
					Toast.LENGTH_SHORT).show();
			return false;
		}

		// Only emptiness is checked here; the price text is parsed later in createPost.
		if (etPrice.getText().toString() == null
				|| etPrice.getText().toString().length() < 1) {
			Toast.makeText(BooksPostAd.this,
					"Please enter selling price", Toast.LENGTH_SHORT)
					.show();
			return false;
		}

		if (spinYear.getSelectedItemPosition() <= 0) {
			Toast.makeText(BooksPostAd.this,
					"Please select year",
					Toast.LENGTH_SHORT).show();
			return false;
		}

		if (spinMonth.getSelectedItemPosition() <= 0) {
			Toast.makeText(BooksPostAd.this,
					"Please select month",
					Toast.LENGTH_SHORT).show();
			return false;
		}

		// Length must be exactly 10 characters, so 9 or 11 fail; the characters themselves are not
		// checked.
		if (contact == null || contact.length() != 10) {

			Toast.makeText(BooksPostAd.this,
					"Please give your 10 digit mobile number",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		// MRP is required only for new posts, so edits skip it, including custom posts where the
		// field is hidden.
		if (isNew) {
			if (etMRP.getText().toString() == null
					|| etMRP.getText().toString().length() < 1) {

				Toast.makeText(BooksPostAd.this,
						"Please enter mrp ", Toast.LENGTH_SHORT)
						.show();
				return false;
			}
		}

		// The picture count comes from the superclass and must reach MIN_PICTURES_NEEDED.
		if (checkNumPicturesSelected() < AppConstants.MIN_PICTURES_NEEDED) {
			Toast.makeText(BooksPostAd.this,
					"Please select atleast 1 pictures", Toast.LENGTH_SHORT)
					.show();
			return false;
		}

		return true;

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The Flurry session runs from onStart until onStop.
		FlurryAgent.onStartSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
