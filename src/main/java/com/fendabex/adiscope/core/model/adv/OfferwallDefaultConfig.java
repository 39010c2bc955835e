/*
 * Describes one default offerwall tab entry: its name, display order and whether it is the default
 * tab. It is Serializable, as OfferwallUnitInfo's list of these requires.
 */
package com.fendabex.adiscope.core.model.adv;

import java.io.Serializable;

public class OfferwallDefaultConfig implements Serializable {
    String name;
    int order;
    /**
     * Boxed Boolean, so it is null after the no-argument constructor and unboxing it then throws
     * NullPointerException.
     */
    Boolean defaultTab;

    public OfferwallDefaultConfig() {
    }

    public OfferwallDefaultConfig(String name, int order, boolean defaultTab) {
        this.name = name;
        this.order = order;
        this.defaultTab = defaultTab;
    }

    /**
     * A null name throws NullPointerException here.
     */
    public String getName() {
        return this.name.toUpperCase();
    }

    public int getOrder() {
        return this.order;
    }

    public Boolean getDefaultTab() {
        return this.defaultTab;
    }

    @Override
    public String toString() {
        return "OfferwallDefaultConfig{" +
                "name=" + this.name +
                ",order=" + this.order +
                ",defaultTab=" + this.defaultTab +
                "}";
    }
}
