/*
 * Checks Ark's on-demand Wi-Fi queries: isWifiAvailable follows the Wi-Fi network info on the
 * connectivity shadow, and getWifiStrength follows the connection RSSI. Both answer only between
 * initWifiSensor and disposeWifiSensor. The wifi helper sets the connection info and the network
 * state together.
 */
package com.privono.jgm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

public class WifiTest extends ArkTestCase {
    private void wifi(boolean available, int rssi) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(rssi);
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, available, available));
    }

    @Test
    public void availabilityAndStrengthFollowTheConnection() {
        wifi(true, -60);
        // Robolectric gives the level as this fraction of numLevels − 1: 0.5 × 99 = 49.5,
        // truncated to 49.
        ShadowWifiManager.setSignalLevelInPercent(0.5f);
        // False before Ark has an instance and still false after another module's init, with
        // strength 0.
        assertFalse("no instance yet", Ark.isWifiAvailable());
        Ark.initMagneticSensor();
        assertFalse("not inited", Ark.isWifiAvailable());
        assertEquals(0, Ark.getWifiStrength());

        Ark.initWifiSensor();
        assertTrue(Ark.isWifiAvailable());
        assertEquals(WifiManager.calculateSignalLevel(-60, 100), Ark.getWifiStrength());
        assertEquals(49, Ark.getWifiStrength());

        // An unavailable network gives false and strength 0 even though the RSSI is unchanged.
        wifi(false, -60);
        assertFalse(Ark.isWifiAvailable());
        assertEquals("unavailable Wi-Fi has no strength", 0, Ark.getWifiStrength());

        wifi(true, -60);
        // After dispose both queries give false and 0 although Wi-Fi is connected.
        Ark.disposeWifiSensor();
        assertFalse(Ark.isWifiAvailable());
        assertEquals(0, Ark.getWifiStrength());
    }
}
