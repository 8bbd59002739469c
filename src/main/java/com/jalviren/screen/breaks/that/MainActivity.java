/*
 * Start screen for the app. It sets up the MobileCore ad SDK and an AppTracker session, lays out
 * the main view inside the MobileCore slider, shows an interstitial, and styles the texts with a
 * font asset. Start launches TriggerService and closes this screen; Settings opens the Settings
 * activity. Lifecycle callbacks report resume, pause and destroy to AppTracker, and Back closes
 * only through an interstitial callback.
 */
package com.jalviren.screen.breaks.that;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.appfireworks.android.track.AppTracker;
import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;

public class MainActivity extends Activity {
	private TextView howto;
	private Typeface tf;
	private Button start;
	private Button settings;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobileCore.init(this, "YOUR_MOBILECORE_DEV_HASH", MobileCore.LOG_TYPE.DEBUG, MobileCore.AD_UNITS.INTERSTITIAL, MobileCore.AD_UNITS.SLIDER);
        //Appfireworks
        AppTracker.startSession(this, "YOUR_APPFIREWORKS_API_KEY");
		// The slider supplies the content view, so the findViewById calls below depend on this
		// line running first.
		MobileCore.getSlider().setContentViewWithSlider(this, R.layout.main);
		MobileCore.showInterstitial(this, new CallbackResponse(){
			@Override
			public void onConfirmation(TYPE type) {
				
			}});
        
        //Font
        tf = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font));
		howto = findViewById(R.id.howto);
        setTVFont(tf, howto);
        setTVTextColor(getResources().getColor(R.color.yellow), howto);
        
        //Start Button
        start = findViewById(R.id.start);
        start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppTracker.event(getApplicationContext(), "start button");
				startService(new Intent(MainActivity.this, TriggerService.class));
				// Finishing here leaves only the service running while it waits for its trigger.
				finish();
			}
		});

        //Settings
        settings = findViewById(R.id.settings);
        settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppTracker.event(getApplicationContext(), "settings button");
				Intent settingsIntent = new Intent(MainActivity.this, Settings.class);
				startActivity(settingsIntent);
			}
		});
        setButtonFont(tf, settings);
        // Start uses the bold style of the font, and Settings uses the font's default style
        // through the helper above.
        start.setTypeface(tf, Typeface.BOLD);
        setButtonTextColor(getResources().getColor(R.color.white), settings);
        setButtonTextColor(getResources().getColor(R.color.yellow), start);
	}


	/**
	 * The styling helpers apply one value to each view in the varargs list, and an empty list does
	 * nothing.
	 */
	public static void setTVFont(Typeface tf, TextView... params) {
    	for (TextView tv : params)
    		tv.setTypeface(tf);
    }
    
    public void setTVTextColor(int color, TextView... params) {
    	for (TextView tv : params)
    		tv.setTextColor(color);
    }
    
    public static void setButtonFont(Typeface tf, Button... params) {
    	for (Button btn : params)
    		btn.setTypeface(tf);
    }
    
    public static void setButtonTextColor(int color, Button... params) {
    	for (Button btn : params)
    		btn.setTextColor(color);
    }
    
	@Override
    public void onResume() {
        super.onResume();
        AppTracker.resume(getApplicationContext());
    }
    
	@Override
    public void onPause() {
	   super.onPause();
	   // Pause is reported only while the activity is not finishing, so a closing activity reports
	   // only closeSession in onDestroy.
	   if(!isFinishing()) AppTracker.pause(getApplicationContext());
    }
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        AppTracker.closeSession(getApplicationContext(),true);
    }
	
	@Override
	public void onBackPressed()
	{
		// Back never calls super, so the activity closes only when the interstitial callback runs,
		// whatever TYPE it receives.
		MobileCore.showInterstitial(this, new CallbackResponse(){
			@Override
			public void onConfirmation(TYPE type) {
				finish();
			}});
	}
}
