/*
 * Runs a Google Play licensing check and reports each outcome to a JGMLicenseValidatorInterface,
 * retrying after failures. checkLicense stores the listener, then on the UI thread builds a
 * LicenseChecker with a ServerManagedPolicy, creates a Handler and posts myLicenseCheckTask. That
 * task calls checkAccess with a fresh MyLicenseCheckerCallback, and the callback either reports
 * success and stops, or reports or logs a failure and posts the task again after a delay. dispose
 * removes pending tasks and nulls the handler, which makes every later callback return early and
 * so ends the chain.
 */
package com.privono.jgm;

import android.app.Activity;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;

import org.cocos2dx.cpp.AppActivity;

public class JGMLicenseValidator 
{
	private Activity 	mActivity = null;
	private Handler     ph_lc  = null;
	/**
	 * Holds the retry delay in seconds. It is 0 until the first failure, so only that first
	 * failure shows a Toast and later failures only log.
	 */
	private int         ph_lc_interval = 0;
	private int         ph_lc_limit_times = 1800;
	private JGMLicenseValidatorInterface m_pi = null;
	private LicenseChecker mChecker = null;
	
	public void checkLicense(JGMLicenseValidatorInterface pi)
	{
		// The cast requires the cocos2d-x context to be an Activity.
		mActivity = (Activity) AppActivity.getContext();
		m_pi = pi;
		mActivity.runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
				try 
				{
					mChecker = new LicenseChecker( 
				        mActivity, new ServerManagedPolicy(mActivity,
				                new AESObfuscator(
				                		// placeholder salt, replace with the app's own random bytes
				                		new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
				                		mActivity.getPackageName(), Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID))));
				
					// Built inside the UI-thread runnable, so the handler binds to the main looper
					// and every retry and callback-driven post runs there.
					ph_lc   = new Handler();
					ph_lc.post(myLicenseCheckTask);
				} 
				catch (Exception e) 
				{
					Crashlytics.logException(e);
				}
		    }
		});

	}
	
	public void dispose()
	{
		if( ph_lc != null ) ph_lc.removeCallbacks(myLicenseCheckTask);
		ph_lc = null;
	}

	private class MyLicenseCheckerCallback implements LicenseCheckerCallback 
	{
		public void allow(int policyReason) 
		{
			// Forwards with empty signed data and signature, so a pass through this overload hands
			// the listener empty strings.
			allow(policyReason, "", "");
		}
		
	    public void allow(int policyReason, String signedData,
	    		String signature) 
	    {
	        if (mActivity.isFinishing()) 
	        	return;
	        
	        if( ph_lc ==null) return;
	        
	        // RETRY means the server could not give an answer. The listener is not told, and
	        // another check is scheduled.
	        if( policyReason == Policy.RETRY )
	        {
	        	if(ph_lc_interval==0) Toast.makeText(mActivity, "Failed to Verify License via GooglePlay Server !\nPlease check network and try again later...", Toast.LENGTH_LONG).show();
	        	else Log.i("JarvisGPSMon", "check License, ph_lc_interval ="+ph_lc_interval);
	        	
	        	// Delays grow one second per failure and cap at 5, giving 1, 2, 3, 4, 5, 5, …
	        	// seconds between attempts.
	        	ph_lc_interval++; if(ph_lc_interval>5) ph_lc_interval = 5;
	        
	        	// With the delay capped at 5, this test against 1800 always passes, so retries
	        	// continue until dispose or a non-RETRY allow.
	        	if( ph_lc_interval < ph_lc_limit_times ) ph_lc.postDelayed(myLicenseCheckTask,1000*ph_lc_interval);
	        }
	    	else
	        {
	        	if(m_pi!=null)
	        	{
	        		// No further check is posted here, so a passing result ends the retry chain.
	        		m_pi.licenseCheckPassed(true, signedData, signature);
	        	}
	        }
	    }

	    public void dontAllow(int policyReason) {
	        if (mActivity.isFinishing()) {
	            // Don't update UI if Activity is finishing.
	            return;
	        }
	        
	        if( ph_lc==null ) return;
	        
	        if(m_pi!=null)
	        {
	        	// Unlike a passing result, a denial is reported and then retried on the same
	        	// backoff.
	        	m_pi.licenseCheckPassed(false, "", "");
	        }

	        if(ph_lc_interval==0) Toast.makeText(mActivity, "Failed to Verify License -0\nPlease check network and try again later...", Toast.LENGTH_LONG).show();
	        else Log.i("JarvisGPSMon", "check License, ph_lc_interval ="+ph_lc_interval);
        
	        ph_lc_interval++; if(ph_lc_interval>5) ph_lc_interval = 5;
        
	        if( ph_lc_interval < ph_lc_limit_times ) ph_lc.postDelayed(myLicenseCheckTask,1000*ph_lc_interval);
	    }

	    public void applicationError(int errorCode) {
	        if (mActivity.isFinishing()) {
	            // Don't update UI if Activity is finishing.
	            return;
	        }

	        if(ph_lc==null) return;
	        if(m_pi!=null)
	        {
	        	m_pi.licenseCheckPassed(false, "", "");
	        }

	        
	        if(ph_lc_interval==0) Toast.makeText(mActivity, "Failed to Verify License -1\nPlease check network and try again later...", Toast.LENGTH_LONG).show();
	        else Log.i("JarvisGPSMon", "check License, ph_lc_interval ="+ph_lc_interval);
    
	        ph_lc_interval++; if(ph_lc_interval>5) ph_lc_interval = 5;
    
	        if( ph_lc_interval < ph_lc_limit_times ) ph_lc.postDelayed(myLicenseCheckTask,1000*ph_lc_interval);
	    }
	}
	
	// contructing the worker 
	private 	Runnable myLicenseCheckTask = new Runnable(){   

	    @Override  
	    public void run() 
	    {  
			try 
			{
				if( mChecker!=null )
				{
					// Each attempt gets a new callback object. The callbacks all share the outer
					// fields, so ph_lc_interval keeps growing across attempts.
					mChecker.checkAccess(new MyLicenseCheckerCallback());
				}
			} 
			catch (Exception e) 
			{
				Crashlytics.logException(e);
			}
		} 
	};
}
