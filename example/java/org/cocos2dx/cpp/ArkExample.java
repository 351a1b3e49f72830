/*
 * Runs one scripted session of the game's Java side under Robolectric and prints what the native
 * side received. main hands the class to JUnit, whose test builds the activity and registers the
 * fake accelerometer and magnetometer and sets the location providers before any Ark init call. It
 * then feeds location, GNSS, sensor, battery, telephony and Wi-Fi readings. Idling the main looper
 * after each batch lets the queued callbacks run before the recorded ShadowArk calls are printed.
 * The readings match those in the unit tests, so the printed values can be checked against their
 * expectations.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.privono.jgm.Ark;
import com.privono.jgm.shadows.ShadowArk;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

/**
 * Plays the game's part once under Robolectric: starts the activity, calls Ark as the game's
 * native side would, lets the device report, and prints each native call that came back.
 */
@RunWith(RobolectricTestRunner.class)
public class ArkExample {
    /**
     * Runs the single test through JUnitCore, prints every failure's stack trace to stderr, and
     * exits with 0 only when the run succeeded, so a calling script can check the status.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(ArkExample.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Altitude 12, accuracy 5 and speed 1.5 are fixed and the time is the current wall clock, so
     * only the provider and coordinates differ between fixes.
     */
    private static Location location(String provider, double longitude, double latitude) {
        Location loc = new Location(provider);
        loc.setLongitude(longitude);
        loc.setLatitude(latitude);
        loc.setAltitude(12);
        loc.setAccuracy(5);
        loc.setSpeed(1.5f);
        loc.setTime(System.currentTimeMillis());
        return loc;
    }

    @Test
    public void playTheGame() {
        // setup() takes the activity through create, start and resume, so Ark has a resumed
        // activity before any init call.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ShadowLocationManager gps = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // Both sensors are registered before initMagneticSensor; CompassTest shows that without a
        // magnetometer the compass inits but never sends an azimuth.
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);
        // GPS starts off and network on; GpsTest shows that with GPS off the init also asks for
        // the location settings screen.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        Ark.initGPSCompass();
        Ark.initMagneticSensor();
        Ark.initBatterySensor();
        Ark.initAntennaSensor();
        Ark.initWifiSensor();
        // A zero-length idle runs the tasks the init calls posted, without moving the clock.
        idle(Duration.ZERO);

        gps.simulateLocation(location(LocationManager.NETWORK_PROVIDER, 121.56, 25.03));
        // After the network fix GPS is switched on and five seconds pass before the GNSS events,
        // the same wait GpsTest uses before its first GPS fix.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        idle(Duration.ofSeconds(5));
        gps.simulateGnssStatusStarted();
        gps.simulateGnssStatusFirstFix(1200);
        gps.simulateLocation(location(LocationManager.GPS_PROVIDER, 121.5654, 25.0330));
        // Each satellite is given as svid, signal-to-noise, elevation and azimuth; the game gets
        // PRNs 7 and 12 and, per satellite, signal, azimuth and elevation.
        gps.simulateGnssStatus(new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 7, 31f, 45f, 120f, true, true, true, false, 0f, false, 0f)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 12, 25f, 20f, 300f, true, true, false, false, 0f, false, 0f)
                .build());
        idle(Duration.ZERO);

        // Accelerometer first, then magnetometer: one reading alone gives no azimuth, and this
        // flat-lying pair gives 45 degrees in CompassTest.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0f, 0f, 9.81f}).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[] {-22f, 22f, -40f}).build());

        // Being sticky, the broadcast stays available to receivers that register later;
        // temperature 285 reaches the game as 28.5 degrees.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 285).putExtra(BatteryManager.EXTRA_VOLTAGE, 3900)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));

        TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
        // -73 dBm on UMTS is ASU 20, since dBm = 2 × ASU − 113, which AntennaTest expects as level
        // 7.
        shadowOf(phone).setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(-73, 0, 0),
                new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr()));

        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setRssi(-60);
        // The Wi-Fi connection with RSSI -60 is set on the shadows; the two Wi-Fi queries below
        // read it when they are called.
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        idle(Duration.ZERO);

        // Prints every native call in the order ShadowArk recorded it; the Wi-Fi queries return
        // their answers directly instead of through a recorded call.
        for (ShadowArk.Call call : ShadowArk.calls()) System.out.println(call);
        System.out.println("isWifiAvailable() = " + Ark.isWifiAvailable());
        System.out.println("getWifiStrength() = " + Ark.getWifiStrength());
        Ark.movetasktoback();
        System.out.println("movetasktoback(): task moved to back = " + shadowOf(activity).isTaskMovedToBack());
    }

    /**
     * Advances the main looper's clock by the duration and runs each task due by then;
     * Duration.ZERO runs only what is already due.
     */
    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
