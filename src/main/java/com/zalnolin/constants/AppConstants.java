/*
 * Holds the app's shared constants: a category enum whose display names come from a fixed, ordered
 * code-to-name table, a customer/system type enum, numeric limits and string keys, and a
 * zero-based month-name table. Both tables are built once in static initializers, wrapped as
 * unmodifiable maps, and only read through the lookup methods.
 */
package com.zalnolin.constants;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class AppConstants {

	
	/**
	 * Each category carries a fixed integer code from 1 to 5, and that code, not the ordinal, is
	 * the key into the category name table.
	 */
	public enum CATEGORY {
		MOBILE(1), LAPTOPS(2), CARS(3), MOTORCYCLES(4), BOOKS(5);

		private final int category;

		private CATEGORY(int category) {
			this.category = category;
		}

		/**
		 * Compares this category's integer code with a raw code, e.g. CARS.equalsName(3) is true
		 * and CARS.equalsName(2) is false.
		 */
		public boolean equalsName(int other_category) {
			return (category == other_category);
		}

		/**
		 * Looks the code up in the category name table, so MOBILE prints as MOBILES rather than
		 * its constant name.
		 */
		public String toString() {
			return CATEGORIES.get(category);
		}

		public int getValue() {
			return category;
		}
	}

	public enum TYPE {
		customer, system
	}

	public static final int MOBILE_INCREMENT_VALUE = 100;
	public static final int LAPTOP_INCREMENT_VALUE = 200;
	public static final int CAR_INCREMENT_VALUE = 1000;
	public static final int MOTORCYCLES_INCREMENT_VALUE = 1000;
	public static final int PRICE_SUGGESTION_NOT_FOUND = -1;
	/**
	 * The total row limit equals the below and above limits combined, 60 + 150 = 210.
	 */
	public static final int MAX_PRICE_SUGGESTION_ROWS = 210;
	public static final int MAX_PRICE_SUGGESTION_ROWS_BELOW = 60;
	public static final int MAX_PRICE_SUGGESTION_ROWS_ABOVE = 150;
	public static final int CUSTOM_VALUE = 1;
	public static final int CUSTOM_VALUE_DEFAULT = 0;
	public static final int BOTTOM_HOME = 1;
	public static final int BOTTOM_FILTER = 2;
	public static final int BOTTOM_POSTAD = 3;
	public static final int BOTTOM_YOURAD = 4;
	public static final int MIN_PICTURES_NEEDED = 1;
	public static final String SHOW_URL = "url";
	public static final String APP_STORE_URL = "http://www.vendor.example";
	public static final int MRP_DEFAULT = 0;
	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static final String POST_NEW = "new";
	public static final String POST_OLD = "old";
	public static final String ADD_NEW_AD = "new_add";
	public static final String SELECT_CATEGORY_FOR_FILTER = "WHERE";
	public static final String POSTS_LIST = "posts";
	public static final String POST = "post";
	public static final int POST_MARKED_FOR_ABUSE = 1;
	public static final int POST_NOT_MARKED_FOR_ABUSE = 2;
	public static final int MAX_ROW_SIZE = 10;

	private static final Map<Integer, String> CATEGORIES;
	static {
		Map<Integer, String> aMap = new LinkedHashMap<Integer, String>();

		aMap.put(AppConstants.CATEGORY.MOBILE.getValue(), "MOBILES");
		aMap.put(AppConstants.CATEGORY.LAPTOPS.getValue(), "LAPTOPS");
		aMap.put(AppConstants.CATEGORY.CARS.getValue(), "CARS");
		aMap.put(AppConstants.CATEGORY.MOTORCYCLES.getValue(), "MOTORCYCLES");
		aMap.put(AppConstants.CATEGORY.BOOKS.getValue(), "BOOKS");

		CATEGORIES = Collections.unmodifiableMap(aMap);
	}

	/**
	 * Returns names in insertion order, MOBILES, LAPTOPS, CARS, MOTORCYCLES, BOOKS, so index i
	 * holds the category whose code is i + 1.
	 */
	public static String[] getCategoriesList() {
		Collection<String> vals= CATEGORIES.values();
		return vals.toArray(new String[vals.size()]);
	}
	
	private static final Map<Integer, String> MONTHS;
	static {
		Map<Integer, String> aMap = new LinkedHashMap<Integer, String>();
		
		aMap.put(0, "Jan");
		aMap.put(1, "Feb");
		aMap.put(2, "Mar");
		aMap.put(3, "Apr");
		aMap.put(4, "May");
		aMap.put(5, "Jun");
		aMap.put(6, "Jul");
		aMap.put(7, "Aug");
		aMap.put(8, "Sep");
		aMap.put(9, "Oct");
		aMap.put(10, "Nov");
		aMap.put(11, "Dec");
		
		MONTHS = Collections.unmodifiableMap(aMap);
	}

	
	/**
	 * Months are zero-based, so 0 gives Jan and 11 gives Dec, and any value outside 0 to 11
	 * returns null.
	 */
	public static String getMonthToString(int month) {
		return MONTHS.get(month);
	}
	
}
