/*
 * Checks VersionChecker.checkVersion against per-adapter minimum versions: an adapter at or above
 * its minimum returns true, one below throws an exception whose message contains the version.
 */
package com.fendabex.adiscope.core;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class VersionCheckerTest {
    @Test
    public void adaptersBelowTheirMinimumAreRefusedAndTheRightmostPartCounts() throws Exception {
        assertTrue(VersionChecker.checkVersion("19.4.0.2", "admob"));
        assertTrue(VersionChecker.checkVersion("12.7.1.1", "tapjoy"));
        // a part past 9 or a shorter version is compared part by part
        assertTrue(VersionChecker.checkVersion("10.0.0", "applovin"));
        for (String[] old : new String[][] {{"19.4.0.1", "admob"}, {"12.7.1", "tapjoy"}, {"6.1.0.1", "fan"}}) {
            try {
                VersionChecker.checkVersion(old[0], old[1]);
                fail(old[1] + " " + old[0] + " passed");
            } catch (Exception expected) {
                assertTrue(expected.getMessage(), expected.getMessage().contains(old[0]));
            }
        }
    }
}
