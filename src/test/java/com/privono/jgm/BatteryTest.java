/*
 * Checks that the battery module reads the sticky battery broadcast when it inits, passes
 * temperature, voltage, level, scale and plug state to nativeUpdateBatteryStatus, and sends
 * nothing after dispose.
 */
package com.privono.jgm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.BatteryManager;

import org.junit.Test;

public class BatteryTest extends ArkTestCase {
    private static Intent battery(int level, int plugged) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 285).putExtra(BatteryManager.EXTRA_VOLTAGE, 3900)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
    }

    @Test
    public void stickyBroadcastReachesTheGameUntilDisposed() {
        // Sent before init: because it is sticky, the broadcast still reaches the module's
        // receiver when that receiver registers.
        activity.sendStickyBroadcast(battery(45, BatteryManager.BATTERY_PLUGGED_USB));
        Ark.initBatterySensor();
        idle(0);
        // temperature in degrees, voltage, level, scale, plugged: the order the code passes them
        assertArrayEquals(new Object[] {28.5, 3900.0, 45, 100, BatteryManager.BATTERY_PLUGGED_USB},
                last("nativeUpdateBatteryStatus"));

        Ark.disposeBatterySensor();
        activity.sendStickyBroadcast(battery(44, 0));
        idle(0);
        // Only the one call from before dispose may remain; the unplugged level 44 must not reach
        // the game.
        assertEquals(1, count("nativeUpdateBatteryStatus"));
    }
}
