/*
 * Checks that Ark's lifecycle forwarding stops and restarts the modules. Pause silences compass
 * data, azimuth and battery updates; resume brings them back; stop clears fields in the antenna
 * and battery modules. report pushes a location fix, a sensor pair and a battery broadcast, then
 * returns how many new calls each delivery received. Private fields are read by reflection to see
 * what stop clears.
 */
package com.privono.jgm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

public class LifecycleTest extends ArkTestCase {
    /**
     * Native methods counted by report, in the same order as its returned array.
     */
    private static final String[] DELIVERIES = {
        "nativeUpdateCompassData", "nativeUpdateMagneticAzimuthVal", "nativeUpdateBatteryStatus"};

    private ShadowLocationManager gps;
    private ShadowSensorManager sensors;
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);

    /**
     * Both providers and both sensors are set before the inits so every module can report; the
     * idle runs what the inits posted.
     */
    private void startModules() {
        gps = locations(true, true);
        sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);
        Ark.initGPSCompass();
        Ark.initMagneticSensor();
        Ark.initBatterySensor();
        Ark.initAntennaSensor();
        idle(0);
    }

    /** Lets the device report once, and counts each kind of delivery that reached the game. */
    private int[] report(int step) {
        int[] before = new int[DELIVERIES.length];
        for (int i = 0; i < before.length; i++) before[i] = count(DELIVERIES[i]);
        // step changes the fix and the field x, so each round carries new values.
        gps.simulateLocation(fix(LocationManager.GPS_PROVIDER, step, step));
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0f, 0f, 9.81f}).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[] {step, 22f, -40f}).build());
        // A plain, non-sticky broadcast, so the battery module only gets it while its receiver is
        // registered.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, step));
        idle(0);
        int[] sent = new int[DELIVERIES.length];
        for (int i = 0; i < sent.length; i++) sent[i] = count(DELIVERIES[i]) - before[i];
        return sent;
    }

    @Test
    public void pauseStopsAndResumeRestartsEveryModule() {
        startModules();
        controller.pause();
        int[] paused = report(1);
        controller.resume();
        int[] resumed = report(2);

        // Every delivery must be zero while paused and above zero after resume.
        for (int i = 0; i < DELIVERIES.length; i++) {
            assertEquals(DELIVERIES[i] + " while paused", 0, paused[i]);
            assertTrue(DELIVERIES[i] + " after resume", resumed[i] > 0);
        }
    }

    @Test
    public void resumeWithGpsDisposedRestartsCompassAndAntenna() {
        startModules();
        // GPS is disposed before pause; resume must still restart the magnetic sensor and the
        // antenna.
        Ark.disposeGPSCompass();
        controller.pause();
        controller.resume();
        int levels = count("nativeUpdateAntennaLevelVal");
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
        // An empty SignalStrength on UMTS is enough for the antenna to send a level after resume.
        phone.setSignalStrength(new SignalStrength());

        assertTrue("azimuth after resume", report(2)[1] > 0);
        assertTrue("antenna level after resume", count("nativeUpdateAntennaLevelVal") > levels);
    }

    @Test
    public void stopDisposesBatteryAndAntenna() {
        startModules();
        controller.pause();
        // pTel is still set after pause and null after stop, and the battery module's mActivity is
        // null after stop.
        assertNotNull(ReflectionHelpers.getField(Ark.getInstance().mAntennaStatus, "pTel"));
        controller.stop();
        assertNull(ReflectionHelpers.getField(Ark.getInstance().mAntennaStatus, "pTel"));
        assertNull(ReflectionHelpers.getField(Ark.getInstance().mBatteryStatus, "mActivity"));
    }

    @Test
    public void movetasktobackMovesTheTaskToTheBack() {
        Ark.initWifiSensor();
        // After Wi-Fi init, movetasktoback must set the shadow activity's task-moved-to-back flag.
        Ark.movetasktoback();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }
}
