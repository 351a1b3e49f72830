/*
 * Turns magnetometer and accelerometer readings into a compass azimuth and pushes it to native
 * code in degrees. _initMagneticSensor looks up both sensors, registers this object as their
 * listener, and then reports initialisation to native. onSensorChanged copies each reading into
 * buffers allocated once. When a fresh reading of both types has arrived, it computes a rotation
 * matrix and orientation, and deliverAzimuthData posts the azimuth to the UI thread. _onPause
 * unregisters and clears bCallingNative, and _onResume re-registers, with mSensorRegistered
 * guarding against double registration.
 */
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

public class JGMMAGStatus implements SensorEventListener
{
	private Activity 	mActivity = null;

	private SensorManager mSensorManager       = null;
	private Sensor        mMagneticSensor      = null;
	private Sensor        mAccelerometer       = null;
	private float[] mmagval     = null;
	private float[] mRotationMatrix            = null;
	private float[] mInclinationMatrix         = null;
	private float[] mAccelerometerValues       = null;
	private float[] mMagnetometerValues        = null;
	private float[] mOrientation               = null;
	/**
	 * Tracks registration so _onResume registers only after a pause or dispose has removed the
	 * listeners.
	 */
	private boolean mSensorRegistered = false;
	
	/**
	 * Gates deliverAzimuthData. Clearing it in _onPause stops events still queued after the pause
	 * from reaching native.
	 */
	private boolean  bCallingNative = true;
	public JGMMAGStatus() 
	{
		super();
		// Buffers are allocated once and reused for every sensor event; mRotationMatrix and
		// mInclinationMatrix hold 3x3 matrices as 9 floats.
		mmagval = new float[3];
		for(int i=0; i<3; ++i) mmagval[i]=0.0f;
		mRotationMatrix      = new float[9];
		mInclinationMatrix   = new float[9];
		mMagnetometerValues  = new float[3];
		mAccelerometerValues = new float[3];
		mOrientation         = new float[3];
	}
	
	//  various entry point starts here
	public void _initMagneticSensor() 
	{
		Log.i("cocos2d-x debug info", "_initMagneticSensor triggered !");
		
		mActivity   = (Activity) AppActivity.getContext();
		try 
		{
			mSensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
			mMagneticSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			// Both sensors are required because getRotationMatrix needs gravity and geomagnetic
			// vectors together.
			if(mMagneticSensor == null || mAccelerometer == null)
			{
	 			Log.i("cocos2d-x debug info", "Sensor TYPE_MAGNETIC_FIELD or Sensor TYPE_ACCELEROMETER not available");
			}
			else
			{
	 			mSensorManager.registerListener(this, mMagneticSensor, SensorManager.SENSOR_DELAY_NORMAL);
	 			mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
				mSensorRegistered = true;
			}
		} 
		catch (Exception e) 
		{
			Log.i("cocos2d-x debug info", e.toString());
		}
		// Reports true even when a sensor is missing or the lookup threw.
		Ark.nativeMagneticSensorInited(true);
	}

	public void _disposeMagneticSensor() 
	{
		// Checks the same sensor fields as registration, so a failed init leaves nothing to
		// unregister.
		if(mSensorManager != null && mMagneticSensor !=null && mAccelerometer !=null)
		{
			mSensorManager.unregisterListener(this, mMagneticSensor);
			mSensorManager.unregisterListener(this, mAccelerometer);
			mSensorRegistered = false;
		}
		
		mActivity = null;
	}

	public void _onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void _onPause() {
		Log.i("cocos2d-x debug info", "115 - onPause");
		if(mSensorManager != null && mMagneticSensor !=null && mAccelerometer !=null)
		{
			mSensorManager.unregisterListener(this, mMagneticSensor);
			mSensorManager.unregisterListener(this, mAccelerometer);
			mSensorRegistered = false;
		}
		bCallingNative = false;
	}

	public void _onResume() {
		Log.i("cocos2d-x debug info", "126 - onPause");
		
		// Re-registers only after a pause unregistered; a failed init leaves mSensorManager or a
		// sensor null and skips this.
		if(!mSensorRegistered && mSensorManager != null && mMagneticSensor !=null && mAccelerometer !=null)
		{
			if(mMagneticSensor == null || mAccelerometer == null)
			{
	 			Log.i("cocos2d-x debug info", "Sensor TYPE_MAGNETIC_FIELD or Sensor TYPE_ACCELEROMETER not available");
			}
			else
			{
	 			mSensorManager.registerListener(this, mMagneticSensor, SensorManager.SENSOR_DELAY_NORMAL);
	 			mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
				mSensorRegistered = true;
			}
		}
		bCallingNative = true;
	}

	private void deliverAzimuthData()
	{
		// Also skips delivery while the cocos2d-x activity is not visible, even when native calls
		// are enabled.
		if( bCallingNative && Cocos2dxHelper.isActivityVisible() )
    	{
            Activity act = (Activity) AppActivity.getContext();
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	// Reads mOrientation when the runnable runs, so it sends the newest azimuth at
                	// that moment; π/2 rad becomes 90 degrees.
                	Ark.nativeUpdateMagneticAzimuthVal(Math.toDegrees(mOrientation[0]));
                }
            });
		}
	}

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Each flag marks a reading of that sensor type that has not yet been used in an orientation
	 * computation.
	 */
	boolean maccdirty = false;
	boolean mmagdirty = false;
	
    public void onSensorChanged(SensorEvent event) 
    {
    	switch( event.sensor.getType())
    	{
    		case Sensor.TYPE_ACCELEROMETER:
    		{
    			// Copies x, y and z into this object's buffer so the values survive until the
    			// other sensor's reading arrives.
    			for(int i=0; i<3; ++i) mAccelerometerValues[i] = event.values[i];
    			maccdirty = true;
    		}
    			break;
    		case Sensor.TYPE_MAGNETIC_FIELD:
    		{
    			for(int i=0; i<3; ++i) mMagnetometerValues[i] = event.values[i];
    			mmagdirty = true;
    		}
    			break;
    		default:
    			break;
    	}
    	
 	    // If the accelerometer fires first, only maccdirty is set and the method returns. When the
 	    // magnetometer then fires, both flags are set, the orientation is computed, the flags are
 	    // cleared and the azimuth is delivered. If getRotationMatrix returns false, the flags stay
 	    // set and the previous mOrientation is delivered again.
 	    if(maccdirty && mmagdirty)
	    {	
			if(mSensorManager.getRotationMatrix(mRotationMatrix, mInclinationMatrix, mAccelerometerValues, mMagnetometerValues))
			{
				// mOrientation receives azimuth, pitch and roll in radians; only azimuth is
				// delivered.
				mSensorManager.getOrientation(mRotationMatrix, mOrientation);
				maccdirty = false;
				mmagdirty = false;
			}
	    } 
    	else if( maccdirty || mmagdirty)
    	{
    		return;
    	}
 	    
        Math.toDegrees(mOrientation[0]);
        Math.toDegrees(mOrientation[1]);
        Math.toDegrees(mOrientation[2]);
 	 	deliverAzimuthData();
    }
}
