// Stand-in for the game's native (C++) side: implements every native method of Ark by recording
// the call and its arguments, in order, for the example to print and the tests to read. The local
// licence check always fails, so the network check runs (and is refused).
package com.privono.jgm.shadows;

import com.privono.jgm.Ark;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Implements(Ark.class)
public class ShadowArk {
    /** One call that reached the native side. */
    public static final class Call {
        public final String name;
        public final Object[] args;

        Call(String name, Object... args) {
            this.name = name;
            this.args = args;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(name).append('(');
            for (int i = 0; i < args.length; i++) {
                if (i > 0) sb.append(", ");
                Object a = args[i];
                if (a instanceof int[]) sb.append(Arrays.toString((int[]) a));
                else if (a instanceof float[]) sb.append(Arrays.toString((float[]) a));
                else if (a instanceof String) sb.append('"').append(a).append('"');
                else sb.append(a);
            }
            return sb.append(')').toString();
        }
    }

    private static final List<Call> sCalls = new ArrayList<>();

    /** Every call received so far, oldest first. */
    public static List<Call> calls() {
        return new ArrayList<>(sCalls);
    }

    /** The calls of one native method, oldest first. */
    public static List<Call> calls(String name) {
        List<Call> found = new ArrayList<>();
        for (Call c : sCalls) if (c.name.equals(name)) found.add(c);
        return found;
    }

    /**
     * Forgets the calls, and the Ark instance that a new process would not have. Robolectric keeps
     * static fields from one test to the next, so each test calls this first.
     */
    public static void reset() {
        sCalls.clear();
        ReflectionHelpers.setStaticField(Ark.class, "m_inst", null);
    }

    private static void record(String name, Object... args) {
        sCalls.add(new Call(name, args));
    }

    @Implementation
    protected static void nativeCompassInited(boolean inited) {
        record("nativeCompassInited", inited);
    }

    @Implementation
    protected static void nativeMagneticSensorInited(boolean inited) {
        record("nativeMagneticSensorInited", inited);
    }

    @Implementation
    protected static void nativeBatteryInited(boolean inited) {
        record("nativeBatteryInited", inited);
    }

    @Implementation
    protected static void nativeAntennaSensorInited(boolean inited) {
        record("nativeAntennaSensorInited", inited);
    }

    @Implementation
    protected static void nativeWifiSensorInited(boolean inited) {
        record("nativeWifiSensorInited", inited);
    }

    @Implementation
    protected static void nativeUpdateCompassData(boolean isGpsOpen, boolean isMagnetValidate, int magneticStatus,
                                                  double magneticAzimuthValue, double pitchValue, double rollValue,
                                                  double tiltValue, double magneticFieldStrength,
                                                  int[] gpsData, float[] fdata) {
        record("nativeUpdateCompassData", isGpsOpen, isMagnetValidate, magneticStatus, magneticAzimuthValue,
                pitchValue, rollValue, tiltValue, magneticFieldStrength, gpsData.clone(), fdata.clone());
    }

    @Implementation
    protected static void nativeUpdateMagneticAzimuthVal(double magneticAzimuthValue) {
        record("nativeUpdateMagneticAzimuthVal", magneticAzimuthValue);
    }

    @Implementation
    protected static void nativeUpdateBatteryStatus(double level, double scale, int status, int plugged,
                                                    int temperature) {
        record("nativeUpdateBatteryStatus", level, scale, status, plugged, temperature);
    }

    @Implementation
    protected static void nativeUpdateAntennaLevelVal(boolean available, boolean gsm, int level, int db) {
        record("nativeUpdateAntennaLevelVal", available, gsm, level, db);
    }

    @Implementation
    protected static boolean nativeLocallyLicenseCheck() {
        record("nativeLocallyLicenseCheck");
        return false;
    }

    @Implementation
    protected static void nativeLicenseCheckPassed(boolean isLicensed, String signedData, String signature) {
        record("nativeLicenseCheckPassed", isLicensed, signedData, signature);
    }
}
