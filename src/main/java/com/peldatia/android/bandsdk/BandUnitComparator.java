/*
 * Orders cache units so those holding more bands come first, and among units with the same band
 * count, fewer members come first.
 */
package com.peldatia.android.bandsdk;

import java.util.Comparator;

final class BandUnitComparator implements Comparator {
    BandUnitComparator(BandCacheWorker manager) {
    }

    public final int compare(Object obj1, Object obj2) {
        BandCacheUnit unit1 = (BandCacheUnit) obj1;
        BandCacheUnit unit2 = (BandCacheUnit) obj2;
        if (unit1.bandKeys.size() != unit2.bandKeys.size()) {
            return -(unit1.bandKeys.size() - unit2.bandKeys.size());
        }
        return unit1.memberCount - unit2.memberCount;
    }
}
