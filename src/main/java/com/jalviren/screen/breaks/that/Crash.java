/*
 * Picks one of the drawables named crack1 to crack18 at random and decodes it at or near display
 * size. It adds that image through the application WindowManager as a full-screen overlay that
 * keeps the screen on and shows over the lock screen. Creation also vibrates and plays the sound
 * chosen in preferences, when those are enabled. The shake callback undoes everything in order: it
 * removes the view, finishes, recycles the bitmap, detaches itself and brings MainActivity
 * forward.
 */
package com.jalviren.screen.breaks.that;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.Random;

/**
 * Shows one random crack image as a full-screen overlay that lets touches pass through. The
 * overlay is removed when ShakeListener, built with mendVibCount, reports a shake.
 */
public class Crash extends Activity {
	private SharedPreferences settings;
	private ViewGroup mTopView;
	private ShakeListener mShaker;
	private Random random;
	private String PACKAGE_NAME;
	Bitmap bm;
	private int width;
	private int height;
	private WindowManager wm;
	private MediaPlayer mPlayer;
	private int mendVibCount;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceManager.setDefaultValues(this, R.xml.settings, false);
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference is stored as a string, so it is parsed here; a value that is not an
        // integer throws NumberFormatException. The result becomes ShakeListener's second
        // argument.
        mendVibCount = Integer.parseInt(settings.getString("mendvibCountsPref", "3"));
        random = new Random();
        PACKAGE_NAME = getApplicationContext().getPackageName();
        
        //get display dimensions
    	DisplayMetrics dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	height = dm.heightPixels;
    	width = dm.widthPixels;
    	
        // nextInt(18) gives 0 to 17, so the suffix runs 1 to 18; for example 0 gives "crack1" and
        // 17 gives "crack18".
        String selectedimage = "crack" + (random.nextInt(18)+1);
    	
    	if(bm!=null) bm.recycle();
    	// The display size from above is the decode target, so a large source image is subsampled
    	// before it is drawn.
    	bm = ShrinkBitmap(getDrawableResourceIdByName(selectedimage) , width, height);
		BitmapDrawable background = new BitmapDrawable(bm);
        
	    // The layout spans exactly the measured display. FLAG_NOT_TOUCHABLE is what lets touches
	    // reach the windows underneath.
	    WindowManager.LayoutParams params = new WindowManager.LayoutParams(
	    		width, height,
	    	    WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
	    	    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
	    	    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
	    	    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | 
	    	    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
	    	    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
	    	    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
	    	    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
	    	    PixelFormat.TRANSLUCENT
	    );
	    
	    LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        mTopView = (ViewGroup) mInflater.inflate(R.layout.crash, null);
        mTopView.setBackgroundDrawable(background);
        getWindow().setAttributes(params);
        wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // The overlay belongs to the application's WindowManager, not to this activity's window,
        // so it stays until removeView is called.
        wm.addView(mTopView, params);
        
        if(mPlayer!=null) mPlayer.release();
        // The sound preference holds a raw resource name (default "glass") that is resolved to an
        // id at runtime.
        mPlayer = MediaPlayer.create(this, getRawResourceIdByName(settings.getString("breakSoundsPref", "glass")));
        final Vibrator vibe = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        if(settings.getBoolean("vipratePref", true)) vibe.vibrate(100);
        if(settings.getBoolean("soundPref", true)) mPlayer.start();
        mShaker = new ShakeListener(this, mendVibCount);
		mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() {
			@Override
			public void onShake() {
				if (settings.getBoolean("vipratePref", true))
					vibe.vibrate(100);
				// The parent check stops a second removeView on a view that is no longer attached.
				if (mTopView.getParent() != null)
					wm.removeView(mTopView);
				Crash.this.finish();
				if (bm != null)
					bm.recycle();
	        	// Clearing the listener stops later shakes from running this teardown again on an
	        	// activity that is already finishing.
	        	mShaker.setOnShakeListener(null);
	        	Intent mainIntent=new Intent(Crash.this, MainActivity.class);
            	// SINGLE_TOP reuses a MainActivity already at the top of its task instead of
            	// stacking another copy.
            	mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            	startActivity(mainIntent);
			}
		});
    }
	
	@Override
    protected void onPause() {
        // The player is released and nulled on every pause, so nothing refers to a released
        // MediaPlayer afterward.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        super.onPause();
    }
	
	//resource id
    private int getDrawableResourceIdByName(String name) {
        // getIdentifier returns 0 when no drawable has this name.
        return getResources().getIdentifier(name, "drawable", PACKAGE_NAME);
    }
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    }
    
    //Shrinks memory heavy bitmap with a certain image
	Bitmap ShrinkBitmap(int resId, int width, int height){
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		bmpFactoryOptions.inJustDecodeBounds = true;
		
		 BitmapFactory.decodeResource(getResources(), resId, bmpFactoryOptions);
		 
		 // Example: a 1440x2560 image on a 720x1280 display gives ratios of 2 and 2, so every
		 // second pixel is kept. If both ratios are 1 or less, inSampleSize stays at its default
		 // and the full image is decoded.
		 int heightRatio = (int)Math.ceil(bmpFactoryOptions.outHeight/(float)height);
		 int widthRatio = (int)Math.ceil(bmpFactoryOptions.outWidth/(float)width);
		
		 if (heightRatio > 1 || widthRatio > 1)
		 {
		     if (heightRatio > widthRatio)
		     {
		         bmpFactoryOptions.inSampleSize = heightRatio;
		     } else {
		         bmpFactoryOptions.inSampleSize = widthRatio;
		     }
		 }
		 
		 bmpFactoryOptions.inJustDecodeBounds = false;
		 return BitmapFactory.decodeResource(getResources(), resId, bmpFactoryOptions);
	}
	
	//Raw resource id	
	private int getRawResourceIdByName(String name) {
	    return getResources().getIdentifier(name, "raw", PACKAGE_NAME);
	}
}
