// Stand-in for the GpsStatus part of Android's LocationManager, which Robolectric refuses on SDK 31
// and later whatever the app targets, while Android still serves it to apps that target 30 or
// lower. Each GpsStatus listener hears Robolectric's simulated GnssStatus events as GPS_EVENT_*,
// and getGpsStatus is built from the last GnssStatus.
package com.privono.jgm.shadows;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.HashMap;
import java.util.Map;

@Implements(LocationManager.class)
public class ShadowGpsLocationManager extends ShadowLocationManager {
    private static final int LAST_GPS_STATUS_TARGET = 30;

    private final Map<GpsStatus.Listener, GnssStatus.Callback> mTransports = new HashMap<>();
    private GnssStatus mLastStatus = null;
    private int mTimeToFirstFix = 0;

    private static boolean servesGpsStatus() {
        return RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion <= LAST_GPS_STATUS_TARGET;
    }

    @Implementation
    @Override
    protected boolean addGpsStatusListener(final GpsStatus.Listener listener) {
        if (!servesGpsStatus()) return super.addGpsStatusListener(listener);
        if (mTransports.containsKey(listener)) return true;
        GnssStatus.Callback transport = new GnssStatus.Callback() {
            @Override
            public void onStarted() {
                listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED);
            }

            @Override
            public void onStopped() {
                listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED);
            }

            @Override
            public void onFirstFix(int ttffMillis) {
                mTimeToFirstFix = ttffMillis;
                listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
            }

            @Override
            public void onSatelliteStatusChanged(GnssStatus status) {
                mLastStatus = status;
                listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
            }
        };
        mTransports.put(listener, transport);
        return registerGnssStatusCallback(transport, new Handler(Looper.getMainLooper()));
    }

    @Implementation
    @Override
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        if (!servesGpsStatus()) {
            super.removeGpsStatusListener(listener);
            return;
        }
        GnssStatus.Callback transport = mTransports.remove(listener);
        if (transport != null) unregisterGnssStatusCallback(transport);
    }

    /**
     * The status argument is ignored here: this stub always builds a new GpsStatus from the last
     * satellite status and time to first fix, or returns null before any has arrived, while
     * Android fills in and returns a status object that is passed in.
     */
    @Implementation
    protected GpsStatus getGpsStatus(GpsStatus status) {
        if (!servesGpsStatus()) throw new UnsupportedOperationException("GpsStatus APIs not supported");
        return mLastStatus == null ? null : GpsStatus.create(mLastStatus, mTimeToFirstFix);
    }
}
