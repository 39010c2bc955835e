/*
 * Fills the inherited topItems and items lists with the hosting activity's CPA offers, placing
 * each in topItems when it is flagged as top-placed and in items otherwise. Unlike the CPS list,
 * no ad-type exclusion is checked. Both lists are then sorted by ascending priority.
 */
package com.fendabex.adiscope.core.offerwall.adv.detail;

import com.fendabex.adiscope.core.model.adv.OfferwallItem;
import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class OfferwallListFragment extends OfferwallListFragment2 {

    /**
     * Factory that returns a fresh instance; loadItems pulls everything it needs from the
     * activity.
     */
    public static OfferwallListFragment reload2() {
        return new OfferwallListFragment();
    }

    @Override
    void loadItems() {
        // Clearing first keeps a repeated load from adding duplicates.
        topItems.clear();
        items.clear();
        ArrayList<OfferwallItem> cpaItems = new ArrayList<>(((AdvancedOfferwallActivity) getActivity()).getCpaItems());
        for (OfferwallItem item : cpaItems) {
            if (item.isTopPlace()) {
                topItems.add(item);
            } else {
                items.add(item);
            }
        }
        // 리스트 우선순위 대로 정렬
        Collections.sort(topItems, new Comparator<OfferwallItem>() {
            @Override
            public int compare(OfferwallItem o1, OfferwallItem o2) {
                long v1 = o1.getTopPlacePriority();
                long v2 = o2.getTopPlacePriority();
                // Comparing instead of subtracting avoids int overflow on long priorities, and the
                // stable sort keeps ties in source order.
                return v1 < v2 ? -1 : (v1 == v2 ? 0 : 1);
            }
        });
        Collections.sort(items, new Comparator<OfferwallItem>() {
            @Override
            public int compare(OfferwallItem o1, OfferwallItem o2) {
                // A sponsorship's priority overrides the item's own, so sponsorship priority 2
                // ranks ahead of a plain item with priority 5.
                long v1 = o1.getSponsorshipItem() != null ? o1.getSponsorshipItem().getPriority() : o1.getPriority();
                long v2 = o2.getSponsorshipItem() != null ? o2.getSponsorshipItem().getPriority() : o2.getPriority();
                return v1 < v2 ? -1 : (v1 == v2 ? 0 : 1);
            }
        });
    }
}
