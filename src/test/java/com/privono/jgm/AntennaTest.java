/*
 * Checks how the antenna module turns telephony readings into nativeUpdateAntennaLevelVal, whose
 * arguments are available, is-GSM, level and dB. Each reading is set on the shadow
 * TelephonyManager together with a network type, the looper is idled, and the latest recorded call
 * is compared. Tests cover GSM-family types by ASU, CDMA and EVDO thresholds, a type in neither
 * group, silence after dispose and while paused, and a resume called from another thread.
 */
package com.privono.jgm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowTelephonyManager;

public class AntennaTest extends ArkTestCase {
    private static final String LEVEL = "nativeUpdateAntennaLevelVal";
    /**
     * The value an unknown GSM RSSI is given; the level call passes it on unchanged as the dB.
     */
    private static final int UNKNOWN_RSSI = Integer.MAX_VALUE;

    /** Reports a reading on the given network type; returns available, gsm, level, dB as sent. */
    private Object[] report(int networkType, SignalStrength reading) {
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setNetworkType(networkType);
        phone.setSignalStrength(reading);
        idle(0);
        return last(LEVEL);
    }

    private static SignalStrength gsm(int asu) {
        // ASU 99 is the GSM unknown value and becomes the unknown RSSI; any other ASU gives dBm =
        // 2 × ASU − 113, so ASU 20 gives -73.
        return new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(asu == 99 ? UNKNOWN_RSSI : asu * 2 - 113, 0, 0),
                new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr());
    }

    private static SignalStrength cdma(int cdmaDbm, int cdmaEcio, int evdoDbm, int evdoSnr) {
        // The CDMA arguments are CDMA dBm, CDMA Ec/Io, EVDO dBm, EVDO Ec/Io held at -100, and EVDO
        // SNR; the GSM part stays empty.
        return new SignalStrength(new CellSignalStrengthCdma(cdmaDbm, cdmaEcio, evdoDbm, -100, evdoSnr), new CellSignalStrengthGsm(),
                new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr());
    }

    @Test
    public void readingsReachTheGameUntilDisposed() {
        Ark.initAntennaSensor();
        idle(0);
        // ASU 20 on UMTS gives level 7 and -73; the CDMA reading then reports the weaker dB, -80
        // of -80 and -70, with level 2 and is-GSM false.
        assertArrayEquals(new Object[] {true, true, 7, -73}, report(TelephonyManager.NETWORK_TYPE_UMTS, gsm(20)));
        assertArrayEquals(new Object[] {true, false, 2, -80},
                report(TelephonyManager.NETWORK_TYPE_CDMA, cdma(-80, -120, -70, 2)));

        Ark.disposeAntennaSensor();
        int sent = count(LEVEL);
        // A reading after dispose must leave the count unchanged.
        report(TelephonyManager.NETWORK_TYPE_UMTS, gsm(9));
        assertEquals(sent, count(LEVEL));
    }

    @Test
    public void resumeOffTheUiThreadAfterDisposeListensAgain() throws InterruptedException {
        Ark.initAntennaSensor();
        idle(0);
        Ark.disposeAntennaSensor();
        // onResume is called off the main thread; the idle afterwards runs what it posted, after
        // which the listener must be back.
        Thread game = new Thread(Ark::onResume);
        game.start();
        game.join();
        idle(0);
        assertArrayEquals(new Object[] {true, true, 7, -73}, report(TelephonyManager.NETWORK_TYPE_UMTS, gsm(20)));
    }

    @Test
    public void asuGivesLevelAndDbForEveryGsmType() {
        Ark.initAntennaSensor();
        idle(0);
        // Each pair is an ASU and the level it must give, while the dB stays 2 × ASU − 113; for
        // example ASU 8 gives level 4 and -97.
        int[][] asuToLevel = {{2, 1}, {3, 2}, {5, 3}, {8, 4}, {10, 5}, {12, 6}, {16, 7}};
        for (int type : new int[] {TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_EDGE}) {
            for (int[] pair : asuToLevel) {
                assertArrayEquals("type " + type + " asu " + pair[0], new Object[] {true, true, pair[1], pair[0] * 2 - 113},
                        report(type, gsm(pair[0])));
            }
            // Unknown ASU 99 gives level 1 and Integer.MAX_VALUE as the dB.
            assertArrayEquals("unknown", new Object[] {true, true, 1, Integer.MAX_VALUE}, report(type, gsm(99)));
        }
    }

    @Test
    public void cdmaTakesTheWeakerLevelAndDb() {
        Ark.initAntennaSensor();
        idle(0);
        int evdo = TelephonyManager.NETWORK_TYPE_EVDO_A;
        // each threshold at its boundary; the dB is the weaker of the two readings
        assertArrayEquals(new Object[] {true, false, 6, -75}, report(evdo, cdma(-75, -90, -65, 7)));
        assertArrayEquals(new Object[] {true, false, 4, -85}, report(evdo, cdma(-85, -110, -75, 5)));
        assertArrayEquals(new Object[] {true, false, 3, -95}, report(evdo, cdma(-95, -130, -90, 3)));
        // CDMA -100 and EVDO -105 give level 2 and report the weaker EVDO value, -105.
        assertArrayEquals(new Object[] {true, false, 2, -105}, report(evdo, cdma(-100, -150, -105, 1)));
        assertArrayEquals(new Object[] {true, false, 1, -106}, report(evdo, cdma(-101, -151, -106, 0)));
        // IDEN falls in neither the GSM nor the CDMA group, so the call carries level 1 and dB 0
        // whatever the readings are.
        assertArrayEquals("not in a group", new Object[] {true, false, 1, 0},
                report(TelephonyManager.NETWORK_TYPE_IDEN, cdma(-60, -60, -60, 8)));
    }

    @Test
    public void nothingWhilePaused() {
        Ark.initAntennaSensor();
        idle(0);
        controller.pause();
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(gsm(20));
        idle(0);
        // A count of zero also shows that init sent no level before any strength was set.
        assertEquals(0, count(LEVEL));
    }
}
