/*
 * Shared base for the module tests: before each test it clears ShadowArk's record and starts a
 * resumed AppActivity. Its helpers advance the main looper and read recorded native calls back by
 * method name. Tests drive devices through Robolectric shadows, idle the looper, then check count
 * or last.
 */
package com.privono.jgm;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.privono.jgm.shadows.ShadowArk;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.List;

/** Starts the game's activity; the game's native side is ShadowArk, which records what it gets. */
@RunWith(RobolectricTestRunner.class)
public abstract class ArkTestCase {
    /**
     * Kept so tests can pause, resume and stop the activity and exercise Ark's lifecycle
     * forwarding.
     */
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void startGame() {
        // Reset first so calls recorded in an earlier test never show in this one's counts.
        ShadowArk.reset();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    protected static void idle(long millis) {
        // Moves the main looper's clock forward by millis and runs each task due by then; the
        // modules' timed polls and retries fire only through this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static int count(String nativeMethod) {
        // Counts the calls of that native method recorded since the last reset; a method never
        // called gives zero.
        return ShadowArk.calls(nativeMethod).size();
    }

    /** Arguments of the latest call of a native method. */
    protected static Object[] last(String nativeMethod) {
        List<ShadowArk.Call> calls = ShadowArk.calls(nativeMethod);
        // Fails with a readable message instead of an index error when the method was never
        // called.
        assertFalse(nativeMethod + " was never called", calls.isEmpty());
        return calls.get(calls.size() - 1).args;
    }

    protected ShadowLocationManager locations(boolean gpsOn, boolean networkOn) {
        // Sets both providers and returns the shadow so the test can go on to simulate fixes and
        // GNSS status.
        ShadowLocationManager lm = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, networkOn);
        return lm;
    }

    /**
     * Altitude 12, speed 1.5 and accuracy 5 are fixed, so GpsTest can expect 12.0, 1.5 and 5.0 in
     * the compass data.
     */
    protected static Location fix(String provider, double longitude, double latitude) {
        Location loc = new Location(provider);
        loc.setLongitude(longitude);
        loc.setLatitude(latitude);
        loc.setAltitude(12);
        loc.setSpeed(1.5f);
        loc.setAccuracy(5);
        loc.setTime(System.currentTimeMillis());
        return loc;
    }
}
