package com.brareno;

import android.app.Activity;
import android.text.TextUtils;

import com.brareno.analytics.PPTracking;
import com.brareno.auth.PPAuth;
import com.brareno.badge.PPBadge;
import com.brareno.banner.PPBanner;
import com.brareno.base.PPBase;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPInitException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.customercenter.PPCustomerCenter;
import com.brareno.device.PPDevice;
import com.brareno.eula.PPEula;
import com.brareno.external.PPExternal;
import com.brareno.member.PPMember;
import com.brareno.network.PPNetwork;
import com.brareno.network.model.PPApiServer;
import com.brareno.purchase.PPPurchase;
import com.brareno.purchase.PPPurchaseConfig;
import com.brareno.purchase.api.model.IAPResult;
import com.brareno.push.PPPush;
import com.brareno.push.PPPushLocal;
import com.brareno.push.PPPushRemote;
import com.brareno.push.internal.PPPushImpl;

import java.util.List;

/**
 * Entry point of the SDK: start-up, config, event listeners and one accessor per component.
 */
public class PPSdk {
    private static PPLogger logger = PPLoggerFactory.getLogger(PPSdk.class);

    /**
     * volatile because listeners are set from the app's thread and read wherever a login or retry
     * finishes; only the reference is swapped, so no lock is needed.
     */
    private static volatile PPCallback<Void> onNewbieListener;
    private static volatile PPCallback<List<IAPResult>> onRetryPurchaseListener;

    /**
     * Sets up the base component (data cache, image loader, lifecycle tracking). Call it before
     * any other component; calling it again is harmless.
     */
    public static void initialize(Activity activity) {
        logger.i("initialize");
        // Throws rather than returning, since every other component depends on this set-up.
        if (activity == null) {
            throw new PPInitException("PPSdk.initialize needs an Activity");
        }
        PPBase.Factory.getInstance().initialize(activity);
    }

    /**
     * Applies the config: the API server and its optional base URL (a config naming neither
     * keeps the current server; a URL alone replaces the current server's URL), and the ONE
     * store app id.
     */
    public static void setConfig(PPConfig config) {
        logger.i("setConfig");
        if (config == null) {
            return;
        }
        // Example: a config with only a URL keeps the current server and gives it that URL; with
        // neither, the network settings stay untouched.
        if (config.getApiServer() != null || !TextUtils.isEmpty(config.getApiServerUrl())) {
            PPApiServer server = config.getApiServer() != null ? config.getApiServer() : PPNetwork.getApiServer();
            PPNetwork.setApiServer(server, config.getApiServerUrl());
        }
        // Called on every setConfig, so the id passed is whatever the config holds, null included.
        PPPurchaseConfig.setOnestoreAppId(config.getOnestoreAppId());
    }

    /**
     * Called with the push information JSON whenever a push (remote or local) arrives.
     */
    public static void setOnPushReceivedListener(PPCallback<String> listener) {
        ((PPPushImpl) PPPush.Factory.getInstance()).setOnReceivedListener(listener);
    }

    /**
     * Called when a push notification is clicked; the click information is read with
     * Push().getPushClickInfo().
     */
    public static void setOnPushClickedListener(PPCallback<Void> listener) {
        ((PPPushImpl) PPPush.Factory.getInstance()).setOnClickedListener(listener);
    }

    /**
     * Called after a login that created a new member (LoginResult.isNewbie()).
     */
    public static void setOnNewbieListener(PPCallback<Void> listener) {
        // Null removes the listener.
        onNewbieListener = listener;
    }

    public static PPCallback<Void> getOnNewbieListener() {
        return onNewbieListener;
    }

    /**
     * Called with the results of unfinished purchases that the SDK retried on its own (the same
     * results Purchase().retryUnfinishedPurchase gives).
     */
    public static void setOnRetryPurchaseListener(PPCallback<List<IAPResult>> listener) {
        onRetryPurchaseListener = listener;
    }

    public static PPCallback<List<IAPResult>> getOnRetryPurchaseListener() {
        return onRetryPurchaseListener;
    }

    /**
     * Each accessor returns the component's shared instance from its Factory.
     */
    public static PPMember Member() {
        return PPMember.Factory.getInstance();
    }

    public static PPAuth Auth() {
        return PPAuth.Factory.getInstance();
    }

    public static PPEula Eula() {
        return PPEula.Factory.getInstance();
    }

    public static PPBanner Banner() {
        return PPBanner.Factory.getInstance();
    }

    public static PPCustomerCenter CustomerCenter() {
        return PPCustomerCenter.Factory.getInstance();
    }

    public static PPDevice Device() {
        return PPDevice.Factory.getInstance();
    }

    public static PPExternal External() {
        return PPExternal.Factory.getInstance();
    }

    public static PPTracking Tracking() {
        return PPTracking.Factory.getInstance();
    }

    public static PPPurchase Purchase() {
        return PPPurchase.Factory.getInstance();
    }

    public static PPPush Push() {
        return PPPush.Factory.getInstance();
    }

    public static PPPushLocal PushLocal() {
        return PPPushLocal.Factory.getInstance();
    }

    public static PPPushRemote PushRemote() {
        return PPPushRemote.Factory.getInstance();
    }

    public static PPBadge Badge() {
        return PPBadge.Factory.getInstance();
    }
}
