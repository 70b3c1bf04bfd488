/*
 * Manages four picture slots for an ad post, where each slot's ImageView shows either a
 * placeholder or a picture, and its tag holds that picture's local file path or URL. A boolean
 * flag per slot records whether the slot is filled. Tapping an empty slot offers camera or
 * gallery, the result returns through onActivityResult, and setImage places it in the slot saved
 * in setImageOn. Tapping a filled slot or its remove label clears the flag, and toggleRemove then
 * resets the view and, for an https tag with a post id set, starts a background delete of the
 * stored copy. createPost sends the new local paths to CreatePostAsyncTask, and
 * initializePictureSelectionParams must run first, once the content view holding these ids is in
 * place, because every other method uses the views it stores.
 */
package com.zalnolin.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.zalnolin.AppTypeFace;
import com.zalnolin.R;
import com.zalnolin.apputils.Utils;
import com.zalnolin.imageloader.ImageLoader;
import com.zalnolin.model.Post;
import com.zalnolin.prefs.AppPrefrences;
import com.zalnolin.s3.S3Base;
import com.zalnolin.tasks.CreatePostAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

public class PictureSelection extends Activity implements View.OnClickListener {

	private TextView tvDateOfPurchase, tvWhenDidYouBuy, tvPictures,
			tvUploadPicture, tvPrice, tvContactDetails, tvBuyerWill, tvPostAd,
			tvAprroxPrice, tvRemove1, tvRemove2, tvRemove3, tvRemove4;

	private ImageView image1, image2, image3, image4;
	/**
	 * Slot flags: true while the matching ImageView holds a picture; checkNumPicturesSelected
	 * counts them and toggleRemove reads them to show or reset each slot.
	 */
	private boolean imageSet1 = false;
	private boolean imageSet2 = false;
	private boolean imageSet3 = false;
	private boolean imageSet4 = false;
	private ImageLoader loader;
	/**
	 * Set by setPostId; while it is null triggerS3Delete does nothing, otherwise it is combined
	 * with the slot number to build the storage key.
	 */
	private String post_id;


	/**
	 * MediaStore row inserted just before the camera launches; onActivityResult reads it back to
	 * find the file the camera wrote.
	 */
	private Uri imageUri = null;

	/**
	 * Being static, this value is shared by all instances of the class, not kept per activity.
	 */
	private static int setImageOn = 0; // image slot (1-4) that receives the next picked picture

	/**
	 * Request codes that let onActivityResult tell a camera result from a gallery pick.
	 */
	protected static final int SELECT_FILE = 1000;
	protected static final int REQUEST_CAMERA = 2000;

	private AppTypeFace mTypeFace = new AppTypeFace(this);

	/**
	 * Looks up the slots, remove labels and form labels, applies fonts and routes every click to
	 * onClick.
	 */
	public void initializePictureSelectionParams() {
		image1 = (ImageView) findViewById(R.id.productImg1);
		image2 = (ImageView) findViewById(R.id.productImg2);
		image3 = (ImageView) findViewById(R.id.productImg3);
		image4 = (ImageView) findViewById(R.id.productImg4);

		image1.setOnClickListener(this);
		image2.setOnClickListener(this);
		image3.setOnClickListener(this);
		image4.setOnClickListener(this);

		tvRemove1 = (TextView) findViewById(R.id.textview_remove1);
		tvRemove2 = (TextView) findViewById(R.id.textview_remove2);
		tvRemove3 = (TextView) findViewById(R.id.textview_remove3);
		tvRemove4 = (TextView) findViewById(R.id.textview_remove4);

		tvDateOfPurchase = (TextView) findViewById(R.id.textview_date_of_purchase);
		tvWhenDidYouBuy = (TextView) findViewById(R.id.textview_whendid);
		tvPictures = (TextView) findViewById(R.id.textview_pictures);
		tvUploadPicture = (TextView) findViewById(R.id.textview_upload_minimum);
		tvPrice = (TextView) findViewById(R.id.textview_price);
		tvContactDetails = (TextView) findViewById(R.id.textview_contact_details);
		tvBuyerWill = (TextView) findViewById(R.id.textview_buyerwill);
		tvPostAd = (TextView) findViewById(R.id.textview_post_ad);
		tvAprroxPrice = (TextView) findViewById(R.id.text_approx_calc_price);

		tvDateOfPurchase.setTypeface(mTypeFace.getTypeFaceRobotoBold());
		tvWhenDidYouBuy.setTypeface(mTypeFace.getTypeFaceRobotoRegular());
		tvPictures.setTypeface(mTypeFace.getTypeFaceRobotoBold());
		tvUploadPicture.setTypeface(mTypeFace.getTypeFaceRobotoRegular());
		tvPrice.setTypeface(mTypeFace.getTypeFaceRobotoBold());
		tvContactDetails.setTypeface(mTypeFace.getTypeFaceRobotoBold());
		tvBuyerWill.setTypeface(mTypeFace.getTypeFaceRobotoRegular());
		tvPostAd.setTypeface(mTypeFace.getTypeFaceRobotoBold());
		tvAprroxPrice.setTypeface(mTypeFace.getTypeFaceRobotoRegular());
		tvRemove1.setTypeface(mTypeFace.getTypeFaceRobotoBold());
		tvRemove2.setTypeface(mTypeFace.getTypeFaceRobotoBold());
		tvRemove3.setTypeface(mTypeFace.getTypeFaceRobotoBold());
		tvRemove4.setTypeface(mTypeFace.getTypeFaceRobotoBold());

		tvRemove1.setOnClickListener(this);
		tvRemove2.setOnClickListener(this);
		tvRemove3.setOnClickListener(this);
		tvRemove4.setOnClickListener(this);

		// On a new instance every flag is false and every tag null, so this shows the placeholder
		// in all four slots, hides each remove label and starts no delete.
		toggleRemove();

		setImageOn = 0;

		footer();
	}

	/**
	 * Wires the four footer icons to onClick, which maps each one to a navigation target.
	 */
	private void footer() {
		ImageView ivHome, ivPostAd, ivYourAds, ivFilter;
		ivHome = (ImageView) findViewById(R.id.img_homefooter);
		ivPostAd = (ImageView) findViewById(R.id.img_postadfooter);
		ivYourAds = (ImageView) findViewById(R.id.img_youradfooter);
		ivFilter = (ImageView) findViewById(R.id.img_filterfooter);

		ivPostAd.setOnClickListener(this);
		ivYourAds.setOnClickListener(this);
		ivHome.setOnClickListener(this);
		ivFilter.setOnClickListener(this);

	}

	public void loadS3Images(ArrayList<String> imageUrls, long updated_at) {
		// A null or empty list leaves every slot as it was.
		if (imageUrls == null || imageUrls.size() == 0)
			return;

		// Created on first use and reused by later calls.
		if (loader == null)
			loader = new ImageLoader(this);

		for (String url : imageUrls) {

		}

		// Example: with three URLs, slots 1 to 3 are filled and slot 4 keeps its current state.
		if (imageUrls.size() > 0) {
			String url = imageUrls.get(0);
			loader.DisplayImage(url, image1, updated_at);
			image1.setTag(url);
			imageSet1 = true;
		}

		if (imageUrls.size() > 1) {
			String url = imageUrls.get(1);
			loader.DisplayImage(url, image2, updated_at);
			image2.setTag(url);
			imageSet2 = true;
		}

		if (imageUrls.size() > 2) {
			String url = imageUrls.get(2);
			loader.DisplayImage(url, image3, updated_at);
			image3.setTag(url);
			imageSet3 = true;
		}

		if (imageUrls.size() > 3) {
			String url = imageUrls.get(3);
			loader.DisplayImage(url, image4, updated_at);
			image4.setTag(url);
			imageSet4 = true;
		}

		// Shows remove labels for the filled slots; any slot still unfilled is reset, which can
		// start a delete if its tag was an https URL.
		toggleRemove();
		return;
	}

	public void hidePriceApproxTxt() {
		tvAprroxPrice.setVisibility(View.GONE);
	}

	public void setApproxPrice(String amount) {
		// The amount is rendered as HTML, so markup in it is formatted rather than shown as text.
		tvAprroxPrice.setText(Html.fromHtml(amount));
	}

	public void setPostId(String id) {
		this.post_id = id;
	}

	public void clearApproxPrice() {
		tvAprroxPrice.setText("");
	}

	/**
	 * Returns 0 to 4; createPost sends this count with the request.
	 */
	public int checkNumPicturesSelected() {
		int count = 0;
		if (imageSet1)
			count++;
		if (imageSet2)
			count++;
		if (imageSet3)
			count++;
		if (imageSet4)
			count++;

		return count;
	}

	/**
	 * Footer ids start another screen and finish this one; filter and post ad both open
	 * SelectCategoryPostAd and differ only by the WHERE extra. A slot's image and its remove label
	 * share one branch: on a filled slot it clears the slot, on an empty slot it opens the picker
	 * for that slot.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_homefooter:
		case R.id.textview_home:
			Intent gotohome = new Intent(PictureSelection.this,
					HomeActivity.class);
			startActivity(gotohome);
			finish();

			break;

		case R.id.img_filterfooter:
		case R.id.textview_filter:
			Intent filterintent = new Intent(PictureSelection.this,
					SelectCategoryPostAd.class);
			filterintent.putExtra("WHERE", "WHERE");
			startActivity(filterintent);
			finish();
			break;

		case R.id.img_postadfooter:
		case R.id.textview_postad:
			Intent gotopostad = new Intent(PictureSelection.this,
					SelectCategoryPostAd.class);
			startActivity(gotopostad);
			finish();
			break;

		case R.id.img_youradfooter:
		case R.id.textview_yourads:
			Intent gotoyourads = new Intent(PictureSelection.this,
					YourAds.class);
			startActivity(gotoyourads);
			finish();
			break;

		case R.id.productImg1:
		case R.id.textview_remove1:
			// Only the flag changes here; toggleRemove does the view reset and any remote delete.
			if (imageSet1) {
				imageSet1 = false;
				toggleRemove();
			} else {
				selectImage(1);
			}
			break;

		case R.id.productImg2:
		case R.id.textview_remove2:
			if (imageSet2) {
				imageSet2 = false;
				toggleRemove();
			} else {
				selectImage(2);
			}
			break;

		case R.id.productImg3:
		case R.id.textview_remove3:
			if (imageSet3) {
				imageSet3 = false;
				toggleRemove();
			} else {
				selectImage(3);
			}
			break;

		case R.id.productImg4:
		case R.id.textview_remove4:
			if (imageSet4) {
				imageSet4 = false;
				toggleRemove();
			} else {
				selectImage(4);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Only RESULT_OK is handled, so a cancelled camera or picker changes nothing. Both paths
	 * resolve a file path and pass it to setImage, which fills the slot saved in setImageOn before
	 * the launch.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CAMERA) {

				String filePath = convertImageUriToFile(imageUri);
				// A null path, or one of length 0 or 1, is dropped and the slot stays empty.
				if (filePath != null && filePath.length() > 1) {
					setImage(filePath);
				}

			} else if (requestCode == SELECT_FILE && data != null
					&& data.getData() != null) {
				Uri pickedImage = data.getData();

				// Resolves the picked content Uri to a file path through the MediaStore DATA
				// column. No cursor, no row or no such column leaves the slot as it was.
				String[] filePath = { MediaStore.MediaColumns.DATA };

				Cursor cursor = getContentResolver().query(pickedImage,
						filePath, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst() && cursor.getColumnIndex(filePath[0]) >= 0) {
						String imagePath = cursor.getString(cursor
								.getColumnIndex(filePath[0]));

						if (imagePath != null && imagePath.length() > 1) {
							setImage(imagePath);
						}
					}

					cursor.close();
				}

			}
		}
	}

	/**
	 * Queries the Uri's MediaStore row and returns its DATA column. It returns null when the
	 * cursor is null or empty, when the first row cannot be reached, or when an exception is
	 * caught, such as a missing column; the finally block closes any cursor it opened.
	 */
	public String convertImageUriToFile(Uri imageUri) {
		Cursor cursor = null;

		try {

			String[] proj = { MediaStore.Images.Media.DATA };

			cursor = getContentResolver().query(imageUri, proj, null, null,
					null);

			if (cursor == null || cursor.getCount() <= 0) {
				return null;
			}

			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

			if (cursor.moveToFirst()) {
				String imageFilePath = cursor.getString(column_index);
				return imageFilePath;
			}

			return null;

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return null;
	}

	/**
	 * Sets setImageOn just before each launch, so the asynchronous result lands in the requested
	 * slot; Cancel leaves it untouched.
	 */
	private void selectImage(final int imageNumber) {
		final CharSequence[] items = { "Take Photo", "Choose from Library",
				"Cancel" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Add Photo!");

		builder.setItems(items, new DialogInterface.OnClickListener() {
			@SuppressLint("InlinedApi")
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (items[item].equals("Take Photo")) {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);

					// A timestamped title for a new MediaStore entry; its Uri is passed to the
					// camera as the output target and kept in imageUri for the result.
					String fileName = System.currentTimeMillis() + ".jpg";
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.TITLE, fileName);
					values.put(MediaStore.Images.Media.DESCRIPTION,
							"Image capture by camera");
					imageUri = getContentResolver().insert(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							values);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					setImageOn = imageNumber;
					startActivityForResult(intent, REQUEST_CAMERA);
				} else if (items[item].equals("Choose from Library")) {
					Intent intent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType("image/*");
					setImageOn = imageNumber;
					startActivityForResult(
							Intent.createChooser(intent, "Select File"),
							SELECT_FILE);
				} else if (items[item].equals("Cancel")) {
					dialog.dismiss();
				}
			}
		});
		builder.show();
	}

	/**
	 * Brings each slot's view in line with its flag. For an empty slot it hides the label, passes
	 * the old tag to triggerS3Delete before clearing it (clearing first would lose the URL) and
	 * restores the placeholder. Repeat calls on an empty slot start no delete, because its tag is
	 * then null.
	 */
	public void toggleRemove() {
		if (imageSet1) {
			tvRemove1.setVisibility(View.VISIBLE);
		} else {
			tvRemove1.setVisibility(View.INVISIBLE);
			triggerS3Delete((String) image1.getTag(), 1);
			image1.setTag(null);
			image1.setImageResource(R.drawable.productimg);
		}

		if (imageSet2) {
			tvRemove2.setVisibility(View.VISIBLE);
		} else {
			tvRemove2.setVisibility(View.INVISIBLE);
			triggerS3Delete((String) image2.getTag(), 2);
			image2.setTag(null);
			image2.setImageResource(R.drawable.productimg);
		}

		if (imageSet3) {
			tvRemove3.setVisibility(View.VISIBLE);
		} else {
			tvRemove3.setVisibility(View.INVISIBLE);
			triggerS3Delete((String) image3.getTag(), 3);
			image3.setTag(null);
			image3.setImageResource(R.drawable.productimg);
		}

		if (imageSet4) {
			tvRemove4.setVisibility(View.VISIBLE);
		} else {
			tvRemove4.setVisibility(View.INVISIBLE);
			triggerS3Delete((String) image4.getTag(), 4);
			image4.setTag(null);
			image4.setImageResource(R.drawable.productimg);
		}
	}

	public void triggerS3Delete(final String path, final int num) {
		if (post_id != null && path != null && path.startsWith("https://")) {
			final String key = Post.makeImageUrl(post_id, num);
			final ImageLoader loader = new ImageLoader(this);
			final Thread deletionThread = new Thread(new Runnable() {
				@Override
				public void run() {
					S3Base base = new S3Base();
					base.triggerDelete(S3Base.BASE_DIR.ads, key);
					final String imageKey = key.concat(".jpg");
					loader.clearCache(imageKey);
				}
			});

			deletionThread.start();
		}
	}

	/**
	 * Compresses the file to a bitmap and puts it in the slot named by setImageOn, storing the
	 * local path as the tag so createPost will send it. Any value other than 1, 2 or 3, including
	 * 0, goes to slot 4.
	 */
	public void setImage(String imagePath) {

			Bitmap bmp = Utils.compressImage(imagePath);

		switch (setImageOn) {
		case 1:
			imageSet1 = true;
			image1.setImageBitmap(bmp);
			image1.setTag(imagePath);
			break;

		case 2:
			imageSet2 = true;
			image2.setImageBitmap(bmp);
			image2.setTag(imagePath);
			break;

		case 3:
			imageSet3 = true;
			image3.setImageBitmap(bmp);
			image3.setTag(imagePath);
			break;

		case 4:
		default:
			imageSet4 = true;
			image4.setImageBitmap(bmp);
			image4.setTag(imagePath);
			break;
		}

		toggleRemove();
	}

	public void createPost(HashMap<String, Object> requestParams) {

		ArrayList<String> arrImages = new ArrayList<String>();
		if (imageSet1) {
			if (!((String) image1.getTag()).startsWith("https://"))
				arrImages.add((String) image1.getTag());
		}
		if (imageSet2) {
			if (!((String) image2.getTag()).startsWith("https://"))
				arrImages.add((String) image2.getTag());
		}
		if (imageSet3) {
			if (!((String) image3.getTag()).startsWith("https://"))
				arrImages.add((String) image3.getTag());
		}
		if (imageSet4) {
			if (!((String) image4.getTag()).startsWith("https://"))
				arrImages.add((String) image4.getTag());
		}

		int num = checkNumPicturesSelected();

		requestParams.put("url", num);
		AppPrefrences prefs = AppPrefrences.getInstance(getApplicationContext());
		requestParams.put("created_by_name", prefs.getFirstName());
		requestParams.put("email", prefs.getEmailId());
		CreatePostAsyncTask task = new CreatePostAsyncTask(requestParams,
				this, arrImages, num);
		task.execute();
	}

	/**
	 * The analytics session opened here is closed in onStop.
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
