/*
 * A rule loaded from config: a package name, its expected APK hash, and names that must all appear
 * among scanned executables.
 */
package com.sellero.mobilesec.litmus;

import java.util.ArrayList;
import java.util.List;

public final class PackageRule
{
    public String packageName;
    public List requiredNames;
    public String apkHash;
    
    PackageRule() {
        this.requiredNames = new ArrayList();
    }
}
