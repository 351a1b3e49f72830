/*
 * Reports Wi-Fi availability and signal strength using the ConnectivityManager and WifiManager
 * taken from the app's Activity context. _initWifiSensor looks up both services and then reports
 * initialisation to native. _disposeWifiSensor clears only connManager, which is enough to make
 * both queries return false or 0 afterwards.
 */
package com.privono.jgm;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import org.cocos2dx.cpp.AppActivity;

public class JGMWIFIStatus 
{
	private Activity        mActivity = null;
	private boolean  bCallingNative = true;
	private ConnectivityManager connManager = null;
    private WifiManager   wifim = null;

	
public JGMWIFIStatus() 
	{
		super();
	}
	
	//  various entry point starts here
		public void _initWifiSensor() 
		{
			Log.i("cocos2d-x debug info", "_initWifiSensor triggered !");
			mActivity   = (Activity) AppActivity.getContext();
			
			try 
			{
				connManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
				wifim = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
			} 
			catch (Exception e) 
			{
				Log.i("cocos2d-x debug info", e.toString());
			}
			// Reports true even if the service lookup threw.
			Ark.nativeWifiSensorInited(true);
		}

		public void _disposeWifiSensor() 
		{
			connManager = null;
		}

		public boolean isWifiAvailable()
		{
			// Returns false before init and after dispose.
			if( connManager==null ) return false;
			
			NetworkInfo mwifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// devices without Wi-Fi hardware report no network info
			return mwifi != null && mwifi.isAvailable();
		}
		
		public int getWifiStrength()
		{
			// isWifiAvailable checks only that Wi-Fi is available, not that a connection is up.
			if( connManager==null || wifim==null || !isWifiAvailable() ) return 0;
			WifiInfo wi = wifim.getConnectionInfo();
			// Maps RSSI in dBm onto 0..99 for 100 levels, so -100 dBm or weaker gives 0 and -55
			// dBm or stronger gives 99.
			return WifiManager.calculateSignalLevel(wi.getRssi(), 100);
		}
		
		public void _onPause() {
			Log.i("cocos2d-x debug info", "85 - onPause");
			bCallingNative = false;
		}

		public void _onResume() {
			Log.i("cocos2d-x debug info", "94 - onResume");
			bCallingNative = true;
		}
}
