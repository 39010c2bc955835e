/*
 * A mutable record of an int kind, an attribute map and an entry list; the constructor allocates
 * both collections, so they start empty rather than null.
 */
package com.sellero.mobilesec.litmus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ScanRecord
{
    public int kind;
    public Map attributes;
    public List entries;
    
    ScanRecord() {
        this.attributes = new HashMap();
        this.entries = new ArrayList();
    }
}
