package com.brareno.member.api.model;

/**
 * One row of the area list: a district or, one level down, a county of that district.
 */
public class AreaItem {
    private long srl;
    private String name;

    public long getSrl() {
        return srl;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "AreaItem [srl=" + srl + ", name=" + name + "]";
    }
}
