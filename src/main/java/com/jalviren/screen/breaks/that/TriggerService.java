/*
 * Reads the trigger mode, delay and shake count once in onCreate; each start command then arms one
 * trigger chosen by the mode's prefix. The immediate and auto modes post a delayed launch, whistle
 * starts a recorder and detector thread pair, and shake attaches a ShakeListener. Whichever fires
 * starts Crash in a new task and stops the service. onDestroy cancels pending posts, detaches the
 * shake callback and stops both threads.
 */
package com.jalviren.screen.breaks.that;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

public class TriggerService extends Service implements OnSignalsDetectedListener{
	private SharedPreferences settings;
	private Handler handler;
	private String trigger;
	private int interval;
	private ShakeListener mShaker;
	private int breakVibCount;
	private RecorderThread recorderThread;
	private DetectorThread detectorThread;
	
	@Override
	public void onCreate()
	{
		PreferenceManager.setDefaultValues(this, R.xml.settings, false);
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		handler = new Handler();
		// The delay is stored as a string number of seconds, and the default "0" means no wait.
		interval = Integer.parseInt(settings.getString("updateIntervalsPref", "0"));
		breakVibCount = Integer.parseInt(settings.getString("breakvibCountsPref", "3"));
		trigger = settings.getString("triggerPref", "shake");
		super.onCreate();
	}
	
	@Override 
	public IBinder onBind(Intent intent) 
	{ 
		return null; 
	} 

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Modes match by prefix. A mode that matches none of the four branches arms nothing.
		if(trigger.startsWith("immediate"))
		{
		     // Immediate mode still waits 1000 ms before starting Crash.
		     handler.postDelayed(new Runnable(){
		         @Override
		         public void run(){
	        		Intent crashIntent= new Intent(TriggerService.this, Crash.class);
	            	crashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            	TriggerService.this.getApplication().startActivity(crashIntent);
	            	TriggerService.this.stopSelf();                    
		         }}, 1000);
		}
		else if(trigger.startsWith("auto"))
		{
		     // Interval is in seconds: a stored "30" posts the launch 30000 ms later.
		     handler.postDelayed(new Runnable(){
		         @Override
		         public void run(){
	        		Intent crashIntent= new Intent(TriggerService.this, Crash.class);
	            	crashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            	TriggerService.this.getApplication().startActivity(crashIntent);
	            	TriggerService.this.stopSelf();                    
		         }}, interval*1000);
		}
		else if(trigger.startsWith("whistle"))
		{
			// Any earlier recorder and detector are stopped before new ones start, so repeated
			// start commands never leave two pairs running.
			if (recorderThread != null) recorderThread.stopRecording();
			if (detectorThread != null) detectorThread.stopDetection();
			recorderThread = new RecorderThread();
            recorderThread.start();
            // The detector gets the recorder it reads from, and this service as listener, so a
            // whistle ends in onWhistleDetected.
            detectorThread = new DetectorThread(recorderThread);
            detectorThread.setOnSignalsDetectedListener(this);
            detectorThread.start();
		}
		else if(trigger.startsWith("shake"))
		{
			// The old listener is detached before the new one is attached, so a repeated start
			// does not trigger Crash twice.
			if(mShaker!=null) mShaker.setOnShakeListener(null);
			mShaker = new ShakeListener(this, breakVibCount);
		    mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() {
		    	@Override
		    	public void onShake() {
		        	Intent crashIntent= new Intent(TriggerService.this, Crash.class);
		        	crashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        	TriggerService.this.getApplication().startActivity(crashIntent);
		        	TriggerService.this.stopSelf();
		    	}});
		}
		// START_NOT_STICKY means the system does not restart the service if it kills it before a
		// trigger fires.
		return START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy() {
		if(mShaker!=null) mShaker.setOnShakeListener(null);
		// A null token removes every pending post, which cancels a delayed launch that has not run
		// yet.
		handler.removeCallbacksAndMessages(null);
		
		if (recorderThread != null) {
            recorderThread.stopRecording();
            recorderThread = null;
        }
        if (detectorThread != null) {
        	detectorThread.stopDetection();
        	detectorThread = null;
        }
		
		super.onDestroy();
	}

	@Override
	public void onWhistleDetected() {
		// Same launch as the other modes: the new task flag is required to start an activity from
		// a service context.
		Intent crashIntent= new Intent(this, Crash.class);
    	crashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	this.getApplication().startActivity(crashIntent);
    	this.stopSelf();   
	}
}
