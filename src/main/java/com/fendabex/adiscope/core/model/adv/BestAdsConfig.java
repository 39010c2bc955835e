/*
 * Names a best-ads entry with its display order and exposure count; it is Serializable, which
 * OfferwallUnitInfo needs because it holds a list of these.
 */
package com.fendabex.adiscope.core.model.adv;

import java.io.Serializable;

public class BestAdsConfig implements Serializable {
    String name;
    int order;
    int exposureCount;

    public BestAdsConfig() {
    }

    public BestAdsConfig(String name, int order) {
        this.name = name;
        this.order = order;
        // The two-argument constructor fixes exposureCount at 10; the no-argument one leaves it at
        // 0.
        this.exposureCount = 10;
    }

    public String getName() {
        // Returns the name upper-cased, so "best" reads as "BEST"; a null name throws
        // NullPointerException, while toString prints the raw name.
        return this.name.toUpperCase();
    }

    public int getOrder() {
        return this.order;
    }

    public int getExposureCount() {
        return exposureCount;
    }

    @Override
    public String toString() {
        return "BestAdsConfig{" +
                "name=" + this.name +
                ",order=" + this.order +
                ",exposureCount=" + this.exposureCount +
                "}";
    }
}
