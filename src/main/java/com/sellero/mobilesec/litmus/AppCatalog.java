/*
 * Holds a list of app entries and two maps; PackageScanner reads the list and looks up entry
 * indices through the source-directory map.
 */
package com.sellero.mobilesec.litmus;

import java.util.ArrayList;
import java.util.HashMap;

public final class AppCatalog
{
    ArrayList entries;
    HashMap indexBySourceDir;
    HashMap indexByPackage;
    
    public AppCatalog() {
        this.entries = new ArrayList();
        this.indexBySourceDir = new HashMap();
        this.indexByPackage = new HashMap();
    }
}
