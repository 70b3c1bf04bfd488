/*
 * Standalone thank-you screen after an abuse report; it styles its three labels, and its back
 * label opens HomeActivity and finishes this screen.
 */
package com.zalnolin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalnolin.AppTypeFace;
import com.zalnolin.R;

public class ThankYouReportAbuse extends Activity {
	private TextView tvTopName, tvThankYou, tvThisAd;
	private AppTypeFace mTypeFace;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_thankyou_on_reportabuse);
		// Obtained through AppTypeFace.getAppTypeface and assigned before typeFace(), which
		// dereferences it.
		mTypeFace = AppTypeFace.getAppTypeface(this);
		typeFace();
		TextView back=(TextView) findViewById(R.id.textview_back_report_abuse);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ThankYouReportAbuse.this, HomeActivity.class));
				finish();
			}
		});
	}
	
	/**
	 * Requires setContentView first; the title and thank-you label use the bold display face, and
	 * the body text uses the regular one.
	 */
	public void typeFace() {
		tvTopName=(TextView)findViewById(R.id.textview_report_abuse);
		tvThankYou=(TextView)findViewById(R.id.textview_thankyou);
		tvThisAd=(TextView)findViewById(R.id.textview_thisadis);
		
		tvTopName.setTypeface(mTypeFace.getTypeFaceBebasBold());
		tvThankYou.setTypeface(mTypeFace.getTypeFaceBebasBold());
		tvThisAd.setTypeface(mTypeFace.getTypeFaceRobotoRegular());
	}

}
