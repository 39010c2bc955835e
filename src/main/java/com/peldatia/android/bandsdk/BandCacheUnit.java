/*
 * Holds one batch of band keys sent in a single member-list request, with the summed member count
 * of those bands.
 */
package com.peldatia.android.bandsdk;

import java.util.ArrayList;
import java.util.List;

final class BandCacheUnit {
    List<String> bandKeys;
    int memberCount;
    /**
     * Set only for a single band of more than 200 members; merged units keep false.
     */
    boolean full;

    BandCacheUnit(BandCacheWorker manager) {
        this.memberCount = 0;
        this.full = false;
        this.bandKeys = new ArrayList<String>();
    }

    public final String toString() {
        return "BandCacheUnit [bandKeyList=" + this.bandKeys + ", memberCount=" + this.memberCount + ", isFull=" + this.full + "]";
    }
}
