/*
 * Acts as a static bridge between native code and five Java status objects (GPS/compass, magnetic
 * sensor, battery, antenna and Wi-Fi), all held by one lazily created singleton. The static init
 * methods call getInstance, so any of them can create the singleton. The dispose, lifecycle and
 * query methods first check isIstanceExist, so before any init they do nothing or return false/0.
 * The native methods declared at the end are how Java pushes readings and init results to the
 * engine; for example, JGMANTStatus posts antenna levels through nativeUpdateAntennaLevelVal. The
 * license path falls back to a network validator only when the native local check fails.
 */
package com.privono.jgm;

import android.app.Activity;
import android.content.Intent;

import org.cocos2dx.cpp.AppActivity;

public class Ark {
    /**
     * The one shared instance, assigned only inside getInstance; no shown code sets it back to
     * null.
     */
    private static Ark m_inst=null;

    private Activity mActivity=null;

    //sub modules
    protected JGMGPSStatus mGPSStatus = null;
    protected JGMMAGStatus mMAGStatus = null;
    protected JGMBatteryStatus mBatteryStatus = null;
    protected JGMANTStatus mAntennaStatus = null;
    protected JGMWIFIStatus mWifiStatus = null;

    /**
     * Stays null until initGPSCompass sees the local license check fail; each such call then
     * replaces it with a new validator.
     */
    protected JGMLicenseValidator mLicenseValidator =null;

    /**
     * Private, so instances come only from getInstance. It builds four of the status objects, and
     * the Wi-Fi object too, leaving the license validator for later.
     */
    private Ark(){
        mGPSStatus = new JGMGPSStatus();
        mMAGStatus = new JGMMAGStatus();
        mBatteryStatus = new JGMBatteryStatus();
        mAntennaStatus = new JGMANTStatus();
        mWifiStatus = new JGMWIFIStatus();
    }

    /**
     * The first call constructs the instance and every sub-object; later calls return that same
     * object.
     */
    public static Ark getInstance() {
        if (m_inst == null) {
            m_inst = new Ark();
        }

        return m_inst;
    }
    /**
     * Lets the dispose and lifecycle paths run without creating the singleton as a side effect.
     */
    public static  boolean isIstanceExist(){
        if(m_inst == null) return false;

        return true;
    }

    //gps part
    static public void initGPSCompass(){
        //start gps sample task
        Ark.getInstance().mGPSStatus._initGPSCompass();

        // GPS sampling has already started whatever the license outcome. Only a false local result
        // starts the network check, and its callback passes the verdict, signed data and signature
        // to nativeLicenseCheckPassed.
        if(false == nativeLocallyLicenseCheck()) {
            //start net check while local check failed

            Ark.getInstance().mLicenseValidator = new JGMLicenseValidator();
            Ark.getInstance().mLicenseValidator.checkLicense(new JGMLicenseValidatorInterface() {
                @Override
                public void licenseCheckPassed(boolean isLicensed, String signedData, String signature) {
                    Ark.nativeLicenseCheckPassed(isLicensed, signedData, signature);
                }
            });


        }

    }

    static public void disposeGPSCompass(){
        //dispose gps task
        if(Ark.isIstanceExist()) {
            Ark.getInstance().mGPSStatus._disposeGPSCompass();
        }
    }

    //mag sensor part
    public static void initMagneticSensor(){
        // Goes through getInstance, like the other init methods, so it creates the singleton if
        // none exists yet.
        Ark.getInstance().mMAGStatus._initMagneticSensor();
    }

    public static void disposeMagneticSensor(){
        //dispose magnetic sensor
        if(Ark.isIstanceExist()) {
            Ark.getInstance().mMAGStatus._disposeMagneticSensor();
        }
    }


    //battery part
    public static void initBatterySensor(){
        Ark.getInstance().mBatteryStatus._initBatterySensor();
    }

    public static void disposeBatterySensor(){
        //dispose battery sensor
        if(Ark.isIstanceExist()) {
            Ark.getInstance().mBatteryStatus._disposeBatterySensor();
        }
    }



    //antenna status part
    public static void initAntennaSensor(){
        Ark.getInstance().mAntennaStatus._initAntennaSensor();
    }

    public static void disposeAntennaSensor(){
        //dispose antenna sensor
        if(Ark.isIstanceExist()) {
            Ark.getInstance().mAntennaStatus._disposeAntennaSensor();
        }
    }


    public static void initWifiSensor(){
        Ark.getInstance().mWifiStatus._initWifiSensor();
    }

    public static void disposeWifiSensor(){
        //dispose wifi sensor
        if(Ark.isIstanceExist()) {
            Ark.getInstance().mWifiStatus._disposeWifiSensor();
        }
    }

    /**
     * Returns false both before any init and when the Wi-Fi object is missing; otherwise the Wi-Fi
     * object decides.
     */
    public static  boolean isWifiAvailable(){
        if(!Ark.isIstanceExist()){
            return false;
        }

        if (getInstance().mWifiStatus == null) {
            return false;
        }

        return getInstance().mWifiStatus.isWifiAvailable();
    }

    /**
     * Uses 0 as the answer when there is no instance or no Wi-Fi object.
     */
    public static  int getWifiStrength(){

        if(!Ark.isIstanceExist()){
            return 0;
        }

        if (getInstance().mWifiStatus == null) {
            return 0;
        }

        return getInstance().mWifiStatus.getWifiStrength();

    }

    /**
     * Returns the cocos2d-x activity context typed as Object; callers cast it to Activity or
     * Context.
     */
    public static Object getCocos2dxContext(){

        return AppActivity.getContext();
    }


    //others
    public static void onActivityResult(int request, int result, Intent cdata){
        // Only the GPS object receives activity results, and any exception it throws is swallowed.
        if(Ark.isIstanceExist()) {
            try {
                Ark.getInstance().mGPSStatus._onActivityResult(request, result, cdata);
            }
            catch (Exception e){

            }
        }
    }




    /**
     * Calls getInstance without the existence check, so it creates the singleton if none exists.
     * Only the battery and antenna objects are disposed here.
     */
    public static void onStop(){
        // do stop wrap for split sensors

        if (Ark.getInstance().mBatteryStatus != null) {
            Ark.getInstance().mBatteryStatus._disposeBatterySensor();
        }

        if (Ark.getInstance().mAntennaStatus != null) {
            Ark.getInstance().mAntennaStatus._disposeAntennaSensor();
        }

    }

    public static void onPause(){

        // All five calls share one try block, so an exception from one skips the calls after it.
        // For example, a throw from the magnetic object leaves battery, antenna and Wi-Fi
        // unpaused.
        if(Ark.isIstanceExist()) {
            try {
                Ark.getInstance().mGPSStatus._onPause();
                Ark.getInstance().mMAGStatus._onPause();
                Ark.getInstance().mBatteryStatus._onPause();
                Ark.getInstance().mAntennaStatus._onPause();
                Ark.getInstance().mWifiStatus._onPause();
            }
            catch (Exception e){

            }
        }
    }

    public static void onResume(){

        // Same single-try order as onPause: a throw from an earlier object skips the resume of the
        // later ones.
        if(Ark.isIstanceExist()) {
            try {
                Ark.getInstance().mGPSStatus._onResume();
                Ark.getInstance().mMAGStatus._onResume();
                Ark.getInstance().mBatteryStatus._onResume();
                Ark.getInstance().mAntennaStatus._onResume();
                Ark.getInstance().mWifiStatus._onResume();
            }
            catch (Exception e){

            }
        }
    }

    public static void movetasktoback(){
        if(Ark.isIstanceExist()) {
            // Casts the cocos2d-x context to Activity. Passing true moves the whole task back even
            // when this activity is not the task root.
            Activity act = (Activity) AppActivity.getContext();
            act.moveTaskToBack(true);
        }
    }


    //Compass data delivery
    public static native void nativeCompassInited(boolean inited);
    /**
     * Implemented natively; Java calls these to report whether each sensor started.
     */
    public static native void nativeMagneticSensorInited(boolean inited);
    public static native void nativeBatteryInited(boolean inited);
    public static native void nativeAntennaSensorInited(boolean inited);
    public static native void nativeWifiSensorInited(boolean inited);

    /**
     * Carries one full compass sample: flags, magnetic status, angles, field strength, plus raw
     * int and float arrays.
     */
    public static native void nativeUpdateCompassData(boolean isGpsOpen,
                                                      boolean isMagnetValidate,
                                                      int magneticStatus,
                                                      double magneticAzimuthValue,
                                                      double pitchValue,
                                                      double rollValue,
                                                      double tiltValue,
                                                      double magneticFieldStrength,
                                                      int[] gpsData,
                                                      float[] fdata);

    /**
     * Pushes only the azimuth value, separately from the full compass sample.
     */
    public static native void nativeUpdateMagneticAzimuthVal(double magneticAzimuthValue);

    //battery part
    public static native void nativeUpdateBatteryStatus(double level,
                                                        double scale,
                                                        int status,
                                                        int plugged,
                                                        int temperature);

    //antenna part
    public static native void nativeUpdateAntennaLevelVal(boolean available,boolean gsm,int level,int db);

    //license checker System Calls
    public static native boolean nativeLocallyLicenseCheck();
    /**
     * Receives the network validator's result, which the callback in initGPSCompass relays.
     */
    public static native void nativeLicenseCheckPassed(boolean isLicensed, String signedData, String signature);
}
