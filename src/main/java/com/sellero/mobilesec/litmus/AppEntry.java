/*
 * Plain holder for four strings (name, key, value and hash), each set and read through a paired
 * accessor; in the shown code PackageScanner reads only the name of an entry it finds through
 * AppCatalog.
 */
package com.sellero.mobilesec.litmus;

public final class AppEntry
{
    private String hash;
    private String key;
    private String value;
    private String name;
    
    public final String getName() {
        return this.name;
    }
    
    public final void setName(final String name) {
        this.name = name;
    }
    
    public final String getKey() {
        return this.key;
    }
    
    public final void setKey(final String key) {
        this.key = key;
    }
    
    public final String getValue() {
        return this.value;
    }
    
    public final void setValue(final String value) {
        this.value = value;
    }
    
    public final String getHash() {
        return this.hash;
    }
    
    public final void setHash(final String hash) {
        this.hash = hash;
    }
}
