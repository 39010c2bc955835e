package com.sellero.mobilesec.litmus;

import java.util.ArrayList;
import java.util.List;

// The blocked package names are not in this source, so the list LitmusBand builds stays empty.
public final class PackageLists
{
    private final List<String> blocked = new ArrayList<String>();

    /**
     * This returns the live list, not a copy. A caller that adds to it changes it for every
     * reader.
     */
    public final List<String> getBlocked() {
        return this.blocked;
    }
}
