/*
 * Rating prompt with three answers and a four-item footer; every click starts another activity and
 * finishes this one. All three answers open HomeActivity, and only OK adds a url extra, which is
 * the one thing that tells it apart. Back also goes home, and an analytics session runs from
 * onStart to onStop.
 */
package com.zalnolin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.zalnolin.R;

public class RateUs extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_rate_us);
        // One local variable is reused for each answer view, since only the click listener has to
        // be attached.
        View tvRateUs = findViewById(R.id.textview_no);
        tvRateUs.setOnClickListener(this);

        tvRateUs = findViewById(R.id.textview_remindme_later);
        tvRateUs.setOnClickListener(this);

        tvRateUs = findViewById(R.id.textview_ok);
        tvRateUs.setOnClickListener(this);

        footer();
    }

    /**
     * Wires the four footer icons to onClick.
     */
    public void footer() {
        View footer = findViewById(R.id.img_homefooter);
        footer.setOnClickListener(this);

        footer = findViewById(R.id.img_filterfooter);
        footer.setOnClickListener(this);

        footer = findViewById(R.id.img_postadfooter);
        footer.setOnClickListener(this);

        footer = findViewById(R.id.img_youradfooter);
        footer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_homefooter:
                Intent gotohome = new Intent(RateUs.this, HomeActivity.class);
                startActivity(gotohome);
                finish();
                break;

            case R.id.img_filterfooter:
                Intent filterintent = new Intent(RateUs.this,
                        SelectCategoryPostAd.class);
                filterintent.putExtra("WHERE", "WHERE");
                startActivity(filterintent);
                finish();
                break;

            case R.id.img_postadfooter:
                Intent gotopostad = new Intent(RateUs.this,
                        SelectCategoryPostAd.class);
                startActivity(gotopostad);
                finish();
                break;

            case R.id.img_youradfooter:
                Intent gotoyourads = new Intent(RateUs.this, YourAds.class);
                startActivity(gotoyourads);
                finish();
                break;

            // Remind me later and No behave the same way here.
            case R.id.textview_remindme_later:
                Intent remindLaterIntent = new Intent(RateUs.this, HomeActivity.class);
                startActivity(remindLaterIntent);
                finish();
                break;

            case R.id.textview_no:
                Intent noIntent = new Intent(RateUs.this, HomeActivity.class);
                startActivity(noIntent);
                finish();
                break;

            case R.id.textview_ok:
                Intent okIntent = new Intent(RateUs.this, HomeActivity.class);
                // Both the key and the value are the literal string url.
                okIntent.putExtra("url", "url");
                startActivity(okIntent);
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Starts HomeActivity after the default back handling, then finishes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent gotohome = new Intent(RateUs.this, HomeActivity.class);
        startActivity(gotohome);
        finish();
    }

    /**
     * Paired with onEndSession in onStop.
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
