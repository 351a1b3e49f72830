/*
 * Listens for the system battery-changed broadcast and caches the charge fraction, temperature,
 * voltage and plug state from each one. It also forwards every reading to native code through
 * Ark.nativeUpdateBatteryStatus. _initBatterySensor takes the context from Ark and registers the
 * receiver, and _onPause unregisters it. _onResume fetches the context again if it was cleared,
 * then unregisters and re-registers the receiver. _disposeBatterySensor unregisters it and drops
 * the context. The getters return whatever the last broadcast stored.
 */
package com.privono.jgm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class JGMBatteryStatus 
{
	private boolean  bCallingNative = true;
	private Context 	mActivity = null;
	private int     	plugged = 0;
	private float 		batteryPct = 0f;
	private float 		batteryTemp = 0f;
	private int   		batteryVoltage = 0;
	
	public int   getBatteryVoltage(){return this.batteryVoltage;}
	public float getBatteryTemp(){return this.batteryTemp;}
	public float getBatteryPct(){return this.batteryPct;}
	public int   getIsUSBPlugged(){return this.plugged;}

	/**
	 * onReceive runs on the main thread, so the cached fields are written there while the getters
	 * may be read from other threads.
	 */
	private final BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
	        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
	        // Gives a fraction, not a percent: level 45 with scale 100 yields 0.45. When scale is
	        // missing it defaults to 0, and float division gives Infinity or NaN instead of
	        // throwing.
	        batteryPct = level / (float)scale;
	        final int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            // The temperature extra is in tenths of a degree Celsius, so 315 becomes 31.5.
            batteryTemp = temperature / 10f;
            final int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            batteryVoltage = voltage;
			if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
				// Yields -1 when the extra is absent. Otherwise it is the raw BatteryManager plug
				// code, 0 meaning on battery, and getIsUSBPlugged returns that code unchanged.
				int tmp_plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
				if(tmp_plugged!=plugged)plugged = tmp_plugged;
			}
            Log.i("cocos2d-x debug info", "bp="+batteryPct+", bt="+batteryTemp+", bv="+batteryVoltage+", plugged="+plugged);
            // Native receives raw voltage, level and scale rather than batteryPct, so it derives
            // its own fraction.
            Ark.nativeUpdateBatteryStatus(batteryTemp, voltage, level, scale, plugged);
		}
	};

//  various entry point starts here
	public void _initBatterySensor() 
	{
		mActivity   = (Context) Ark.getCocos2dxContext();
		try 
		{
			IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
 			mActivity.registerReceiver(mBatteryReceiver, ifilter);
		} 
		catch (Exception e) 
		{
			Crashlytics.logException(e);
			Log.i("cocos2d-x debug info", "108 - "+e.toString());
			// Clearing the context makes _onPause skip unregistering, and makes _onResume fetch
			// the context again and retry the registration.
			mActivity=null;
		}
	}

	public void _disposeBatterySensor() 
	{
		if( mActivity!=null && mBatteryReceiver !=null)
		{
			try 
			{
				mActivity.unregisterReceiver(mBatteryReceiver);
			} 
			catch (Exception e) 
			{
				Log.i("cocos2d-x debug info", "123 - "+e.toString());
			}
		}
		// Because the context is nulled here, a later _onResume fetches it again and registers
		// anew.
		mActivity = null;
	}

	public void _onPause() {
		Log.i("cocos2d-x debug info", "32 - onPause");
		bCallingNative = false;
		if(mActivity==null || mBatteryReceiver ==null)
		{
			Log.i("cocos2dx-x debug info", "141 - failed to unregisterReceiver()...");
		}
		else
		{
			try 
			{
				mActivity.unregisterReceiver(mBatteryReceiver);	 
			} 
			catch (Exception e) 
			{
				Log.i("cocos2d-x debug info", e.toString());
			}
		}
	}

	public void _onResume() {
		Log.i("cocos2d-x debug info", "41 - onResume");
		bCallingNative = true;
		
		// remember to restart the sensor
		if(mActivity ==null)
		{
			Log.i("cocos2d-x debug info", "155 - mActivity =="+null);
			mActivity   = (Context) Ark.getCocos2dxContext();
		}
		if(mActivity ==null || mBatteryReceiver ==null)
		{
			Log.i("cocos2d-x debug info", "173 - err : mActivity=="+null+" || mBatteryReceiver =="+null);
		}
		else
		{
			try 
			{
				// Unregisters first so the receiver is never registered twice. If it was not
				// registered, unregisterReceiver throws IllegalArgumentException, which is caught
				// and only logged.
				mActivity.unregisterReceiver(mBatteryReceiver);
			} 
			catch (Exception e) 
			{
				Log.i("cocos2d-x debug info", e.toString());
			}	
			try 
			{
				IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
	 			mActivity.registerReceiver(mBatteryReceiver, ifilter);
			} 
			catch (Exception e) 
			{
				Log.i("cocos2d-x debug info", e.toString());
			}
	 	}
	}
}
