package com.privono.jgm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Derives compass azimuth from accelerometer and magnetometer readings and sends it to native
 * while resumed and visible.
 */
public class JGMMAGStatus implements SensorEventListener
{
	private Activity 	mActivity = null;

	private SensorManager msm   = null;
	private Sensor        mmf   = null;
	private Sensor        mma   = null;
	private float[] mmagval     = null;
	private float[] mmatr		= null;
	private float[] mmati		= null;
	private float[] mva 		= null;
	private float[] mvm			= null;
	private float[] mmv			= null;
	private boolean mSensorRegistered = false;
	
	private boolean  bCallingNative = true;
	public JGMMAGStatus() 
	{
		super();
		// Buffers are allocated once and reused for every sensor event; mmatr and mmati hold 3x3
		// matrices as 9 floats.
		mmagval = new float[3];
		for(int i=0; i<3; ++i) mmagval[i]=0.0f;
		mmatr 	= new float[9];
		mmati 	= new float[9];
		mvm 	= new float[3];
		mva 	= new float[3];
		mmv 	= new float[3];
	}
	
	//  various entry point starts here
	public void _initMagneticSensor() 
	{
		Log.i("cocos2d-x debug info", "_initMagneticSensor triggered !");
		
		mActivity   = (Activity) AppActivity.getContext();
		try 
		{
			msm = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
			mmf = msm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			mma = msm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if(mmf == null || mma == null)
			{
	 			Log.i("cocos2d-x debug info", "Sensor TYPE_MAGNETIC_FIELD or Sensor TYPE_ACCELEROMETER not available");
			}
			else
			{
	 			msm.registerListener(this, mmf, SensorManager.SENSOR_DELAY_NORMAL);
	 			msm.registerListener(this, mma, SensorManager.SENSOR_DELAY_NORMAL);
				// Guards _onResume against registering the listeners twice.
				mSensorRegistered = true;
			}
		} 
		catch (Exception e) 
		{
			Log.i("cocos2d-x debug info", e.toString());
		}
		// Reported as inited even when a sensor is missing or setup threw.
		Ark.nativeMagneticSensorInited(true);
	}

	public void _disposeMagneticSensor() 
	{
		if(msm != null && mmf !=null && mma !=null)
		{
			msm.unregisterListener(this, mmf);
			msm.unregisterListener(this, mma);
			mSensorRegistered = false;
		}
		
		mActivity = null;
	}

	public void _onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void _onPause() {
		Log.i("cocos2d-x debug info", "115 - onPause");
		if(msm != null && mmf !=null && mma !=null)
		{
			msm.unregisterListener(this, mmf);
			msm.unregisterListener(this, mma);
			mSensorRegistered = false;
		}
		bCallingNative = false;
	}

	public void _onResume() {
		Log.i("cocos2d-x debug info", "126 - onPause");
		
		// Re-registers only after a pause unregistered; a failed init leaves msm or a sensor null
		// and skips this.
		if(!mSensorRegistered && msm != null && mmf !=null && mma !=null)
		{
			if(mmf == null || mma == null)
			{
	 			Log.i("cocos2d-x debug info", "Sensor TYPE_MAGNETIC_FIELD or Sensor TYPE_ACCELEROMETER not available");
			}
			else
			{
	 			msm.registerListener(this, mmf, SensorManager.SENSOR_DELAY_NORMAL);
	 			msm.registerListener(this, mma, SensorManager.SENSOR_DELAY_NORMAL);
				mSensorRegistered = true;
			}
		}
		bCallingNative = true;
	}

	private void deliverMagnitudeData()
	{
		// Nothing is sent after _onPause clears bCallingNative, or while the activity is hidden.
		if( bCallingNative && Cocos2dxHelper.isActivityVisible() )
    	{
            Activity act = (Activity) AppActivity.getContext();
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	// Reads mmv when the runnable runs, so it sends the newest azimuth at that
                	// moment; π/2 rad becomes 90 degrees.
                	Ark.nativeUpdateMagneticAzimuthVal(Math.toDegrees(mmv[0]));
                }
            });
		}
	}

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	boolean maccdirty = false;
	boolean mmagdirty = false;
	
    public void onSensorChanged(SensorEvent event) 
    {
    	switch( event.sensor.getType())
    	{
    		case Sensor.TYPE_ACCELEROMETER:
    		{
    			for(int i=0; i<3; ++i) mva[i] = event.values[i];
    			maccdirty = true;
    		}
    			break;
    		case Sensor.TYPE_MAGNETIC_FIELD:
    		{
    			for(int i=0; i<3; ++i) mvm[i] = event.values[i];
    			mmagdirty = true;
    		}
    			break;
    		default:
    			break;
    	}
    	
 	    // Orientation is recomputed only once both sensors have a fresh sample; with just one new
 	    // sample the event returns early.
 	    if(maccdirty && mmagdirty)
	    {	
			// When this returns false, both flags stay set so the next event retries, and the
			// previous orientation is delivered in the meantime.
			if(msm.getRotationMatrix(mmatr, mmati, mva, mvm))
			{
				// mmv receives azimuth, pitch and roll in radians; only azimuth is delivered.
				msm.getOrientation(mmatr, mmv);
				maccdirty = false;
				mmagdirty = false;
			}
	    } 
    	else if( maccdirty || mmagdirty)
    	{
    		return;
    	}
 	    
        Math.toDegrees(mmv[0]);
        Math.toDegrees(mmv[1]);
        Math.toDegrees(mmv[2]);
 	 	deliverMagnitudeData();
    }
}
