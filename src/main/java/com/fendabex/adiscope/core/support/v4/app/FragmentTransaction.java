/*
 * Forwards each call to a single wrapped platform transaction. add, hide and show accept only this
 * package's Fragment subclass, so plain platform fragments cannot be added through the wrapper.
 */
package com.fendabex.adiscope.core.support.v4.app;

/**
 * Wraps a platform fragment transaction; every change returns this transaction for chaining.
 */
public class FragmentTransaction {
    private final android.app.FragmentTransaction transaction;

    /**
     * Package-private. Instances come from FragmentManager.beginTransaction, which opens a new
     * platform transaction for each wrapper.
     */
    FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        transaction.add(containerViewId, fragment);
        return this;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        transaction.add(containerViewId, fragment, tag);
        return this;
    }

    public FragmentTransaction hide(Fragment fragment) {
        transaction.hide(fragment);
        return this;
    }

    public FragmentTransaction show(Fragment fragment) {
        transaction.show(fragment);
        return this;
    }

    public int commit() {
        return transaction.commit();
    }

    /**
     * Unlike commit, this does not throw after the activity state has been saved. The change may
     * then be lost when the activity is restored.
     */
    public int commitAllowingStateLoss() {
        return transaction.commitAllowingStateLoss();
    }
}
