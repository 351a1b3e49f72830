/*
 * Checks the GPS compass module's nativeUpdateCompassData call. Its first eight arguments are
 * available, GPS disabled, source, longitude, latitude, altitude, speed and accuracy, followed by
 * the satellite PRNs and per-satellite triples. Providers are switched on the shadow
 * LocationManager, fixes are simulated, and the idles are long enough for the module's polling and
 * provider changes. The tests follow source 0 for GPS, 1 for network and -1 while waiting. They
 * also cover the one-second poll while no provider is on, the satellite data, the location
 * settings request and the silence after dispose.
 */
package com.privono.jgm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Arrays;

public class GpsTest extends ArkTestCase {
    private static final String DATA = "nativeUpdateCompassData";

    /** available, GPS disabled, source, longitude, latitude, altitude, speed, accuracy */
    private static Object[] compass() {
        // Drops the satellite arguments so the comparisons only need the fix fields.
        return Arrays.copyOf(last(DATA), 8);
    }

    @Test
    public void gpsFixReachesTheGameAsSourceZero() {
        // The expectations below are for an app that targets SDK 22.
        assertEquals(22, activity.getApplicationInfo().targetSdkVersion);
        ShadowLocationManager lm = locations(true, true);

        Ark.initGPSCompass();
        idle(0);
        lm.simulateLocation(fix(LocationManager.GPS_PROVIDER, 121.5654, 25.033));
        idle(0);

        assertArrayEquals(new Object[] {true}, last("nativeCompassInited"));
        assertArrayEquals(new Object[] {true, false, 0, 121.5654, 25.033, 12.0, 1.5, 5.0}, compass());
        // With GPS on, init starts no settings activity.
        assertNull("GPS is on: no settings screen", shadowOf(activity).getNextStartedActivityForResult());

        Ark.disposeGPSCompass();
        int sent = count(DATA);
        lm.simulateLocation(fix(LocationManager.GPS_PROVIDER, 121.6, 25.1));
        // Ten seconds cover any pending poll, so an unchanged count means the module has stopped.
        idle(10000);
        assertEquals("nothing after dispose", sent, count(DATA));
    }

    @Test
    public void stateFollowsTheProviders() {
        ShadowLocationManager lm = locations(false, false);
        Ark.initGPSCompass();
        idle(0);
        int polls = count(DATA);
        idle(3000);
        // With no provider on, one update per second: three seconds add three calls, each with
        // available false, GPS disabled true and source -1.
        assertEquals("waiting polls every second", polls + 3, count(DATA));
        assertArrayEquals(new Object[] {false, true, -1}, Arrays.copyOf(compass(), 3));

        locations(false, true);
        // One second after network comes on, a network fix arrives and is reported with source 1.
        idle(1000);
        lm.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 10.5, 20.5));
        idle(0);
        assertArrayEquals(new Object[] {false, true, 1, 10.5, 20.5}, Arrays.copyOf(compass(), 5));

        locations(true, true);
        // Five seconds after GPS comes on, a first fix and a GPS fix switch the source to 0 and
        // GPS disabled to false.
        idle(5000);
        lm.simulateGnssStatusFirstFix(900);
        lm.simulateLocation(fix(LocationManager.GPS_PROVIDER, 11.5, 21.5));
        idle(5000);
        assertArrayEquals(new Object[] {true, false, 0, 11.5, 21.5}, Arrays.copyOf(compass(), 5));

        locations(false, true);
        // With GPS off again, the source falls back to network within five seconds.
        idle(5000);
        assertArrayEquals("back to network", new Object[] {false, true, 1}, Arrays.copyOf(compass(), 3));

        locations(false, false);
        idle(5000);
        polls = count(DATA);
        // Once both providers are off, the one-per-second waiting updates start again.
        idle(2000);
        assertEquals("waiting again", polls + 2, count(DATA));
        assertArrayEquals(new Object[] {false, true}, Arrays.copyOf(compass(), 2));

        Ark.disposeGPSCompass();
        polls = count(DATA);
        // Enabled providers and a GPS fix after dispose must produce no call.
        locations(true, true);
        lm.simulateLocation(fix(LocationManager.GPS_PROVIDER, 12.5, 22.5));
        idle(10000);
        assertEquals("nothing after dispose", polls, count(DATA));
    }

    @Test
    public void satellitesReachTheGameAsPrnsAndTriples() {
        ShadowLocationManager lm = locations(true, true);
        Ark.initGPSCompass();
        idle(0);

        // Satellites are given as svid, signal-to-noise, elevation and azimuth; the game receives
        // the PRNs and, per satellite, signal, azimuth and elevation, so svid 7 gives 31, 120, 45.
        lm.simulateGnssStatus(new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 7, 31f, 45f, 120f, true, true, true, false, 0f, false, 0f)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 12, 25f, 20f, 300f, true, true, false, false, 0f, false, 0f)
                .build());
        idle(0);

        Object[] data = last(DATA);
        assertArrayEquals(new int[] {7, 12}, (int[]) data[8]);
        assertArrayEquals(new float[] {31f, 120f, 45f, 25f, 300f, 20f}, (float[]) data[9], 0f);
    }

    @Test
    public void cancelledSettingsRequestWaitsForTheNextPause() {
        locations(false, true);
        Ark.initGPSCompass();
        idle(0);
        // With GPS off at init, the module asks for the location source settings screen with
        // request code 79979.
        IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, asked.intent.getAction());
        assertEquals(79979, asked.requestCode);

        controller.pause();
        // The cancelled result arrives while paused; the resume that follows must not ask again.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        controller.resume();
        idle(0);
        assertNull("not asked again after a cancel", shadowOf(activity).getNextStartedActivityForResult());

        // The next pause and resume asks again with the same request code.
        controller.pause().resume();
        idle(0);
        assertEquals(79979, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }
}
