package com.brareno.push.api.model;

import com.brareno.network.api.model.YN;

/**
 * Server answer to a push token registration: whether the token was stored, and the member's
 * current push-allow setting (JSON keys "register" and "c2dm_notification_yn").
 */
public class RegisterTokenResult {
    /**
     * Gson fills these from the "register" and "c2dm_notification_yn" keys.
     */
    private boolean register;
    private YN c2dmNotificationYn;

    public boolean isRegister() {
        return register;
    }

    /**
     * A missing value counts as allowed, like PPPushRemoteImpl.isPushAllow.
     */
    public boolean isC2dmNotificationYn() {
        // Both Y and a missing value give true; only an explicit N means not allowed.
        return c2dmNotificationYn != YN.N;
    }

    @Override
    public String toString() {
        return "RegisterTokenResult{" +
                "register=" + register +
                ", c2dmNotificationYn=" + c2dmNotificationYn +
                '}';
    }
}
