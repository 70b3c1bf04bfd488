/*
 * Stores the signed-in user's profile, login state, session cookie, college data, picture link and
 * registration id in one private SharedPreferences file. getInstance returns a single shared
 * object built from the first Context it receives, but the public constructor can still make more
 * objects over the same file. Each setter writes through one Editor, held for the object's life,
 * and commits before it returns. Getters read straight from the prefs and fall back to null, 0,
 * un_auth or the empty string when a key is unset. Stored keys are the enum constant names, so
 * renaming a constant orphans data saved under the old name.
 */
package com.zalnolin.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefrences {

    private SharedPreferences mPrefs;
    private SharedPreferences.Editor mEditor;
    private static final String SHARED_PREFS_FILE = "SecondSharedPrefs";

    /**
     * Values stored under login_state. un_auth is 0 and is also the default when the key is unset.
     */
    public static final int un_auth = 0;
    public static final int fb_login = 1;
    public static final int server_login = 2;

    /**
     * Filled on the first getInstance call and returned on every later call.
     */
    public static AppPrefrences AppPrefs = null;

    public AppPrefrences(Context context) {

        mPrefs = context.getSharedPreferences(SHARED_PREFS_FILE,
                Context.MODE_PRIVATE);
        mEditor = mPrefs.edit();
    }

    public static AppPrefrences getInstance(Context context) {

        if (AppPrefs == null) {
            AppPrefs = new AppPrefrences(context);
        }

        return AppPrefs;
    }

    // / <summary>
    // / Keys to SharedPref (Singular values)
    // / </summary>
    private enum SharedPrefsKeys {
        /**
         * toString on each constant returns its name, and that name is the stored key string.
         */
        username, email_id, display_name, first_name,
        password,
        sex, login_state, cookie
        // college details
        , colg_id, colg_name, colg_address, colg_short_name, profilePictureUrl
        //posting details
        ,product_brand,
        product_model,
         product_year,
        product_month,
        product_kms,
        gcmRegistrationId,

    };


    public void setUserDetails(String username, String sex,
                               String displayName, String firstName, String emailId) {
        mEditor.putString(SharedPrefsKeys.username.toString(), username);
        mEditor.putString(SharedPrefsKeys.password.toString(), username);
        // sex must not be null because it is lowercased. A null displayName or firstName clears
        // that key, since putString with null removes it.
        mEditor.putString(SharedPrefsKeys.sex.toString(), sex.toLowerCase());
        mEditor.putString(SharedPrefsKeys.display_name.toString(), displayName);
        mEditor.putString(SharedPrefsKeys.first_name.toString(), firstName);

        // A null email leaves any previously stored email in place.
        if (emailId != null) {
            mEditor.putString(SharedPrefsKeys.email_id.toString(), emailId);
        }

        // commit writes to disk synchronously; its boolean result is ignored.
        mEditor.commit();
    }

    public void setUserCollegeData(int colg_id, String name, String address,
                                   String short_name) {
        // Stored as an int; getColgId reads it back with a default of 0.
        mEditor.putInt(SharedPrefsKeys.colg_id.toString(), colg_id);
        mEditor.putString(SharedPrefsKeys.colg_name.toString(), name);
        mEditor.putString(SharedPrefsKeys.colg_address.toString(), address);
        mEditor.putString(SharedPrefsKeys.colg_short_name.toString(),
                short_name);
        mEditor.commit();
    }

    public int getColgId() {
        return mPrefs.getInt(SharedPrefsKeys.colg_id.toString(), 0);
    }

    public int getLoginState() {
        // Reads un_auth until setLoginState has run.
        return mPrefs.getInt(SharedPrefsKeys.login_state.toString(), un_auth);
    }

    public void setLoginState(int state) {
        mEditor.putInt(SharedPrefsKeys.login_state.toString(), state);
        mEditor.commit();
    }

    public void setCookie(String cookie) {
        mEditor.putString(SharedPrefsKeys.cookie.toString(), cookie);
        mEditor.commit();
    }

    public String getCookie() {
        return mPrefs.getString(SharedPrefsKeys.cookie.toString(), null);
    }

    public String getUserId() {
        // The user id is whatever setUserDetails stored as the username.
        return mPrefs.getString(SharedPrefsKeys.username.toString(), null);
    }

    public String getEmailId() {
        return mPrefs.getString(SharedPrefsKeys.email_id.toString(), null);
    }

    public String getSex() {
        return mPrefs.getString(SharedPrefsKeys.sex.toString(), null);
    }

    public String getDisplayName() {
        return mPrefs.getString(SharedPrefsKeys.display_name.toString(), null);
    }

    public String getFirstName() {
        return mPrefs.getString(SharedPrefsKeys.first_name.toString(), null);
    }

    public String getCollegeShortName() {
        return mPrefs.getString(SharedPrefsKeys.colg_short_name.toString(),
                null);
    }

    public String getAddress() {
        return mPrefs.getString(SharedPrefsKeys.colg_address.toString(), null);
    }

    public void setProfilePicUrl(String carousel_pic_url) {
        mEditor.putString(SharedPrefsKeys.profilePictureUrl.toString(),
                carousel_pic_url);
        mEditor.commit();
    }

    public String getProfilePicUrl() {

        return mPrefs.getString(SharedPrefsKeys.profilePictureUrl.toString(),
                null);
    }
    
    public void setRegistrationId(String regId){
    	mEditor.putString(SharedPrefsKeys.gcmRegistrationId.toString(), regId);
    	mEditor.commit();
    }
    
    public String getRegistrationId(){
    	// Unlike the other getters, an unset id returns the empty string, not null.
    	return mPrefs.getString(SharedPrefsKeys.gcmRegistrationId.toString(), "");
    }

}
