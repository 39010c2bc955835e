package com.fendabex.adiscope.core.support.v4.app;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the platform fragment manager and only hands out {@link Fragment}s.
 */
public class FragmentManager {
    private final android.app.FragmentManager manager;

    /**
     * The constructor is package-private, so instances are built only within this package.
     */
    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }

    public Fragment findFragmentByTag(String tag) {
        android.app.Fragment fragment = manager.findFragmentByTag(tag);
        // A platform fragment of another class is reported as null, the same as an unknown tag.
        return fragment instanceof Fragment ? (Fragment) fragment : null;
    }

    /**
     * Added fragments only; dialog fragments shown on the same manager are left out.
     */
    public List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<>();
        // The platform getFragments needs API 26. The returned list is new, so changing it leaves
        // the manager untouched.
        for (android.app.Fragment fragment : manager.getFragments()) {
            if (fragment instanceof Fragment) {
                fragments.add((Fragment) fragment);
            }
        }
        return fragments;
    }
}
