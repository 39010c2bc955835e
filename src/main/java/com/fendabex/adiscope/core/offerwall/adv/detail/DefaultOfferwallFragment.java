/*
 * Builds the two lists shown by the default offerwall. It pulls CPI and CPE items from the hosting
 * AdvancedOfferwallActivity, but only when the unit's default configs include a CPE or CPI entry,
 * then splits them into top-placed and regular items. loadItems is the hook the parent list
 * fragment calls on each reload before refreshing its view, and it fills the inherited topItems
 * and items lists in place. Both lists end sorted by ascending priority, so the adapter shows top
 * items first and each group starts with its lowest priority value.
 */
package com.fendabex.adiscope.core.offerwall.adv.detail;

import com.fendabex.adiscope.core.model.adv.AdType;
import com.fendabex.adiscope.core.model.adv.OfferwallDefaultConfig;
import com.fendabex.adiscope.core.model.adv.OfferwallItem;
import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Default Offerwall 형태의 Fragment Class
 */
public class DefaultOfferwallFragment extends OfferwallListFragment2 {

    public DefaultOfferwallFragment() {
    }

    public static DefaultOfferwallFragment newInstance() {
        return new DefaultOfferwallFragment();
    }

    @Override
    void loadItems() {
        // Clearing first lets a reload rebuild both lists from scratch instead of appending
        // duplicates to the lists the adapter already reads.
        topItems.clear();
        items.clear();

        // 전달 받은 cpi, cpe 아이템
        List<OfferwallItem> ownAdItems = new ArrayList<>();

        // Casts the host activity, so this fragment only works when attached to an
        // AdvancedOfferwallActivity; if no config matches, both lists stay empty.
        List<OfferwallDefaultConfig> configs = ((AdvancedOfferwallActivity)
                getActivity()).getUnitInfo().getOfferwallDefaultConfig();
        // The first config whose name is CPE or CPI adds both the CPI and CPE lists; later such
        // configs add nothing, so no item is added twice.
        for (OfferwallDefaultConfig config : configs) {
            if (AdType.isOfferwallCPE(config.getName()) || AdType.isOfferwallCPI(config.getName())) {
                ownAdItems.addAll(((AdvancedOfferwallActivity) getActivity()).getCpiItems());
                ownAdItems.addAll(((AdvancedOfferwallActivity) getActivity()).getCpeItems());
                break;
            }
        }

        // TopPlace Ad와 일반 목록 Ad로 리스트 분리
        for (OfferwallItem item : ownAdItems) {
            if (item.isTopPlace()) {
                topItems.add(item);
            } else {
                items.add(item);
            }
        }

        // Sorts ascending by top-place priority, so priorities 3, 1, 2 come out as 1, 2, 3.
        // Collections.sort is stable, so ties keep their order from ownAdItems, where CPI items
        // precede CPE items.
        Collections.sort(topItems, new Comparator() {
            @Override
            public int compare(Object additem1, Object additem2) {
                OfferwallItem o1 = (OfferwallItem) additem1;
                OfferwallItem o2 = (OfferwallItem) additem2;
                if (o1.getTopPlacePriority() < o2.getTopPlacePriority()) {
                    return -1;
                } else if (o1.getTopPlacePriority() == o2.getTopPlacePriority()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });

        Collections.sort(items, new Comparator() {
            @Override
            public int compare(Object additem1, Object additem2) {
                long o1;
                long o2;
                OfferwallItem item1 = (OfferwallItem) additem1;
                OfferwallItem item2 = (OfferwallItem) additem2;
                // A sponsored item is ranked by its sponsorship priority rather than its own, so
                // sponsored and plain items share one ascending order; for example, a sponsorship
                // priority of 2 sorts before a plain item with priority 5.
                if (item1.getSponsorshipItem() != null) {
                    o1 = item1.getSponsorshipItem().getPriority();
                } else {
                    o1 = item1.getPriority();
                }

                if (item2.getSponsorshipItem() != null) {
                    o2 = item2.getSponsorshipItem().getPriority();
                } else {
                    o2 = item2.getPriority();
                }

                if (o1 < o2) {
                    return -1;
                } else if (o1 == o2) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
    }
}
