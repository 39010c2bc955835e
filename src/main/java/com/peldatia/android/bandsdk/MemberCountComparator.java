/*
 * Orders cache units by member count, smallest first; used to sort single-band units before
 * merging.
 */
package com.peldatia.android.bandsdk;

import java.util.Comparator;

final class MemberCountComparator implements Comparator {
    MemberCountComparator(BandCacheWorker aManager) {
    }

    public final int compare(Object obj1, Object obj2) {
        BandCacheUnit unit1 = (BandCacheUnit) obj1;
        BandCacheUnit unit2 = (BandCacheUnit) obj2;
        return unit1.memberCount - unit2.memberCount;
    }
}
