/*
 * Abstract result callback with success and error hooks, carrying a key that
 * NativeUtil.getCallback(id, key) must match before it hands the callback out.
 */
package com.tortara.games.NwAndroidPlugin;

public abstract class NwCallback {
    private String cbKey;

    public abstract void onError(String str);

    public abstract void onSuccess(String str);

    public String getCbKey() {
        return this.cbKey;
    }

    public void setCbKey(String cbKey) {
        this.cbKey = cbKey;
    }
}
