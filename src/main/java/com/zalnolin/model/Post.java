/*
 * Represents one entry of the ads list, either a customer post read from server JSON or an advert
 * built from an id, file name and updated_at; post_type tells which. It is Serializable so that it
 * can travel in an Intent extra. Picture and advert addresses are built through S3Base, and the
 * display helpers join only the parts that are present.
 */
package com.zalnolin.model;

import com.zalnolin.constants.AppConstants;
import com.zalnolin.s3.S3Base;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class Post implements Serializable {

	/**
	 * The JSON constructor sets customer and the three-argument constructor sets system. Only
	 * system posts have advert set.
	 */
	public AppConstants.TYPE post_type;
	private String post_id;
	private int category;
	private String brand;
	private String model;
	private String variant;
	private int fuel_type;
	private Integer kms;
	private String harddisk;
	private String ram;
	private String processor;
	private int dopy;
	private int dopm;
	private Integer sp;
	private Integer mrp;
	private String contact;
	private String colg_name;
	private int custom;
	/**
	 * This holds the number of pictures uploaded for the post, not an address.
	 */
	private int url;
	private String created_by_id;
	private String created_by_name;
	private long updated_at;
	private long sold_at;
	private String advert;

	/**
	 * Text fields that are absent, null or empty become null. kms, sp and mrp become null when
	 * absent or null, and the other numbers become 0.
	 */
	public Post(JSONObject o) {
		post_type = AppConstants.TYPE.customer;
		post_id = text(o, "post_id");
		category = o.optInt("category");
		brand = text(o, "brand");
		model = text(o, "model");
		variant = text(o, "variant");
		fuel_type = o.optInt("fuel_type");
		kms = number(o, "kms");
		harddisk = text(o, "harddisk");
		ram = text(o, "ram");
		processor = text(o, "processor");
		dopy = o.optInt("dopy");
		dopm = o.optInt("dopm");
		sp = number(o, "sp");
		mrp = number(o, "mrp");
		contact = text(o, "contact");
		colg_name = text(o, "colg_name");
		custom = o.optInt("custom");
		url = o.optInt("url");
		created_by_id = text(o, "created_by_id");
		created_by_name = text(o, "created_by_name");
		updated_at = o.optLong("updated_at");
		sold_at = o.optLong("sold_at");
	}

	/**
	 * Every other field keeps its default, so an advert has category 0 and no pictures.
	 */
	public Post(String id, String advert, long updated_at) {
		post_type = AppConstants.TYPE.system;
		post_id = id;
		this.advert = advert;
		this.updated_at = updated_at;
	}

	private static String text(JSONObject o, String key) {
		// isNull is also true for a missing key, so {"brand": null}, {"brand": ""} and no brand
		// all end as null.
		String value = o.isNull(key) ? "" : o.optString(key);
		return value.length() > 0 ? value : null;
	}

	private static Integer number(JSONObject o, String key) {
		// Non-numeric text gives 0 through optInt instead of throwing.
		return o.isNull(key) ? null : Integer.valueOf(o.optInt(key));
	}

	/**
	 * The file name of picture n of a post, for example "p1" and 2 give "p1_2". Uploads and
	 * getAbsoluteImageUrls both use this form.
	 */
	public static String makeImageUrl(String post_id, int n) {
		return post_id + "_" + n;
	}

	public ArrayList<String> getAbsoluteImageUrls() {
		ArrayList<String> urls = new ArrayList<String>();
		if (url > 0) {
			S3Base base = new S3Base();
			// Pictures count from 1, so url = 2 yields p1_1 and p1_2 in the ads folder.
			for (int i = 1; i <= url; i++) {
				urls.add(base.getImageUrl(S3Base.BASE_DIR.ads, makeImageUrl(post_id, i)));
			}
		}
		return urls;
	}

	public String getAdvertUrl() {
		return new S3Base().getImageUrl(S3Base.BASE_DIR.system, advert);
	}

	public boolean isSold() {
		// sold_at is 0 when it is absent, which counts as not sold.
		return sold_at > 0;
	}

	public String getShortProductName() {
		return join(brand, model);
	}

	public String getProductDisplayName() {
		// For laptops the name is built from brand, processor, RAM and HDD instead of model. For
		// example, brand "Dell", processor null and ram "8GB" give "Dell 8GB RAM".
		if (AppConstants.CATEGORY.LAPTOPS.equalsName(category)) {
			return join(brand, processor, ram == null ? null : ram + " RAM",
					harddisk == null ? null : harddisk + " HDD");
		}
		return join(brand, model, variant);
	}

	private static String join(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (part != null) {
				if (sb.length() > 0) {
					sb.append(" ");
				}
				sb.append(part);
			}
		}
		return sb.toString();
	}

	public String getProductDetails(SimpleDateFormat formatter) {
		// updated_at is read as milliseconds since the epoch.
		return "Rs. " + sp + " | Posted on " + formatter.format(new Date(updated_at));
	}

	public String getPost_id() {
		return post_id;
	}

	public int getCategory() {
		return category;
	}

	public String getBrand() {
		return brand;
	}

	public String getModel() {
		return model;
	}

	public int getFuel_type() {
		return fuel_type;
	}

	public Integer getKms() {
		return kms;
	}

	public String getHarddisk() {
		return harddisk;
	}

	public String getRam() {
		return ram;
	}

	public String getProcessor() {
		return processor;
	}

	public int getDopy() {
		return dopy;
	}

	public int getDopm() {
		return dopm;
	}

	public Integer getSp() {
		return sp;
	}

	/**
	 * Returns mrp, the new price. The asking price is getSp.
	 */
	public Integer getPrice() {
		return mrp;
	}

	public String getContact() {
		return contact;
	}

	public String getColg_name() {
		return colg_name;
	}

	public int getCustom() {
		return custom;
	}

	public String getCreatedById() {
		return created_by_id;
	}

	public String getCreatedByName() {
		return created_by_name;
	}

	public long getUpdated_at() {
		return updated_at;
	}

	public long getSold_at() {
		return sold_at;
	}
}
