/*
 * Read-only pair of flags, live and active, which default to false because nothing shown here
 * assigns them.
 */
package com.fendabex.adiscope.model;

public class UnitStatus {

    private boolean live;
    private boolean active;

    public boolean isLive() {
        return live;
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public String toString() {
        return "UnitStatus{" + "live=" + live + ", active=" + active + '}';
    }
}
