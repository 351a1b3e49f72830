/*
 * Checks that initGPSCompass runs one local license check, that a refusal reaches
 * nativeLicenseCheckPassed with false, and that retries follow after 1, 2, 3, 4, 5 and 5 seconds
 * until the validator is disposed.
 */
package com.privono.jgm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LicenseTest extends ArkTestCase {
    private static final String PASSED = "nativeLicenseCheckPassed";

    @Test
    public void refusalsReachTheGameAndRetryUntilDisposed() {
        Ark.initGPSCompass();
        idle(0);
        assertEquals(1, count("nativeLocallyLicenseCheck"));
        assertArrayEquals(new Object[] {false, "", ""}, last(PASSED));
        assertEquals(1, count(PASSED));

        for (int delay : new int[] {1, 2, 3, 4, 5, 5}) {
            int sent = count(PASSED);
            // One millisecond short of each delay nothing is sent; the final millisecond sends
            // exactly one retry.
            idle(delay * 1000L - 1);
            assertEquals("not before " + delay + " s", sent, count(PASSED));
            idle(1);
            assertEquals("after " + delay + " s", sent + 1, count(PASSED));
        }
        // Six retries but one toast, shown on the first refusal.
        assertEquals("toast on the first refusal only", 1, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to Verify License"));

        Ark.getInstance().mLicenseValidator.dispose();
        int sent = count(PASSED);
        // Twenty seconds after dispose, no retry has been sent.
        idle(20000);
        assertEquals(sent, count(PASSED));
    }
}
