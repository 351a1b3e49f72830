/*
 * Follows the location providers through a four-node state machine and sends each change to native
 * code as one snapshot: availability, a disabled flag, source type, position and satellite data.
 * _initGPSCompass creates the Handler and LocationManager on the UI thread and enters Fsm1. In
 * each node, start registers listeners and arms a shared ticker, and tick re-reads which providers
 * are enabled, then either re-arms the ticker or calls transitFsmTo, which disposes the old node
 * before starting the next. The listeners write into shared fields, and every setter ends in
 * deliverCompassData. _onPause and _onResume detach and restart the current node, while
 * check_and_enable_gps_service uses the Google Play services settings API to ask the user to turn
 * location on.
 */
package com.privono.jgm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.util.ArrayList;
import java.util.Iterator;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

//////////////////////////////////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////////////////////////////////

public class JGMGPSStatus 
{

	//////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////   FSM part   ////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////

  
	protected static interface FsmNode
	{
		/**
		 * deliverCompassData reads this id; only id 3 makes it report GPS availability instead of
		 * network availability.
		 */
		public int getid();
		/**
		 * transitFsmTo calls this after the node becomes current, and _onResume calls it again on
		 * the node that was paused, so it can run more than once on one instance.
		 */
		public void start();
		/**
		 * Called when leaving a node and on pause; each implementation cancels the shared ticker
		 * so that a pending tick cannot reach the next node.
		 */
		public void dispose();
		/**
		 * The ticker Runnable runs this on the Handler's thread; each implementation either
		 * re-arms the ticker through countTicker or changes node.
		 */
		public void tick();
	}

  
	/**
	 * These fields are shared by the listeners and nodes and sent on each delivery. The first two
	 * hold availability as last reported by the listener callbacks. mDisabled is set by the nodes.
	 * mGpsLocated becomes true on the first GPS fix and is never cleared in this class.
	 */
	private boolean  mGPSAvailable			=false,
					 mNETWORKAvailable		=false,
					 mDisabled				=false,
					 mGpsLocated			=false;
	/**
	 * This stays -1 until a node first calls setSourceTypeGPS or setSourceTypeNetwork, so native
	 * code can receive -1 before any source is chosen.
	 */
	private	int		 mSourceType			=-1;	// 0 : gps, 1 : network

	/**
	 * These hold the last position. They start at zero and are sent as zeros until a location
	 * arrives; later deliveries caused only by status changes resend the previous fix.
	 */
	private double 	mTmpLong=0.0,
            		mTmpLati=0.0, 
            		mTmpAlti=0.0, 
            		mTmpSpeed=0.0,
            		mTmpAccuracy=0.0;
	/**
	 * updateSatelliteData replaces these arrays whole; the constructor gives them empty arrays, so
	 * the native call never gets null here.
	 */
	private int		mTmpArrPrnData[]=null;
	private	float	mTmpArrSatelliteData[]=null;
 
	////////////////////////////////////////////
	////////////////////////////////////////////

	public class myLocationListener implements LocationListener
	{
		/**
		 * This is the provider this listener was registered for; availability updates are keyed on
		 * it, not on the provider argument passed to the callbacks.
		 */
		private String 	mStrProvider			="";
		/**
		 * When this is false, the listener still records provider availability but stops
		 * forwarding positions; Fsm3 mutes and unmutes listeners through this flag.
		 */
		private boolean	mEnableResponse			=true;

		
		public myLocationListener(String strProvider)
		{
			mStrProvider=strProvider;
		}

		public void setEnableResponse(boolean b){ mEnableResponse=b; }
		
		public void onLocationChanged(Location loc) 
		{
			// Availability is recorded before the gate, so a muted listener still reports that its
			// provider is delivering fixes.
			updateProviderStatus(mStrProvider,true);
			if(mEnableResponse==true) 
			{
				Log.i("cocos2d-x debug info - JGMGPSStatus.java", "onLocationChanged triggered");
				Log.i("cocos2d-x debug info - JGMGPSStatus.java", "loc.time ="+loc.getTime()+", loc.lon ="+loc.getLongitude()+", loc.lat ="+loc.getLatitude()+", loc.alt ="+loc.getAltitude());
				updateLongitudeLatitude(loc.getLongitude(),loc.getLatitude(),loc.getAltitude(),loc.getAccuracy(),loc.getSpeed());
			}
		}

		public void onStatusChanged(String provider, int status, Bundle extras) 
		{
			Log.i("cocos2d-x debug info - JGMGPSStatus.java", "onStatusChanged triggered");
			// Status codes other than these three leave availability unchanged.
			switch (status) 
			{
				case LocationProvider.OUT_OF_SERVICE   	: 	Log.i("cocos2d-x debug info - JGMGPSStatus.java", "GPS Status is out of service (provider = "+provider+")"); 
				                                  			updateProviderStatus(mStrProvider,false);
				                                            break;
				case LocationProvider.TEMPORARILY_UNAVAILABLE:  Log.i("cocos2d-x debug info - JGMGPSStatus.java", "GPS Status is temporarily not available (provider = "+provider+")");
            	 						  		  				updateProviderStatus(mStrProvider,false);
            	 						  		  				break;
				case LocationProvider.AVAILABLE		   	: 	Log.i("cocos2d-x debug info - JGMGPSStatus.java", "GPS Status is available (provider = "+provider+")");
												  		  		updateProviderStatus(mStrProvider,true);
												  		  		break;
			}
		}

		public void onProviderEnabled(String provider) 
		{
			updateProviderStatus(mStrProvider,true);
			if(mEnableResponse==true) 
			{
				Log.i("cocos2d-x debug info - JGMGPSStatus.java", "the best provider from criteria is "+mStrProvider);
				Log.i("cocos2d-x debug info - JGMGPSStatus.java", "onProviderEnabled triggered !");
				// Uses the enclosing lm; the cached fix is forwarded at once so native code gets a
				// position before the next update arrives.
				Location loc = lm.getLastKnownLocation(mStrProvider);
				if (loc!=null) 
				{
					Log.i("cocos2d-x debug info - JGMGPSStatus.java", "last known lon : "+loc.getLongitude()+", lat : "+loc.getLatitude());
					updateLongitudeLatitude(loc.getLongitude(),loc.getLatitude(),loc.getAltitude(),loc.getAccuracy(),loc.getSpeed());
				}
			}
		}

		public void onProviderDisabled(String provider) 
		{
			Log.i("cocos2d-x debug info - JGMGPSStatus.java", "onProviderDisabled triggered !");
			updateProviderStatus(mStrProvider,false);
		}
	}
	

	////////////////////////////////////////////
	////////////////////////////////////////////

	public class myGPSListener implements GpsStatus.Listener
	{
		@Override
		public void onGpsStatusChanged(int val) 
		{
			// Only FIRST_FIX and SATELLITE_STATUS change state; the start and stop events are only
			// logged.
			switch(val) 
			{
				case GpsStatus.GPS_EVENT_STARTED:	Log.i("cocos2d-x debug info - JGMGPSStatus.java", "Initiating GPS Module...");	
													break;
	
				case GpsStatus.GPS_EVENT_STOPPED:	Log.i("cocos2d-x debug info - JGMGPSStatus.java", "Terminating GPS Module...");
													break;
	
				case GpsStatus.GPS_EVENT_FIRST_FIX: Log.i("cocos2d-x debug info - JGMGPSStatus.java", ">>> GPS_EVENT_FIRST_FIX <<<");
													// Fsm3.tick and Fsm4.tick read this to decide
													// whether GPS has ever produced a fix since this
													// object was built.
													mGpsLocated=true;
													break;
	       	 
				case GpsStatus.GPS_EVENT_SATELLITE_STATUS:{
					// Passing null asks the framework to allocate a fresh GpsStatus on each event.
					GpsStatus gpsStatus = lm.getGpsStatus(null);
					if(gpsStatus != null) 
					{
						gpsStatus.getMaxSatellites();
		                
		                  Iterable<GpsSatellite>satellites = gpsStatus.getSatellites();
		                  Iterator<GpsSatellite>sat = satellites.iterator();
		                
		                  // prn per satellite, and snr / azimuth / elevation triples
		                  ArrayList<Integer>satelliteData = new ArrayList<Integer>();
		                  ArrayList<Float>satelliteData2 = new ArrayList<Float>();
		                  // Example: two satellites give prn values [p1, p2] and floats [snr1,
		                  // az1, el1, snr2, az2, el2], so the float array is always three times
		                  // the length of the int array.
		                  while ( sat.hasNext() ) 
		           		{
		                     GpsSatellite satellite = sat.next();
		                     satelliteData.add(satellite.getPrn());
		                     satelliteData2.add(satellite.getSnr());
		                     satelliteData2.add(satellite.getAzimuth());
		                     satelliteData2.add(satellite.getElevation());
		    		          }
		    		          
		    		          
		    		          int cc=0;
		    		          
		    		          // The boxed lists are copied into primitive arrays because
		    		          // updateSatelliteData and the native call take int[] and float[].
		    		          int tmpIntArr[]=new int[satelliteData.size()];
		            	 for(cc=0; cc<tmpIntArr.length; cc++)
		            	 {
		            		  tmpIntArr[cc]=satelliteData.get(cc).intValue();
		            	 }
		            	 
		            	 float tmpFloatArr[]=new float[satelliteData2.size()];
		             for(cc=0; cc<tmpFloatArr.length; cc++)
		            	 {
		            		  tmpFloatArr[cc]=satelliteData2.get(cc).floatValue();
		            	 }
		            	 // New arrays are built on every event, so the stored references are
		            	 // replaced rather than changed in place.
		            	 updateSatelliteData(tmpIntArr,tmpFloatArr); 
		            }
		            break;
				}
			}
	    }
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////

	
	private static final long 	MIN_DISTANCE_CHANGE_FOR_UPDATES 	= 1, 					// 1 meter
								MIN_TIME_BW_UPDATES 				= 1000; 				// 1 second

												
	/**
	 * check_and_enable_gps_service compares this with the versionCode of the installed Google Play
	 * services package; reaching it sets mGMMAvailable.
	 */
	private static final int 	MIN_GOOGLE_PLAY_SERVICE_VERSIONCODE = 7000000;
	
	/**
	 * This request code is passed to startResolutionForResult and matched in _onActivityResult to
	 * recognise the answer from the location settings dialog.
	 */
	public static final int REQUEST_CHECK_SETTINGS =79979;
	
	//////////////////////
	//////////////////////
	
	//	for updating matters 
	private LocationManager 	lm=null;
	/**
	 * _initGPSCompass sets this and _disposeGPSCompass clears it; _onResume skips the settings
	 * check while it is null.
	 */
	private Activity 			mActivity							= null;
	
	/**
	 * There is one listener per provider. A non-null value means updates are registered, and the
	 * nodes test for null before requesting, so one provider does not get a second listener from
	 * this class.
	 */
	private LocationListener 	mll_network 						= null,
			 					mll_gps         					= null;
	private GpsStatus.Listener 	mgl 								= null;
	/**
	 * _onPause clears this and _onResume sets it; while it is false, deliverCompassData sends
	 * nothing.
	 */
	private boolean   			bCallingNative               		= true;
	/**
	 * This is created on the UI thread in _initGPSCompass, so ticks run there; before then,
	 * countTicker posts nothing.
	 */
	private Handler             mHandler                   			= null;
	/**
	 * One Runnable is shared by all nodes and calls tick on whichever node is current when it
	 * fires, which is why every dispose cancels it.
	 */
	private Runnable            mTicker                    			= null;
	
	//for Google services version checking and asking user to turn on GPS service 
	 private GoogleApiClient 	mGoogleApiClient					= null; 
	 /**
	  * This is filled from the package versionCode; mGMMAvailable records whether it reached the
	  * minimum.
	  */
	 private int  				mGMMVersionCode 					= 0;
	 /**
	  * While mUserCancelGPSService is true, check_and_enable_gps_service does not ask again;
	  * _onPause clears it.
	  */
	 private boolean			mGMMAvailable						= false,
			 	  				mUserCancelGPSService 				= false;

	/**
	 * This is null before _initGPSCompass and after _disposeGPSCompass, and deliverCompassData
	 * sends nothing while it is null.
	 */
	private FsmNode             mCurrentFsm                  	 	= null;

	public JGMGPSStatus()
	{
		// Starting with empty arrays means early deliveries pass valid arrays before any satellite
		// status arrives.
		mTmpArrPrnData=new int[0];
		mTmpArrSatelliteData=new float[0];
	}
 
	public void transitFsmTo(FsmNode pfn) 
	{
		// Disposing first cancels the old node's ticker and, for Fsm2 or Fsm4, removes the network
		// listener.
		if(mCurrentFsm!=null) mCurrentFsm.dispose();
		// The node is made current before start because start may itself call transitFsmTo; the
		// nested call then leaves the later node current. For example, Fsm2.start with both
		// providers off ends with Fsm1 current.
		mCurrentFsm     = pfn;
		mCurrentFsm.start();
	}	

	public void countTicker(int ms)
	{
		// The Runnable is created once and reused so that removeCallbacks in cancelTicker can find
		// it.
		if(mTicker==null) 
		{
			mTicker = new Runnable() 
			{
					@Override
					public void run() 
					{
						if(mCurrentFsm != null) mCurrentFsm.tick();
					}
			};
		}
		// Each post is a one-shot delay; a node keeps polling only by calling countTicker again
		// from tick.
		if(mHandler!=null) mHandler.postDelayed(mTicker, ms);
	}
 
	public void cancelTicker()
	{
		if(mHandler!=null && mTicker!=null) 
		{
			// This removes every pending post of the shared ticker.
			mHandler.removeCallbacks(mTicker);
		}
	}

	/**
	 * Waiting state: polls every 1000 ms while both the GPS and network providers are disabled,
	 * and moves to Fsm2 once either is enabled.
	 */
	public class Fsm1 implements FsmNode
	{
		@Override
		public int getid() { return 1; }
		
		@Override
		public void start() 
		{
			Log.i("cocos2d-x debug info - JGMGPSStatus.java", "Fsm1.start()");
			if(lm==null) lm = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
			// The first check runs at once instead of after a full period.
			tick();
		}

		@Override
		public void dispose() 
		{
			Log.i("cocos2d-x debug info - JGMGPSStatus.java", "Fsm1.dispose()");
			cancelTicker();
		}
		
		@Override
		public void tick() 
		{
			Log.i("cocos2d-x debug info - JGMGPSStatus.java", "Fsm1.tick()");		
			if ( !lm.isProviderEnabled( LocationManager.GPS_PROVIDER) && !lm.isProviderEnabled( LocationManager.NETWORK_PROVIDER) ) 
			{
				Log.i("cocos2d-x debug info - JGMGPSStatus.java", "107 - LocationManager.GPS_PROVIDER && LocationManager.NETWORK_PROVIDER disabled");
				setGPSDisabled(true);
				// Example: with both providers off, the node ticks once per second and resends the
				// disabled flag until one provider is switched on.
				countTicker(1000);
			} 
			else 
			{
				Log.i("cocos2d-x debug info - JGMGPSStatus.java", "115 - LocationManager.GPS_PROVIDER or LocationManager.NETWORK_PROVIDER enabled !");
				setGPSDisabled(false);
				// Because the transition happens inside tick, dispose cancels this node's ticker
				// before Fsm2 starts.
				transitFsmTo(new Fsm2());
			}
		}
	}	

	/**
	 * Entered from Fsm1 once a provider is on. It uses the network provider while GPS is off,
	 * hands over to Fsm3 as soon as GPS is enabled, and polls every 5000 ms.
	 */
	public class Fsm2 implements FsmNode
	{
		@Override
		public int getid() { return 2; }
		
		@Override
		public void start() 
		{
            		 Log.i("cocos2d-x debug info - JGMGPSStatus.java", "Fsm2.start()");
            		 if(lm==null) lm = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
            		 
           		     // GPS takes precedence; the network provider is used only while GPS is off.
           		     if(lm.isProviderEnabled( LocationManager.GPS_PROVIDER)==false) 
           		     {
           		    	 setGPSDisabled(true);
           		    	 
           		    	 if(lm.isProviderEnabled( LocationManager.NETWORK_PROVIDER)==false)
           		    	 {
           		    			Log.i("cocos2d-x debug info - JGMGPSStatus.java", "139 - LocationManager.GPS_PROVIDER && LocationManager.NETWORK_PROVIDER disabled");		    		 
           		    			transitFsmTo(new Fsm1());
           		    	 }
           		    	 else
           		    	 {
           		    		// The last known network fix is sent first, so native code gets a
           		    		// position without waiting for the listener.
           		    		Location loc = lm.getLastKnownLocation( LocationManager.NETWORK_PROVIDER );
           		    		if(loc!=null) 
           		    		{
           		    			Log.i("cocos2d-x debug info - JGMGPSStatus.java", "151 - last known lon : "+loc.getLongitude()+", lat : "+loc.getLatitude());		    			
           		    			updateLongitudeLatitude(loc.getLongitude(), loc.getLatitude(), loc.getAltitude(), loc.getAccuracy(), loc.getSpeed());
           		    		}
       		    			
           		    		if(mll_network==null)
           		    		{
           		    			mll_network = new myLocationListener(LocationManager.NETWORK_PROVIDER);
           		    			lm.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, mll_network);
           		    		}
           		    		else
           		    		{
           		    			Log.i("cocos2d-x debug info - JGMGPSStatus.java", "160 - warning : mll_network is not null !");
           		    		}
           		    		
           		    		// The source type is published before the 5-second poll is armed.
           		    		setSourceTypeNetwork();
       		    			countTicker(5000);   	 
           		    	 }
           		     }
           		     else
                     {
           		    	setGPSDisabled(false);
           		    	transitFsmTo(new Fsm3());	 
           		    }
		}

		@Override
		public void dispose() 
		{
			Log.i("cocos2d-x debug info - JGMGPSStatus.java", "Fsm2.dispose()");
			cancelTicker();
			// Network updates stop on leaving the node; nulling the field lets the next node
			// register a fresh listener.
			if(mll_network!=null && lm!=null) 
			{
				lm.removeUpdates(mll_network);
				mll_network=null;
			}
			else
			{
				Log.i("cocos2d-x debug info - JGMGPSStatus.java", "186 - warning : mll_network or lm is null !");
			}
		}
		
		@Override
		public void tick() 
		{
			Log.i("cocos2d-x debug info - JGMGPSStatus.java", "Fsm2.tick()");
			// This makes the same decision as start but does not register again: GPS on goes to
			// Fsm3, both providers off goes to Fsm1, and otherwise the node polls again in 5 s.
			if(lm.isProviderEnabled( LocationManager.GPS_PROVIDER)==false) 
			{
				setGPSDisabled(true);
				if(lm.isProviderEnabled( LocationManager.NETWORK_PROVIDER)==false) 
				{
					setGPSDisabled(true);
					transitFsmTo(new Fsm1());
				}
				else
                	 			{ 
					setSourceTypeNetwork();
					countTicker(5000);
				}
			}
			else 
			{
				setGPSDisabled(false);
				transitFsmTo(new Fsm3());		
			}
		}
	}	

	/**
	 * Uses GPS as the source. It registers the GPS listener, mutes the network listener and polls
	 * every 5 s. It falls back to Fsm4 when GPS is off, when GPS was reported unavailable after a
	 * fix, or when there is no first fix yet and network is on.
	 */
	public class Fsm3 implements FsmNode
	{
		@Override
		public int getid() { return 3; }
		
		@Override
		public void start() 
		{
			Log.i("cocos2d-x debug info - JGMGPSStatus.java", "Fsm3.start()");
			if(lm==null) lm = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
			
			Location loc = lm.getLastKnownLocation( LocationManager.GPS_PROVIDER );
			if(loc!=null) 
			{
				Log.i("cocos2d-x debug info - JGMGPSStatus.java", "227 - last known lon : "+loc.getLongitude()+", lat : "+loc.getLatitude());		    			
				updateLongitudeLatitude(loc.getLongitude(), loc.getLatitude(), loc.getAltitude(), loc.getAccuracy(), loc.getSpeed());
			}
			
			// dispose only mutes the GPS listener and does not remove it, so re-entering from Fsm4
			// reuses the existing listener and unmutes it.
			if(mll_gps==null)
			{
				mll_gps = new myLocationListener(LocationManager.GPS_PROVIDER);
				lm.requestLocationUpdates( LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, mll_gps);
			}
			else
			{
				Log.i("cocos2d-x debug info - JGMGPSStatus.java", "223 - warning : mll_network is not null !");
			}
			((myLocationListener)mll_gps).setEnableResponse(true);
			if(mll_network!=null)	((myLocationListener)mll_network).setEnableResponse(false);
			setSourceTypeGPS();
			countTicker(5000);
		}

		@Override
		public void dispose() 
		{
			Log.i("cocos2d-x debug info - JGMGPSStatus.java", "Fsm3.dispose()");
			cancelTicker();
			if(mll_gps!=null)	((myLocationListener)mll_gps).setEnableResponse(false);
			if(mll_network!=null)	((myLocationListener)mll_network).setEnableResponse(true);
		}
		
		@Override
		public void tick() 
		{
			Log.i("cocos2d-x debug info - JGMGPSStatus.java", "Fsm3.tick()");
			// With both providers off, Fsm4 is started; its start then finds network off and moves
			// on to Fsm1.
			if(lm.isProviderEnabled( LocationManager.GPS_PROVIDER)==false && lm.isProviderEnabled( LocationManager.NETWORK_PROVIDER)==false)
            {
				setGPSDisabled(true);
				transitFsmTo(new Fsm4());
            }
            else
           	{
           		// Example: GPS on, no first fix yet and network on gives Fsm4; the muted GPS
           		// listener keeps running there, and a later fix with availability lets Fsm4 return
           		// here.
           		if(mGpsLocated==true)
           		{
           			if(lm.isProviderEnabled( LocationManager.GPS_PROVIDER))
           			{
           				// After a fix, if the GPS listener's last callback marked GPS unavailable
           				// and network is on, network takes over; with network off, GPS stays the
           				// source.
           				if(mGPSAvailable==false && lm.isProviderEnabled( LocationManager.NETWORK_PROVIDER)==true)
           				{
           					transitFsmTo(new Fsm4());
           				}
           				else
           				{
           					setSourceTypeGPS();
           					setGPSDisabled(false);
                            countTicker(5000);
           				}
           			}
           			else
           			{
           				// Fsm4 starts before the disabled flag is set here, so Fsm4.start runs its
           				// own provider checks first.
           				transitFsmTo(new Fsm4());
           				setGPSDisabled(true);
           			}
           		}
           		else
           		{
           			// here, mGpsLocated==false
           			if(lm.isProviderEnabled( LocationManager.NETWORK_PROVIDER)==true)
		        	   {
           				transitFsmTo(new Fsm4());
		        	   }
		           	   else
		           	   {
		           		  setSourceTypeGPS();
		           		  setGPSDisabled(false);
		        	      countTicker(5000); 	  
		           	   }
           		}
           	}  
        }
	}

	/**
	 * Network fallback entered from Fsm3. It registers the network listener again and polls every
	 * 5 s. It returns to Fsm3 when GPS looks usable and goes to Fsm1 when both providers are off.
	 */
	public class Fsm4 implements FsmNode
	{
		@Override
		public int getid() { return 4; }
		
		@Override
		public void start()
		{
			Log.i("cocos2d-x debug info - JGMGPSStatus.java", "Fsm4.start()");
			if(lm==null) lm = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
			
            // With network off, start redirects at once: GPS on goes back to Fsm3, and both off
            // goes to Fsm1.
            if(lm.isProviderEnabled( LocationManager.NETWORK_PROVIDER)==false) 
            {
           	    if(lm.isProviderEnabled( LocationManager.GPS_PROVIDER)==false) 
           	    {
           		   transitFsmTo(new Fsm1());
           	    }
           	    else
           	    {
           		   transitFsmTo(new Fsm3());  	 
           	    }
            }
            else
            {
           		Location loc = lm.getLastKnownLocation( LocationManager.NETWORK_PROVIDER );
           		if(loc!=null) 
           		{
           			Log.i("cocos2d-x debug info - JGMGPSStatus.java", "298 - last known lon : "+loc.getLongitude()+", lat : "+loc.getLatitude());		    			
           			updateLongitudeLatitude(loc.getLongitude(), loc.getLatitude(), loc.getAltitude(), loc.getAccuracy(), loc.getSpeed());
           		}
            
           		if(mll_network==null)
           		{
           			mll_network = new myLocationListener(LocationManager.NETWORK_PROVIDER);
           			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, mll_network);
           		}
           		else
           		{
           			Log.i("cocos2d-x debug info - JGMGPSStatus.java", "304 - warning : mll_network is not null !");
           		}
           		setSourceTypeNetwork();
       			countTicker(5000);   	 
            }
		}

		@Override
		public void dispose() 
		{
			Log.i("cocos2d-x debug info - JGMGPSStatus.java", "Fsm4.dispose()");
			cancelTicker();
			// As in Fsm2, leaving the node removes the network listener so that the next node can
			// register its own.
			if(mll_network!=null && lm!=null) 
			{
				lm.removeUpdates(mll_network);
				mll_network=null;
			}
			else
			{
				Log.i("cocos2d-x debug info - JGMGPSStatus.java", "326 - warning : mll_network or lm is null !");
			}
		}
		
		@Override
		public void tick() 
		{
			Log.i("cocos2d-x debug info - JGMGPSStatus.java", "Fsm4.tick()");
			
			// Here GPS off sets the disabled flag even while network keeps supplying positions.
			if(lm.isProviderEnabled( LocationManager.GPS_PROVIDER)==false)
	      	{
	      		Log.i("cocos2d-x debug info - JGMGPSStatus.java", "449 - LocationManager.GPS_PROVIDER==false");
	      		setGPSDisabled(true);
	         	if(lm.isProviderEnabled( LocationManager.NETWORK_PROVIDER)==true)
	         	{
		         	   Log.i("cocos2d-x debug info - JGMGPSStatus.java", "456 - LocationManager.NETWORK_PROVIDER==true");
		        	   setSourceTypeNetwork();
		        	   countTicker(5000);
	         	}
	         	else
	         	{
	         		transitFsmTo(new Fsm1());
	         	}
	        }
	      	else 
	      	{
	      		Log.i("cocos2d-x debug info - JGMGPSStatus.java", "463 - LocationManager.GPS_PROVIDER==true");
	      		setGPSDisabled(false);
	      		// mll_gps is null after _onPause or _disposeGPSCompass has removed it, so Fsm3 is
	      		// entered to register it again.
	      		if(mll_gps==null)
              	{
	      			Log.i("cocos2d-x debug info - JGMGPSStatus.java", "467 - mll_gps ==null");
	      			transitFsmTo(new Fsm3());
              	}
              	else
              	{
              		Log.i("cocos2d-x debug info - JGMGPSStatus.java", "470 - mll_gps !=null");
              		// The node returns to GPS only after a first fix and while the GPS listener's
              		// last callback reported the provider available; those callbacks still arrive
              		// while the listener is muted.
              		if(mGpsLocated==true && mGPSAvailable==true)
    	     		{
              			transitFsmTo(new Fsm3());
    	     		}
    	     	   	else
    	     	   	{
    	     	   		Log.i("cocos2d-x debug info - JGMGPSStatus.java", "474 - mGpsLocated="+mGpsLocated+", mGPSAvailable="+mGPSAvailable);
    	     	   		// Otherwise network stays the source if enabled, and with both unusable
    	     	   		// the node waits in Fsm1.
    	     	   		if(lm.isProviderEnabled( LocationManager.NETWORK_PROVIDER)==true)
    	     	   		{
    	     	   			Log.i("cocos2d-x debug info - JGMGPSStatus.java", "477 - NETWORK_PROVIDER ==true");
    	     	   			setSourceTypeNetwork();
    	 					countTicker(5000);
    	    	   		}
    	    	   		else
    	    	   		{
	         				transitFsmTo(new Fsm1());
	         			}
	         		}
              	}
            }
		}
	}
	///////////////////////////////////////////////////
	///////////////////////////////////////////////////
	public void _initGPSCompass()
	{
		Log.i("cocos2d-x debug info - JGMGPSStatus.java", "initGPSCompass triggered !");
		// The context is cast to Activity because runOnUiThread and the settings check need an
		// Activity.
		mActivity = (Activity) AppActivity.getContext();
		
		// This runs before the UI-thread block below; the settings check posts its own Runnable to
		// the UI thread.
		check_and_enable_gps_service();

		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{	
					// Creating the Handler here binds it to the UI thread's looper, so every tick
					// and node change runs on that thread.
					if(mHandler==null) mHandler=new Handler();
            		lm = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
            		// The status listener is created once; _onPause removes it and _onResume adds
            		// the same instance back.
            		mgl=new myGPSListener();
            		lm.addGpsStatusListener(mgl);
            		transitFsmTo(new Fsm1());
				}
	   			catch (Exception ex){	Log.i("cocos2d-x debug info - JGMGPSStatus.java", ex.toString()); }
				
				// This call is outside the try, so native code is told that initialisation
				// finished even when setup threw.
				Ark.nativeCompassInited(true);
			}
		});
	}
	
	public void _disposeGPSCompass()
	{
		Log.i("cocos2d-x debug info - JGMGPSStatus.java", "disposeGPSCompass triggered !");
		   		    
		// GPS status callbacks and the GPS listener are removed here because no node's dispose
		// removes them; the current node's dispose takes care of the network listener.
		if(lm!=null && mgl!=null)
		{
			lm.removeGpsStatusListener(mgl);
		}	
		if(mll_gps!=null && lm!=null)
		{
			lm.removeUpdates(mll_gps);
			mll_gps=null;
		}
		
		// Once mCurrentFsm is null, deliveries stop and a late tick finds no node to run.
		if(mCurrentFsm!=null) mCurrentFsm.dispose();
        mCurrentFsm     = null;
		// A null activity makes _onResume skip the settings check.
		mActivity=null;
	}
	
	public void _onActivityResult (int requestCode, int resultCode, Intent data)
	{
	    // The intent is only logged and may be null.
	    if(data != null) 
	    { 
	        String dataStr = data.toString(); 
	        Log.i("cocos2d-x debug info - JGMGPSStatus.java", "requestCode ="+requestCode+", resultCode ="+resultCode+", data ="+dataStr);
	    }
	    
	    // Only the settings request is handled; any other request code falls through unchanged.
	    switch (requestCode) 
	    {
	    // Check for the integer request code originally supplied to startResolutionForResult().
	    	case REQUEST_CHECK_SETTINGS:
	    		switch (resultCode) 
	    		{
	        		// Approval needs no action here, because the polling nodes see the provider
	        		// change on their next tick.
	        		case Activity.RESULT_OK:
	        			break;
	        
	        		case Activity.RESULT_CANCELED:
	        			Log.i("cocos2d-x debug info - JGMGPSStatus.java", "687 - set mUserCancelGPSService as true");
	        			// This stops check_and_enable_gps_service from offering the dialog again
	        			// until the next _onPause.
	        			mUserCancelGPSService=true;
			        	break;
	    		}
			    // The client is dropped whatever the answer, so a later check can build a new one.
			    if(mGoogleApiClient!=null)		mGoogleApiClient.disconnect();
			    mGoogleApiClient=null;
			    break;
	    }
	}
	
	private void check_and_enable_gps_service()
	{
        // For checking the service if is available and where we will start the service
		if(mUserCancelGPSService==true) 
		{ 
			// Once the user has cancelled, the dialog is not offered again in this resume cycle.
			Log.i("cocos2d-x debug info - JGMGPSStatus.java", "712 - mUserCancelGPSService ==true"); 
		}
		else  if(mGoogleApiClient!=null)
		{ 
			// A non-null client means a check was started and not yet cleared by _onActivityResult
			// or _onPause.
			Log.i("cocos2d-x debug info - JGMGPSStatus.java", "714 - mGoogleApiClient !=null"); 
		}
		else
		{
		   try
		   {
			   // A missing package throws; the exception is logged and the settings check still
			   // runs.
			   PackageInfo pi = mActivity.getPackageManager().getPackageInfo("com.google.android.gms", 0);
			   if(pi!=null) 
		       {
				  mGMMVersionCode=pi.versionCode;   
				  if(mGMMVersionCode>=MIN_GOOGLE_PLAY_SERVICE_VERSIONCODE)
		    	  {
		    		  mGMMAvailable=true;
		    	  }
		          Log.i("cocos2d-x debug info - JGMGPSStatus.java", "Google play service version : "+mGMMVersionCode);
		       } 
			}
			catch (Exception ex) 
			{
				Log.i("cocos2d-x debug info - JGMGPSStatus.java","618 - "+ ex.toString());
			}
		   
		   // Building the client and checking settings both happen on the UI thread.
		   mActivity.runOnUiThread(new Runnable()
	   		{
	   			@Override
	   			public void run()
	   			{  	 
	   				try
	   				{    		
	   					if(mGoogleApiClient==null)
	   			    	{
	   			    		mGoogleApiClient=new GoogleApiClient.Builder(mActivity).addApi(LocationServices.API).build();
	   			    	} 
	   			    	else 
	   			    	{
	   			    		mGoogleApiClient.disconnect();
	   			    		Log.i("cocos2d-x debug info - JGMGPSStatus.java", "717 - mGoogleApiClient != null");	
	   			    	}	
	   				    
	   				    mGoogleApiClient.connect();
	   				    
	   				    LocationRequest lr = new LocationRequest();
	   				    // The settings check is made against a high-accuracy request.
	   				    lr.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	   			    
	   				    LocationSettingsRequest.Builder builder= new LocationSettingsRequest.Builder().addLocationRequest(lr);
	   			              
	   				    PendingResult<LocationSettingsResult> result =LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient,builder.build());
	   			            
	   				    result.setResultCallback(new ResultCallback<LocationSettingsResult>() 
	   				    {
					        @Override
					        public void onResult(LocationSettingsResult result) 
					        {
					        	final Status status = result.getStatus();
					        
					        	// Only RESOLUTION_REQUIRED involves the user; its outcome comes
					        	// back through _onActivityResult with REQUEST_CHECK_SETTINGS.
					        	switch (status.getStatusCode()) 
					        	{
					        		case LocationSettingsStatusCodes.SUCCESS:
					        		// All location settings are satisfied. The client can initialize location
					                // requests here.
					        		Log.i("cocos2d-x debug info - JGMGPSStatus.java", "652 - All location settings are satisfied. The client can initialize location" +
					                        " requests here.");
					        		break;
					        	
					        		case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
					        		try 
					        		{
						                // Show the dialog by calling startResolutionForResult(),
						                // and check the result in onActivityResult().
					        			status.startResolutionForResult(AppActivity.getInstance(),REQUEST_CHECK_SETTINGS);
	                					} 
	                					catch (Exception ex) 
	                					{
	                					// Ignore the error.
	                					}
	                					break;
	                        
	                				case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
	                					// Location settings are not satisfied. However, we have no way to fix the
	                					// settings so we won't show the dialog.
	                					Log.i("cocos2d-x debug info - JGMGPSStatus.java", "668 - Location settings are not satisfied. However, we have no way to fix the" +
	                        					" settings so we won't show the dialog.");
	                					break;
	                    
	                					default:
	                  					break;  	 
	                    
	                					}  
	                			}
	                		});
	                
	   				} 
	   				catch (Exception ex) 
	                {
	   					Log.i("cocos2d-x debug info - JGMGPSStatus.java","631 - "+ ex.toString());
	                }
	   			}
	   		});
		}
	}
	
	public void _onPause()  
	{
		Log.i("cocos2d-x debug info - JGMGPSStatus.java", "260 - onPause");
		// Deliveries stop while paused, although any listener callbacks that still arrive can
		// update the fields.
		bCallingNative  = false;
		
		Log.i("cocos2d-x debug info - JGMGPSStatus.java", "807 - set mUserCancelGPSService as false");
	    // Resetting this lets the next resume offer the settings dialog again, even after a
	    // cancel.
	    mUserCancelGPSService=false;
		
	    if(mGoogleApiClient!=null)		mGoogleApiClient.disconnect(); 
	    mGoogleApiClient=null; 
	    
	  	if(lm!=null && mgl!=null)
		{
			lm.removeGpsStatusListener(mgl);
		}	
		// The GPS listener is removed and nulled, so restarting Fsm3 registers it again and Fsm4
		// sees null and moves to Fsm3.
		if(mll_gps!=null && lm!=null)
		{
			lm.removeUpdates(mll_gps);
			mll_gps=null;
		}

		// The node is disposed but kept as current, so _onResume can call start on the same
		// instance.
		if(mCurrentFsm!=null) mCurrentFsm.dispose();
		Log.i("cocos2d-x debug info - JGMGPSStatus.java", "815 - onPause process done.");
	}
	
	public void _onResume() 
	{
		Log.i("cocos2d-x debug info - JGMGPSStatus.java", "274 - onResume");
		
		bCallingNative = true;
		// This adds back the status listener removed in _onPause.
		if(lm!=null && mgl!=null)
		{
			lm.addGpsStatusListener(mgl);
		} 
    
		// Restarting the kept node re-runs its provider checks; for example, a paused Fsm3
		// requests GPS updates again because _onPause nulled mll_gps.
		if(mCurrentFsm!=null) mCurrentFsm.start(); 	
		
		// Only while GPS is in use: mActivity is null before _initGPSCompass and after dispose.
		if(mActivity!=null) check_and_enable_gps_service();		
	}
///////////////////////////////////////////////////////////
    ///   JNI for data passing to native code 
    ////////////////////////////////////////////////////////
    
    
    private	void	setGPSDisabled(boolean bDisabled)
    {
    	Log.i("cocos2d-x debug info - JGMGPSStatus.java", ">>>>> setGPSDisabled as "+bDisabled+" <<<<<");
    	// Every setter below stores its values and then calls deliverCompassData, so native code
    	// receives a full snapshot on each change.
    	mDisabled=bDisabled;
		deliverCompassData();
    }
    
    private void updateLongitudeLatitude(double dLongitude, double dLatitude,double altitude,double accuracy, double speed)
    {
    	mTmpLong=dLongitude;
    	mTmpLati=dLatitude;
    	mTmpAlti=altitude;
    	mTmpAccuracy=accuracy;
    	mTmpSpeed=speed;
    	deliverCompassData();
    }
   
    private void updateSatelliteData(int iarr[], float farr[])
    {
    	// The arrays are stored by reference; the status listener builds new ones on each event.
    	mTmpArrPrnData=iarr;
    	mTmpArrSatelliteData=farr;
    	deliverCompassData();
    }
    
    private void updateProviderStatus(String provider, boolean bAvailable)
    {
    	// compareTo returns 0 only for an identical string; any other provider name changes no
    	// flag but still triggers a delivery.
    	if(provider.compareTo(LocationManager.GPS_PROVIDER)==0)
    	{
    		mGPSAvailable=bAvailable;
    		Log.i("cocos2d-x debug info - JGMGPSStatus.java", "update GPS ProviderStatus as "+mGPSAvailable);
    	}
    	else if(provider.compareTo(LocationManager.NETWORK_PROVIDER)==0)
    	{
    		mNETWORKAvailable=bAvailable;
    		Log.i("cocos2d-x debug info - JGMGPSStatus.java", "update GPS ProviderStatus as "+mNETWORKAvailable);
    	}
    	deliverCompassData();
    }

    private void setSourceTypeNetwork()
    {
       	// network : 1
       	// gps 	   : 0	
    	mSourceType=1;
    	// Value 1 marks network; setSourceTypeGPS writes 0.
    	Log.i("cocos2d-x debug info - JGMGPSStatus.java", "set source type as network");
    	deliverCompassData();
    }
    
    private void setSourceTypeGPS()
    {
       	// network : 1
       	// gps 	   : 0
       	mSourceType=0;
       	Log.i("cocos2d-x debug info - JGMGPSStatus.java", "set source type as gps");
       	deliverCompassData();
    }
    
    private void deliverCompassData()
    {
    	// Data is sent only when a node is current, the app is not paused and the cocos2d-x
    	// activity is visible; otherwise the change stays in the fields and goes out with the next
    	// delivery.
    	if(mCurrentFsm!=null && bCallingNative ==true && Cocos2dxHelper.isActivityVisible()==true)
    	{	 
    		Activity 	act  = (Activity) AppActivity.getContext();
    		// The fields are read when this Runnable runs on the UI thread, so it sends the values
    		// current at that moment, not at the time of the call.
    		act.runOnUiThread(new Runnable()
    		{
    			@Override
    			public void run()
    			{
		    		// Example: in Fsm3 with mGPSAvailable true, the flag is sent as true; in Fsm4
		    		// with GPS off, setGPSDisabled(true) makes the flag false even when
		    		// mNETWORKAvailable is true.
		    		boolean 	modifiedAvailable=mNETWORKAvailable;
		    		if(mCurrentFsm.getid()==3)
		    		{
		    			modifiedAvailable=mGPSAvailable;
		    			Log.i("cocos2d-x debug info - JGMGPSStatus.java", "modifiedAvailable ==mGPSAvailable");
		    		}
		    		else
			    	{
		    			Log.i("cocos2d-x debug info - JGMGPSStatus.java", "modifiedAvailable ==mNETWORKAvailable");
			    	}
		    		
		    		Log.i("cocos2d-x debug info - JGMGPSStatus.java", "deliverCompassData : modifiedAvailable="+modifiedAvailable+", mDisabled="+mDisabled+", mSourceType="+mSourceType+", mTmpLong="+mTmpLong+", mTmpLati="+mTmpLati+", mTmpSpeed="+mTmpSpeed+", mTmpAccuracy="+mTmpAccuracy);
		    		if(mDisabled)	modifiedAvailable=false;
		    		// The arguments are sent in this order: availability, disabled, source type,
		    		// longitude, latitude, altitude, speed, accuracy, prn array, then the
		    		// snr/azimuth/elevation array.
		    		Ark.nativeUpdateCompassData(modifiedAvailable,mDisabled,mSourceType,mTmpLong,mTmpLati,mTmpAlti,mTmpSpeed,mTmpAccuracy,mTmpArrPrnData,mTmpArrSatelliteData);
    			}
    		});
    	}
    }  
}

//////////////////////////////////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////////////////////////////////
