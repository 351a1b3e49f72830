/*
 * Checks the magnetic compass module, which needs both an accelerometer reading and a magnetometer
 * reading before it sends an azimuth in degrees. Fake sensors are registered on the shadow
 * SensorManager before initMagneticSensor, and each reading is pushed to the listeners and
 * followed by an idle.
 */
package com.privono.jgm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

public class CompassTest extends ArkTestCase {
    private static final String AZIMUTH = "nativeUpdateMagneticAzimuthVal";
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);

    private ShadowSensorManager sensors() {
        return shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
    }

    private void read(Sensor sensor, float... values) {
        sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build());
        idle(0);
    }

    @Test
    public void bothReadingsGiveAnAzimuthInDegrees() {
        // Both sensors are registered before init; the second test shows that without the
        // magnetometer no azimuth is sent.
        sensors().addSensor(accelerometer);
        sensors().addSensor(magnetometer);
        Ark.initMagneticSensor();
        assertArrayEquals(new Object[] {true}, last("nativeMagneticSensorInited"));

        // Gravity along z means the device lies flat; with field x -22 and y 22 the azimuth comes
        // out at 45 degrees.
        read(accelerometer, 0f, 0f, 9.81f);
        assertEquals("one reading is not enough", 0, count(AZIMUTH));
        read(magnetometer, -22f, 22f, -40f);
        assertEquals(45.0, (double) last(AZIMUTH)[0], 1e-4);

        // After pause a full pair is sent again, yet the count stays at one.
        controller.pause();
        read(accelerometer, 0f, 0f, 9.81f);
        read(magnetometer, 22f, 22f, -40f);
        assertEquals("nothing while paused", 1, count(AZIMUTH));
    }

    @Test
    public void withoutMagnetometerInitedAndSilent() {
        sensors().addSensor(accelerometer);
        Ark.initMagneticSensor();
        read(accelerometer, 0f, 0f, 9.81f);

        // Init still reports true without a magnetometer, but the accelerometer alone sends no
        // azimuth.
        assertArrayEquals(new Object[] {true}, last("nativeMagneticSensorInited"));
        assertEquals(0, count(AZIMUTH));
    }
}
