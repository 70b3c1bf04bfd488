/*
 * Lazily loads four font files from the app's assets and caches each Typeface in its own field, so
 * repeated getter calls on one instance reuse the same object. getAppTypeface keeps a single
 * shared instance built from the first context it receives.
 */
package com.zalnolin;

import android.content.Context;
import android.graphics.Typeface;

public class AppTypeFace {

	/**
	 * Created on the first getAppTypeface call; the context passed to any later call is ignored.
	 */
	public static AppTypeFace sAppTypeface;
	private Context mContext;
	private Typeface mBebas;
	private Typeface mBebasBold;
	private Typeface mRobotoBold;
	private Typeface mRobotoRegular;
	
	public AppTypeFace(Context context){
		
		if(mContext==null){
			mContext=context;
		}
		
	}
	
	public static AppTypeFace getAppTypeface(Context context){
		if(sAppTypeface==null){
			sAppTypeface=new AppTypeFace(context);
		}
		return sAppTypeface;
	}
	
	public Typeface getTypeFaceBebas(){
		
		// Null means not yet loaded; the asset is read through the stored context, which must be
		// set before any getter runs.
		if(mBebas==null){
			mBebas=Typeface.createFromAsset(mContext.getAssets(),"fonts/bebas.ttf");
		}
		return mBebas;
	}
	
	public Typeface getTypeFaceBebasBold(){
		
		if(mBebasBold==null){
		  mBebasBold=Typeface.createFromAsset(mContext.getAssets(),"fonts/bebas_neue_bold.ttf");
		}
		return mBebasBold;
	}

	public Typeface getTypeFaceRobotoBold(){
		
		if(mRobotoBold==null){
		  mRobotoBold=Typeface.createFromAsset(mContext.getAssets(),"fonts/roboto_bold.ttf");
		}
		return mRobotoBold;
	}

	public Typeface getTypeFaceRobotoRegular(){
		
		if(mRobotoRegular==null){
		  mRobotoRegular=Typeface.createFromAsset(mContext.getAssets(),"fonts/roboto_regular.ttf");
		}
		return mRobotoRegular;
	}
}
