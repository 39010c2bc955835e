/*
 * Holds the sponsorship item list, null until setItems is called and returned exactly as stored.
 */
package com.fendabex.adiscope.core.model.adv;

import java.util.List;

public class Sponsorship {
    List<SponsorshipItem> items;

    public List<SponsorshipItem> getItems() {
        return items;
    }

    public void setItems(List<SponsorshipItem> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        return "Sponsorship{" +
                "items=" + items +
                '}';
    }
}
