/*
 * Runs one offerwall show request at a time: show fetches the unit's settings from the server,
 * checks the advertising ID state, makes sure the required permissions are held, then starts
 * AdvancedOfferwallActivity and tells the listener. The showing flag, the host activity, the
 * exclusion list and the fetched unit info are shared across these asynchronous steps. The steps
 * hand off through a network callback, Handler messages, dialog listeners and a broadcast from
 * PermissionMgmtActivity. Failures are reported through fireOfferwallAdFailedToShow, and the
 * closed event comes from application lifecycle callbacks when the offerwall activity is
 * destroyed; both run on the UI thread and clear showing so a later show can start.
 */
package com.fendabex.adiscope.core.offerwall;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.AdiscopeSdk;
import com.fendabex.adiscope.core.analytics.AnalyticsReporter;
import com.fendabex.adiscope.core.device.AdiscopeLogger;
import com.fendabex.adiscope.core.device.AdvertisingIdUtil;
import com.fendabex.adiscope.core.device.PermissionChecker;
import com.fendabex.adiscope.core.model.adv.OfferwallUnitInfo;
import com.fendabex.adiscope.core.network.NetworkClient;
import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.adiscope.core.offerwall.adv.dialog.BaseDialogFragment;
import com.fendabex.adiscope.core.offerwall.adv.dialog.PersonalizationDialogFragment;
import com.fendabex.adiscope.core.offerwall.adv.dialog.RequiredAdidDialogFragment;
import com.fendabex.adiscope.core.offerwall.adv.widget.DebouncedClickListener;
import com.fendabex.adiscope.core.offerwall.adv.widget.ThemeResources;
import com.fendabex.adiscope.offerwall.OfferwallAd;
import com.fendabex.adiscope.offerwall.OfferwallAdListener;
import com.fendabex.adiscope.util.Utils;
import com.fendabex.adiscope.util.nrest.Callback;
import com.fendabex.adiscope.util.nrest.Executor;
import com.fendabex.adiscope.util.nrest.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class OfferwallController implements OfferwallAd {
    /**
     * True from a successful beginShow until a failure, close or dialog dismissal clears it; while
     * true, further show calls return false. Written under the object lock in beginShow and on the
     * UI thread in the fire methods and dialog listeners.
     */
    private boolean showing = false;
    /**
     * Host activity from the latest show call. It stays null until the first show, so the fire
     * methods drop any event sent before then.
     */
    private Activity activity;
    private OfferwallAdListener listener;
    /**
     * Set by fetchUnitInfo on a successful response, before checkAdvertisingId runs, and passed to
     * the offerwall activity by openOfferwall.
     */
    private OfferwallUnitInfo unitInfo;

    private ArrayList<String> excludeAdTypes = new ArrayList<>();
    private String[] permissions = {};

    /**
     * A single receiver instance: it is registered just before the permission activity starts and
     * unregistered when its broadcast arrives.
     */
    private PermissionResultReceiver receiver = new PermissionResultReceiver();

    /**
     * Receives the broadcast PermissionMgmtActivity sends once its permission step finishes; the
     * action is this controller's class name, which registerReceiver filters on.
     */
    public class PermissionResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregisters first so each registration handles exactly one result; the next
            // permission launch registers it again.
            unregisterReceiver();

            if(activity == null ) {
                return;
            }

            String unitId = intent.getStringExtra("BUNDLE_UNIT_ID");
            // openOfferwall checks permissions again, so a denied request ends in a NO_FILL
            // failure rather than opening the offerwall.
            openOfferwall(unitId);
        }
    }

    /**
     * Registered on the application, so it sees every activity, including the offerwall activity
     * started by openOfferwall.
     */
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

        @Override
        public void onActivityStarted(Activity activity) { }

        @Override
        public void onActivityResumed(Activity activity) { }

        @Override
        public void onActivityPaused(Activity activity) { }

        @Override
        public void onActivityStopped(Activity activity) { }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Exact class comparison: only AdvancedOfferwallActivity itself matches, not a
            // subclass.
            if(activity.getClass() != AdvancedOfferwallActivity.class) {
                return;
            }

            Intent intent = activity.getIntent();
            if(intent == null || intent.getExtras() == null) {
                return;
            }

            String unitId = intent.getStringExtra("BUNDLE_UNIT_ID");
            if(TextUtils.isEmpty(unitId)) {
                return;
            }

            // The unit id is the extra openOfferwall put on the launch intent, so the closed event
            // names the unit that was opened.
            fireOfferwallAdClosed(unitId);
        }
    };

    /**
     * The activity is used only to reach the application for the lifecycle callbacks; it is not
     * stored, so the activity field stays null until show.
     */
    public OfferwallController(Activity activity) {
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * Synchronized so two concurrent show calls cannot both see showing as false; the second
     * returns false. showing is set before unitId is checked, so an empty id is reported through
     * fireOfferwallAdFailedToShow, which clears it again. Example: show(a, "", null) empties the
     * exclusion list, fires INVALID_REQUEST and returns false.
     */
    private synchronized boolean beginShow(Activity activity, String unitId, String[] excludeAdTypes) {
        if(showing) {
            return false;
        }

        this.activity = activity;

        showing = true;

        this.excludeAdTypes.clear();
        // A null excludeAdTypes leaves the list empty.
        if(excludeAdTypes != null) {
            Collections.addAll(this.excludeAdTypes, excludeAdTypes);
        }

        if(TextUtils.isEmpty(unitId)) {
            // Runs after activity is assigned, so the failure callback has an activity whose UI
            // thread it can post to.
            fireOfferwallAdFailedToShow(unitId, AdiscopeError.INVALID_REQUEST);
            return false;
        }

        // Returns before the request completes; the rest of the flow continues in the network
        // callback.
        fetchUnitInfo(unitId);

        return true;
    }

    @Override
    public boolean show(Activity activity, String unitId, String[] excludeAdTypes) {
        AdiscopeLogger.info("input.offerwall.show : " + unitId);
        return beginShow(activity, unitId,excludeAdTypes);
    }

    @Override
    public void setOfferwallAdListener(OfferwallAdListener listener) {
        AdiscopeLogger.info("input.setOfferwallAdListener");
        this.listener = listener;
    }

    /**
     * The action matches the Intent that broadcastUnitId builds. From API 33 a receiver flag is
     * required, and RECEIVER_NOT_EXPORTED limits delivery to this app, which the broadcast also
     * targets through setPackage.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(OfferwallController.class.getName());
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }
    }

    private void unregisterReceiver()
    {
        activity.unregisterReceiver(receiver);
    }

    private void launchPermissionActivity(String unitId, ArrayList<String> permissions)
    {
        // Registered before the activity starts, so a broadcast sent straight away in onCreate,
        // below API 23 or when nothing is missing, still arrives.
        registerReceiver();

        Intent intent = new Intent(activity, PermissionMgmtActivity.class);
        intent.putStringArrayListExtra("Permission", permissions);
        intent.putExtra("BUNDLE_UNIT_ID", unitId);
        activity.startActivityForResult(intent, 0);
    }

    /**
     * Posts the event to the UI thread and leaves showing true; it stays true until the offerwall
     * activity is destroyed.
     */
    public void fireOfferwallAdOpened(final String unitId) {
        if(this.activity == null) {
            return;
        }

        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(listener != null) {
                    AdiscopeLogger.info("output.onOfferwallAdOpened : " + unitId);
                    listener.onOfferwallAdOpened(unitId);
                }
            }
        });
    }

    /**
     * Logs at once but delivers on the UI thread. The showing check drops any failure or close
     * that arrives after the attempt has already ended, so the listener hears only the first one.
     */
    public void fireOfferwallAdFailedToShow(final String unitId, final AdiscopeError error) {
        AdiscopeLogger.error("fireOfferwallAdFailedToShow. error:" + error);

        if(this.activity == null) {
            return;
        }

        final Activity hostActivity = this.activity;
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!showing) {
                    return;
                }

                if(listener != null) {
                    AdiscopeLogger.info("output.onOfferwallAdFailedToShow : " + unitId + ", " + String.valueOf(error));
                    listener.onOfferwallAdFailedToShow(unitId, error);
                }
                showing = false;
            }
        });
    }

    /**
     * Called by the lifecycle callback when the offerwall activity is destroyed; ignored once
     * showing is false.
     */
    public void fireOfferwallAdClosed(final String unitId) {
        if(this.activity == null) {
            return;
        }

        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!showing) {
                    return;
                }

                if(listener != null) {
                    AdiscopeLogger.info("output.onOfferwallAdClosed : " + unitId);
                    listener.onOfferwallAdClosed(unitId);
                }
                showing = false;
            }
        });
    }

    /**
     * Picks a check by API level: from 31 the handler receives the advertising ID string and tests
     * it, below 31 it receives the result of the limit-ad-tracking request. A usable result goes
     * on to checkPermissionsAndOpen; otherwise a non-cancelable dialog sends the user to privacy
     * settings and ends the attempt.
     */
    private void checkAdvertisingId(final String unitId) {
        Utils.loadString(activity, "SHARED_OFFERWALL_GUIDE");
        if (Build.VERSION.SDK_INT >= 31) {
            final Handler handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    final String adId = (String) msg.obj;
                    if(AdvertisingIdUtil.isValidAdId(adId)){
                        checkPermissionsAndOpen(unitId);
                    }else {
                        final RequiredAdidDialogFragment requiredAdidDialog = RequiredAdidDialogFragment.newInstance();
                        requiredAdidDialog.setCancelable(false);
                        requiredAdidDialog.setListener(new BaseDialogFragment.DialogActionListener() {
                            @Override
                            public void onConfirm(DialogFragment dialog) {
                                openPrivacySettings();
                                // Fails with ADID_IS_NOT_AVAILABLE, which clears showing and tells
                                // the listener why the offerwall did not open.
                                fireOfferwallAdFailedToShow(unitId, AdiscopeError.ADID_IS_NOT_AVAILABLE);
                                dialog.dismiss();
                            }

                            @Override
                            public void onCancel(DialogFragment dialog) {
                                openPrivacySettings();
                                fireOfferwallAdFailedToShow(unitId, AdiscopeError.ADID_IS_NOT_AVAILABLE);
                                dialog.dismiss();
                            }
                        });
                        // This click handler opens settings and clears showing directly, without
                        // sending a failure callback to the listener.
                        requiredAdidDialog.setListener(new DebouncedClickListener() {
                            @Override
                            public void onDebouncedClick(View v) {
                                openPrivacySettings();
                                showing = false;
                                requiredAdidDialog.dismiss();
                            }
                        });
                        requiredAdidDialog.show(activity.getFragmentManager(), "");
                    }

                    return true;
                }
            });
            AdvertisingIdUtil.requestAdvertisingId(activity,handler);
        } else {
            Handler handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if(msg != null && msg.obj != null) {
                        // The message object is compared with Boolean true; true shows the
                        // personalization dialog, any other non-null value continues to the
                        // permission check.
                        if (msg.obj.equals(true)) {
                            final PersonalizationDialogFragment personalizationDialog = PersonalizationDialogFragment.newInstance();
                            personalizationDialog.setCancelable(false);
                            personalizationDialog.setListener(new BaseDialogFragment.DialogActionListener() {
                                @Override
                                public void onConfirm(DialogFragment dialog) {
                                    openPrivacySettings();
                                    // Same handling as the API 31 dialog, but reported as
                                    // INVALID_ADID.
                                    fireOfferwallAdFailedToShow(unitId,AdiscopeError.INVALID_ADID);
                                    dialog.dismiss();
                                }

                                @Override
                                public void onCancel(DialogFragment dialog) {
                                    openPrivacySettings();
                                    fireOfferwallAdFailedToShow(unitId,AdiscopeError.INVALID_ADID);
                                    dialog.dismiss();
                                }
                            });
                            personalizationDialog.setListener(new DebouncedClickListener() {
                                @Override
                                public void onDebouncedClick(View v) {
                                    openPrivacySettings();
                                    showing = false;
                                    personalizationDialog.dismiss();
                                }
                            });
                            personalizationDialog.show(activity.getFragmentManager(), "");
                        } else {
                            checkPermissionsAndOpen(unitId);
                        }
                    }

                    return true;
                }
            });
            AdvertisingIdUtil.requestLimitAdTracking(activity, handler);
        }
    }

    /**
     * Skips the permission activity when everything is already granted; otherwise it passes a copy
     * of the array as an ArrayList, the type putStringArrayListExtra takes.
     */
    private void checkPermissionsAndOpen(String unitId)
    {
        if(PermissionChecker.hasPermissions(activity, permissions)) {
            openOfferwall(unitId);
        } else {
            launchPermissionActivity(unitId,new ArrayList<String>(Arrays.asList(this.permissions)));
        }
    }

    /**
     * Reached directly or through the receiver after the permission activity; checks again because
     * the user may have denied the request.
     */
    private void openOfferwall(String unitId) {
        if(PermissionChecker.hasPermissions(activity, permissions)){
            Intent intent = new Intent( activity, AdvancedOfferwallActivity.class);
            intent.putExtra("BUNDLE_OFFERWALL_UNIT_INFO", unitInfo);
            intent.putExtra("BUNDLE_UNIT_ID", unitId);
            intent.putExtra("BUNDLE_EXCLUDE_AD_TYPE_LIST", excludeAdTypes);
            // startActivity does not wait for the offerwall to appear, so opened is reported right
            // after the launch is requested.
            activity.startActivity(intent);

            fireOfferwallAdOpened(unitId);

            Bundle bundle = new Bundle();
            bundle.putString("userId",AdiscopeSdk.getInstance().getUserId());
            bundle.putString("unitId", unitId);
            // Queues an analytics event carrying the SDK user id and the unit id.
            AnalyticsReporter.getInstance().enqueue("offerwallView",bundle);
        }else{
            // Permissions still missing at this point are reported as NO_FILL.
            fireOfferwallAdFailedToShow(unitId,AdiscopeError.NO_FILL);
        }
    }

    /**
     * Tries the ads privacy settings action first; startActivity throws when no activity handles
     * that action, and the catch falls back to the general settings screen.
     */
    private void openPrivacySettings()
    {
        try {
            Intent intent;
            intent = new Intent("com.google.android.gms.settings.ADS_PRIVACY");
            activity.startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            activity.startActivity(intent);
        }
    }

    /**
     * Requests the unit's settings, signed with a value the SDK builds from unitId. The checks run
     * in order (HTTP success with a body, unit active, family policy allowed), and the first one
     * that fails picks the error code.
     */
    private void fetchUnitInfo(final String unitId) {
        String signature = AdiscopeSdk.getInstance().getEncodedFullUserId(unitId);
        Executor<OfferwallUnitInfo> executor = NetworkClient.getApi().getOfferwallUnitInfo(unitId, AdiscopeSdk.getInstance().getChildYn(), signature);
        NetworkClient.getInstance().request(
                executor,
                new Callback<OfferwallUnitInfo>() {
                    @Override
                    public void onResponse(Executor<OfferwallUnitInfo> executor, final Response<OfferwallUnitInfo> response) {
                        if(!response.isSuccessful() || response.body() == null) {
                            fireOfferwallAdFailedToShow(unitId, AdiscopeError.INTERNAL_ERROR);
                            return;
                        }
                        if(!response.body().isUnitActive()) {
                            fireOfferwallAdFailedToShow(unitId, AdiscopeError.SERVER_SETTING_ERROR);
                            return;
                        }

                        if(!response.body().isAllowedFamilyPolicy()) {
                            fireOfferwallAdFailedToShow(unitId, AdiscopeError.GOOGLE_FAMILY_ERROR);
                            return;
                        }

                        unitInfo = response.body();
                        // The guid and the theme are stored globally on the SDK and ThemeResources
                        // before the advertising ID check begins.
                        AdiscopeSdk.getInstance().setGuid(unitInfo.getGuid());

                        ThemeResources.setTheme(unitInfo.getApiOfferwallThemeType());
                        checkAdvertisingId(unitId);
                    }

                    @Override
                    public void onFailure(Executor<OfferwallUnitInfo> executor, Throwable throwable) {
                        // Any transport failure, such as no connection or a timeout, is reported
                        // as NETWORK_ERROR.
                        fireOfferwallAdFailedToShow(unitId,AdiscopeError.NETWORK_ERROR);
                    }
                }
        );
    }

}
