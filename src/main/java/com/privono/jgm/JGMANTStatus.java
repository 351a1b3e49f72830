/*
 * Tracks cellular signal strength and forwards it to native code. A PhoneStateListener subclass,
 * registered with TelephonyManager for signal-strength changes, turns each reading into a level
 * and a dBm value by network type. Those values go into fields, and the listener posts them to
 * Ark.nativeUpdateAntennaLevelVal on the UI thread. _initAntennaSensor and _onResume register the
 * listener, on the UI thread when an Activity is available, and _onPause unregisters it and stops
 * delivery. _disposeAntennaSensor also clears the TelephonyManager, so the next resume fetches it
 * again.
 */
package com.privono.jgm;

import android.app.Activity;
import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class JGMANTStatus {
    private TelephonyManager pTel = null;
    private Activity mActivity=null;

    /**
     * Last computed level; starts at 1, and network types the switch does not handle reset it to 1
     * on each update.
     */
    private int m_nAntennaLevel = 1;

    /**
     * Last dBm value. It is Integer.MAX_VALUE when the GSM strength is reported unknown and 0 for
     * unhandled network types.
     */
    private int m_nDB =0;
    private boolean m_bIsGSM =false;

    /**
     * Set true on the first signal callback; no shown code sets it back to false.
     */
    private boolean m_bAntennaAvailable = false;

    /**
     * Gates deliverAntennaData. _onPause clears it and _onResume sets it; it starts true so
     * readings flow right after init without a resume.
     */
    private boolean bCallingNative=true;

    private class SignalListener extends PhoneStateListener{
        /**
         * Gives log labels only. NETWORK_TYPE_UNKNOWN and any unlisted type produce "UNKNOWN(n)",
         * e.g. type 20 gives "UNKNOWN(20)".
         */
        private  String getNetworkTypeName(int type) {
            String str_unknown = "UNKNOWN(" + type + ")";

            switch (type) {
                case TelephonyManager.NETWORK_TYPE_UNKNOWN: {
                    return str_unknown;
                }
                case TelephonyManager.NETWORK_TYPE_GPRS: {
                    return "GPRS";
                }
                case TelephonyManager.NETWORK_TYPE_UMTS: {
                    return "UMTS";
                }
                case TelephonyManager.NETWORK_TYPE_EVDO_A: {
                    return "CDMA - EvDo rev. A";
                }
                case TelephonyManager.NETWORK_TYPE_CDMA: {
                    return "CDMA";
                }
                case TelephonyManager.NETWORK_TYPE_EVDO_0: {
                    return "CDMA - EvDo rev. 0";
                }
                case TelephonyManager.NETWORK_TYPE_1xRTT: {
                    return "CDMA - 1xRTT";
                }
                case TelephonyManager.NETWORK_TYPE_HSDPA: {
                    return "HSDPA";
                }
                case TelephonyManager.NETWORK_TYPE_HSUPA: {
                    return "HSUPA";
                }
                case TelephonyManager.NETWORK_TYPE_HSPA: {
                    return "HSPA";
                }
                case TelephonyManager.NETWORK_TYPE_EDGE: {
                    return "EDGE";
                }
                case TelephonyManager.NETWORK_TYPE_IDEN: {
                    return "iDEN";
                }
                case TelephonyManager.NETWORK_TYPE_EVDO_B: {
                    return "CDMA - EvDo rev. B";
                }
                case TelephonyManager.NETWORK_TYPE_LTE: {
                    return "LTE";
                }
                case TelephonyManager.NETWORK_TYPE_EHRPD: {
                    return "CDMA - eHRPD";
                }
                case TelephonyManager.NETWORK_TYPE_HSPAP: {
                    return "HSPA+";
                }
            }

            return str_unknown;
        }

        /**
         * Grades the CDMA dBm and Ec/Io on separate ladders and returns the worse grade, so the
         * result is 1, 2, 3, 4 or 6. For example, dBm -90 grades 3 and Ec/Io -100 grades 4, giving
         * 3.
         */
        private  int getCdmaLevel(SignalStrength signalStrength)  {
            final int cdmaDbm = signalStrength.getCdmaDbm();
            final int cdmaEcio = signalStrength.getCdmaEcio();

            int levelDbm;
            int levelEcio;

            if (cdmaDbm >= -75)
                levelDbm = 6;
            else if (cdmaDbm >= -85)
                levelDbm = 4;
            else if (cdmaDbm >= -95)
                levelDbm = 3;
            else if (cdmaDbm >= -100)
                levelDbm = 2;
            else
                levelDbm = 1;

            // Ec/Io are in dB*10
            if (cdmaEcio >= -90)
                levelEcio = 6;
            else if (cdmaEcio >= -110)
                levelEcio = 4;
            else if (cdmaEcio >= -130)
                levelEcio = 3;
            else if (cdmaEcio >= -150)
                levelEcio = 2;
            else
                levelEcio = 1;

            return (levelDbm < levelEcio ? levelDbm : levelEcio);
        }

        /**
         * Same scheme for EVDO using dBm and SNR. For example, dBm -70 grades 4 and SNR 2 grades
         * 2, giving 2.
         */
        private  int getEvdoLevel(SignalStrength signalStrength) {
            int evdoDbm = signalStrength.getEvdoDbm();
            int evdoSnr = signalStrength.getEvdoSnr();

            int levelEvdoDbm;
            int levelEvdoSnr;

            if (evdoDbm >= -65)
                levelEvdoDbm = 6;
            else if (evdoDbm >= -75)
                levelEvdoDbm = 4;
            else if (evdoDbm >= -90)
                levelEvdoDbm = 3;
            else if (evdoDbm >= -105)
                levelEvdoDbm = 2;
            else
                levelEvdoDbm = 1;

            if (evdoSnr >= 7)
                levelEvdoSnr = 6;
            else if (evdoSnr >= 5)
                levelEvdoSnr = 4;
            else if (evdoSnr >= 3)
                levelEvdoSnr = 3;
            else if (evdoSnr >= 1)
                levelEvdoSnr = 2;
            else
                levelEvdoSnr = 1;

            return (levelEvdoDbm < levelEvdoSnr ? levelEvdoDbm : levelEvdoSnr);
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);

            // Set before the pTel check, so even a callback that is dropped below marks the
            // antenna available.
            m_bAntennaAvailable = true;

            // pTel is null after _disposeAntennaSensor; the callback then returns without changing
            // levels or delivering.
            if (null==pTel){
                return;
            }

            try {
                int network_type = pTel.getNetworkType();
                int tmp_signalStrengthValue = 1;
                int tmp_db = 0;

                switch (network_type) {
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        int asu;

                        // The ASU maps to dBm as asu*2-113 and to a level from 1 to 7. For
                        // example, ASU 20 gives -73 dBm and level 7; ASU 6 gives -101 and level 3;
                        // ASU 99 gives MAX_VALUE for both the ASU and the dBm, and level 1.
                        asu = signalStrength.getGsmSignalStrength();
                        // 99 means the signal strength is unknown
                        asu = (asu == 99) ? Integer.MAX_VALUE : asu;

                        // ASU = (dBm + 113) / 2
                        if(asu != Integer.MAX_VALUE) {
                            tmp_db = asu * 2 - 113;
                        } else {
                            tmp_db = Integer.MAX_VALUE;
                        }


                        if (asu <= 2 || asu == Integer.MAX_VALUE)
                            tmp_signalStrengthValue = 1;
                        else if (asu >= 16)
                            tmp_signalStrengthValue = 7;
                        else if (asu >= 12)
                            tmp_signalStrengthValue = 6;
                        else if (asu >= 10)
                            tmp_signalStrengthValue = 5;
                        else if (asu >= 8)
                            tmp_signalStrengthValue = 4;
                        else if (asu >= 5)
                            tmp_signalStrengthValue = 3;
                        else
                            tmp_signalStrengthValue = 2;



                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:

                        // Uses the same ASU-to-dBm and ASU-to-level mapping as the 3G group above.
                        asu = signalStrength.getGsmSignalStrength();
                        // 99 means the signal strength is unknown
                        asu = (asu == 99) ? Integer.MAX_VALUE : asu;

                        // ASU = (dBm + 113) / 2
                        if(asu != Integer.MAX_VALUE) {
                            tmp_db = asu * 2 - 113;
                        } else {
                            tmp_db = Integer.MAX_VALUE;
                        }

                        if (asu <= 2 || asu == Integer.MAX_VALUE)
                            tmp_signalStrengthValue = 1;
                        else if (asu >= 16)
                            tmp_signalStrengthValue = 7;
                        else if (asu >= 12)
                            tmp_signalStrengthValue = 6;
                        else if (asu >= 10)
                            tmp_signalStrengthValue = 5;
                        else if (asu >= 8)
                            tmp_signalStrengthValue = 4;
                        else if (asu >= 5)
                            tmp_signalStrengthValue = 3;
                        else
                            tmp_signalStrengthValue = 2;

                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        int cdmaDbm = signalStrength.getCdmaDbm();
                        int evdoDbm = signalStrength.getEvdoDbm();
                        // Reports the lower, weaker, of the CDMA and EVDO dBm readings.
                        tmp_db = (cdmaDbm < evdoDbm) ? cdmaDbm : evdoDbm;

                        // Both grades come from the same SignalStrength; the level kept is the
                        // weaker of the two.
                        int cdmaLv = getCdmaLevel(signalStrength);
                        int evdoLv = getEvdoLevel(signalStrength);

                        if (evdoLv == 0)
                            tmp_signalStrengthValue = getCdmaLevel(signalStrength);
                        else if (cdmaLv == 0)
                            tmp_signalStrengthValue = getEvdoLevel(signalStrength);
                        else
                            tmp_signalStrengthValue = (cdmaLv < evdoLv ? cdmaLv : evdoLv);


                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    {
                        // LTE values are read from the text form of SignalStrength
                        String ssig = signalStrength.toString();
                        String[] ssig_parts = ssig.split(" ");
                        // Takes space-separated field 9 as both the dBm and the RSRP, and field 11
                        // as the RSSNR. A short array or a non-numeric field throws, which the
                        // catch below absorbs, leaving the stored fields unchanged and skipping
                        // delivery.
                        tmp_db= Integer.parseInt(ssig_parts[9]);

                        final int rsrpIconLevel;
                        final int snrIconLevel;
                        int mRsrp = Integer.parseInt(ssig_parts[9]);
                        int mRssnr = Integer.parseInt(ssig_parts[11]);

                        // For example, RSRP -100 grades 4 and RSSNR 50 grades 6; both are known,
                        // so the level is 4. An unknown RSRP makes the SNR grade win, and that
                        // grade is 0 when the RSSNR is unknown too.
                        if (mRsrp == Integer.MAX_VALUE) {
                            rsrpIconLevel = 1;
                        } else if (mRsrp >= -95) {
                            rsrpIconLevel = 6;
                        } else if (mRsrp >= -105) {
                            rsrpIconLevel = 4;
                        } else if (mRsrp >= -115) {
                            rsrpIconLevel = 3;
                        } else {
                            rsrpIconLevel = 2;
                        }
                        if (mRssnr == Integer.MAX_VALUE) {
                            snrIconLevel = 0;
                        } else if (mRssnr >= 45) {
                            snrIconLevel = 6;
                        } else if (mRssnr >= 10) {
                            snrIconLevel = 4;
                        } else if (mRssnr >= -30) {
                            snrIconLevel = 3;
                        } else {
                            snrIconLevel = 2;
                        }
                        if (mRsrp == Integer.MAX_VALUE) {
                            tmp_signalStrengthValue = snrIconLevel;
                        } else if (mRssnr == Integer.MAX_VALUE) {
                            tmp_signalStrengthValue = rsrpIconLevel;
                        } else {
// We have both, pick the smaller level
                            tmp_signalStrengthValue = (snrIconLevel < rsrpIconLevel) ? snrIconLevel : rsrpIconLevel;
                        }
                    }

                        break;
                    // Unhandled types keep level 1 and dBm 0, though the GSM flag below is still
                    // refreshed.
                    default:
                        break;

                }

                // The fields are written only after the switch finishes, so an exception inside it
                // leaves the previous values in place.
                m_nAntennaLevel = tmp_signalStrengthValue;
                m_nDB = tmp_db;
                m_bIsGSM = signalStrength.isGsm();

                Log.i("cocos2d-x debug info",
                        "network_type=" + getNetworkTypeName(network_type) +
                                ", ant_lv=" + m_nAntennaLevel +
                                ", ant_db=" + m_nDB +
                                ", isGsm=" +m_bIsGSM
                );

                deliverAntennaData();
            }
            catch (Exception e) {
                // Reports the exception to Crashlytics and logs it; the callback then returns
                // normally, so the listener stays registered.
                Crashlytics.logException(e);
                Log.i("cocos2d-x debug info", "223 - " + e.toString());
            }
        }
    }


    /**
     * Created once and reused for every register and unregister call, so the listen calls always
     * refer to the same object.
     */
    private SignalListener myListener=null;


    /**
     * Does nothing if pTel is already set. On the Activity path, both the lookup and the listen
     * call are posted to the UI thread, so pTel is usually still null when this method returns.
     */
    public void _initAntennaSensor(){
        Log.i("cocos2d-x debug info", "_initAntennaSensor triggered !");

        //hook event
        mActivity = (Activity)Ark.getCocos2dxContext();
        if(pTel==null)
        {
            if(null == mActivity){
                Context cxt = (Context)Ark.getCocos2dxContext();
                Log.i("cocos2d-x debug info", "147 - trying to run program with out UIThread");
                try{
                    pTel = (TelephonyManager)cxt.getSystemService(Context.TELEPHONY_SERVICE);
                    if(null == myListener){
                        myListener = new SignalListener();
                    }
                    pTel.listen(myListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                }
                catch (Exception e){
                    Crashlytics.logException(e);
                    Log.i("cocos2d-x debug info", e.toString());
                }
            }
            else {

                // pTel is assigned inside the posted runnable, asynchronously to the caller.
                mActivity
                        .runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    pTel = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
                                    if (null == myListener) {
                                        myListener = new SignalListener();
                                    }
                                    pTel.listen(myListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                                }
                                catch (Exception e){
                                    Crashlytics.logException(e);
                                    Log.i("cocos2d-x debug info", e.toString());
                                }

                            }
                        });
            }


        }


    }

    /**
     * Delivers only while enabled and while the activity is visible. The runnable reads the fields
     * when it runs, so native code gets the values current at that moment, not at posting time.
     */
    private void deliverAntennaData(){
        if(bCallingNative && Cocos2dxHelper.isActivityVisible()) {

            Activity act = (Activity) AppActivity.getContext();
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Ark.nativeUpdateAntennaLevelVal(m_bAntennaAvailable,m_bIsGSM,m_nAntennaLevel,m_nDB);
                }
            });
        }
    }

    /**
     * Clamps the stored level into 1..7 and writes the clamped value back. For example, an LTE
     * level of 0 becomes 1 here and stays 1 in the field.
     */
    public int getSignalStrengthLevel(){
        if(m_nAntennaLevel<1){
            m_nAntennaLevel =1;
        }
        if(m_nAntennaLevel>7){
            m_nAntennaLevel =7;
        }

        return m_nAntennaLevel;
    }


    /**
     * pTel is cleared even if unregistering threw, so the next init or resume looks the service up
     * again. The delivery flag is left as it is.
     */
    public void _disposeAntennaSensor(){
        //dispose sensor
        if (pTel != null && myListener != null) {
            try {
                pTel.listen(myListener, PhoneStateListener.LISTEN_NONE);
            } catch (Exception e) {
                Crashlytics.logException(e);
                Log.i("cocos2d-x debug info", e.toString());
            }
        }
        pTel=null;
    }


    /**
     * Unregisters but keeps pTel, so _onResume can register again directly without a new lookup.
     */
    public void _onPause(){
        Log.i("cocos2d-x debug info","153 - onPause");
        if(pTel != null && myListener != null){
            try {
                pTel.listen(myListener,PhoneStateListener.LISTEN_NONE);
            }
            catch (Exception e){
                Log.i("cocos2d-x debug info", e.toString());
            }
        }

        // Callbacks that arrive after this point skip delivery, but runnables posted earlier still
        // run.
        bCallingNative=false;
    }

    /**
     * Fetches the service again only when dispose has cleared pTel; with an Activity, the lookup
     * and registration are posted to the UI thread. Delivery is re-enabled at the end whether or
     * not registration succeeded.
     */
    public void _onResume(){
        Log.i("cocos2d-x debug info", "161 - onResume");

        if(null==pTel){
            Log.i("cocos2d-x debug info", "521 - pTel ==null");

            mActivity = (Activity)Ark.getCocos2dxContext();
            if(null==mActivity){
                Context cxt = (Context)Ark.getCocos2dxContext();
                Log.i("cocos2d-x debug info", "526 - trying to run program with out UIThread");

                try{
                    // This branch only looks up the service; registration is left to the shared
                    // check further down.
                    pTel = (TelephonyManager)cxt.getSystemService(Context.TELEPHONY_SERVICE);
                    if(null == myListener){
                        myListener = new SignalListener();
                    }
                }
                catch (Exception e){
                    Crashlytics.logException(e);
                    Log.i("cocos2d-x debug info", e.toString());
                }
            }
            else{

                mActivity
                        .runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    pTel = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
                                    if (null == myListener) {
                                        myListener = new SignalListener();
                                    }
                                    // Off the UI thread, the check below has already seen pTel null.
                                    pTel.listen(myListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                                }
                                catch (Exception e){
                                    Crashlytics.logException(e);
                                    Log.i("cocos2d-x debug info", e.toString());
                                }
                            }
                        });
            }

        }

        // Registers when pTel survived a pause, or when the branch above set it synchronously.
        // After a UI-thread post, the posted runnable registers instead.
        if(pTel != null && myListener != null){
            try {
                pTel.listen(myListener,PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            }
            catch (Exception e){
                Log.i("cocos2d-x debug info", e.toString());
            }
        }
        else {
            Log.i("cocos2d-x debug info", "532 - err: pTel ==null || myListener ==null");
        }

        // Re-enabled even when registration failed, so any later callback delivers again.
        bCallingNative = true;
    }

}
