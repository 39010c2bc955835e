/*
 * Shows one offerwall item in detail and runs its campaign action when the reward label or the OK
 * button is clicked. onActivityCreated calls bindViews, which reads the item, unit id and
 * processing status from the hosting activity's intent. It finishes the activity if any of them is
 * missing; otherwise it fills the views, styles them by status and adds a scroll listener that
 * swaps the activity title. A click first fetches the advertising id asynchronously. With a valid
 * id, an installed and launched CPI app in status 1 leads to requestComplete, and every other case
 * leads to requestLandingInfo, which opens the action URL or turns server error codes into
 * dialogs. offerwallItem, processingStatus and titleScrolled are shared across these steps, and
 * static calls on AdvancedOfferwallActivity record pending counts and items.
 */
package com.fendabex.adiscope.core.offerwall.adv.detail;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fendabex.adiscope.core.AdiscopeSdk;
import com.fendabex.adiscope.core.analytics.AnalyticsReporter;
import com.fendabex.adiscope.core.model.adv.AdType;
import com.fendabex.adiscope.core.model.adv.CompleteOffer;
import com.fendabex.adiscope.core.model.adv.OfferwallItem;
import com.fendabex.adiscope.core.model.adv.OfferwallLandingInfo;
import com.fendabex.adiscope.core.network.NetworkClient;
import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.adiscope.core.offerwall.adv.act.CommonActivity;
import com.fendabex.adiscope.core.offerwall.adv.dialog.AlertDialogFragment;
import com.fendabex.adiscope.core.offerwall.adv.dialog.BaseDialogFragment;
import com.fendabex.adiscope.core.offerwall.adv.dialog.RequiredAdidDialogFragment;
import com.fendabex.adiscope.core.offerwall.adv.widget.DebouncedClickListener;
import com.fendabex.adiscope.core.offerwall.adv.widget.OfferwallDialogs;
import com.fendabex.adiscope.core.offerwall.adv.widget.OfferwallUtils;
import com.fendabex.adiscope.core.offerwall.adv.widget.ThemeResources;
import com.fendabex.adiscope.core.support.v4.app.Fragment;
import com.fendabex.adiscope.core.device.AdiscopeLogger;
import com.fendabex.adiscope.core.device.AdvertisingIdUtil;
import com.fendabex.adiscope.core.device.DeviceUtil;
import com.fendabex.adiscope.util.ResId;
import com.fendabex.adiscope.util.Utils;
import com.fendabex.adiscope.util.nrest.Callback;
import com.fendabex.adiscope.util.nrest.Executor;
import com.fendabex.adiscope.util.nrest.Response;

public class OfferwallDetailFragment extends Fragment {
    /**
     * Returns a fragment with no arguments; all of its data comes from the activity intent inside
     * bindViews.
     */
    public static OfferwallDetailFragment newInstance() {
        return new OfferwallDetailFragment();
    }

    /**
     * Comes from the "BUNDLE_OFFERWALL_ITEM" extra, and is replaced by the server's refresh
     * campaign when the user confirms the status-1 refresh dialog.
     */
    private OfferwallItem offerwallItem;
    /**
     * Comes from the "BUNDLE_UNIT_ID" extra and is only checked for emptiness; the analytics
     * events read the unit id from AdvancedOfferwallActivity.getUnitId() instead.
     */
    private String unitId;
    /**
     * Comes from the "BUNDLE_PROCESSING_STATUS" extra and defaults to 0. At 0 the events are
     * reported and a successful landing records a pending item; 1 enables the CPI install check; 2
     * to 5 hide the OK button and disable the reward label; 3 to 5 also gray out the reward.
     */
    private int processingStatus = 0;
    View layoutItem;
    ImageView iconView;
    TextView titleView;
    View campaignTypeView;
    TextView subTitleView;
    TextView rewardView;
    ImageView stickerView;
    TextView descriptionView;
    Button okButton;

    /**
     * Records which title the activity bar currently shows, so that scroll events rewrite it only
     * when the state flips.
     */
    boolean titleScrolled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is looked up by resource name at runtime through ResId, so the name must
        // exist in the host app's resources.
        return inflater.inflate(ResId.getLayoutId(getActivity(), "nps_fragment_detail_offerwall"), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        bindViews();
        // A finish() inside bindViews does not end this method, so this guard keeps bindListeners
        // and bindData from using a null item.
        if (offerwallItem == null || TextUtils.isEmpty(unitId)) {
            return;
        }
        bindListeners();
        bindData();

        // report detail view event
        if (processingStatus == 0) {
            Bundle params = new Bundle();
            params.putString("userId", AdiscopeSdk.getInstance().getUserId());
            params.putString("unitId", AdvancedOfferwallActivity.getUnitId());
            params.putString("network", offerwallItem != null ? offerwallItem.getNetwork() : "");
            params.putString("campaignKey", offerwallItem != null ? offerwallItem.getCampaignKey() : "");
            AnalyticsReporter.getInstance().enqueue("offerwallDetailShow", params);
        }
    }

    /**
     * Reads the views and intent extras. When the extras are valid it binds data, applies the
     * status styling and attaches the scroll-to-title behaviour.
     */
    private void bindViews() {
        View view = getView();

        layoutItem = view.findViewById(ResId.getId(getActivity(), "layout_offerwall_item"));
        iconView = (ImageView) view.findViewById(ResId.getId(getActivity(), "iv_icon"));
        titleView = (TextView) view.findViewById(ResId.getId(getActivity(), "tv_title"));
        campaignTypeView = view.findViewById(ResId.getId(getActivity(), "view_campaign_type"));
        subTitleView = (TextView) view.findViewById(ResId.getId(getActivity(), "tv_sub_title"));
        rewardView = (TextView) view.findViewById(ResId.getId(getActivity(), "tv_reward"));
        stickerView = (ImageView) view.findViewById(ResId.getId(getActivity(), "iv_sticker"));
        descriptionView = (TextView) view.findViewById(ResId.getId(getActivity(),"tv_description"));
        okButton = (Button) view.findViewById(ResId.getId(getActivity(), "btn_ok"));

        // The theme styling is applied before the extras check, so it is also set on a screen that
        // is about to finish.
        rewardView.setBackgroundResource(ThemeResources.getThemeDrawable(getActivity(), "_bg_round"));
        rewardView.setTextColor(ThemeResources.getThemeColor(getActivity(), "_btn_text_color"));
        okButton.setBackgroundResource(ThemeResources.getButtonBackground(getActivity()));

        // If the intent has no extras, offerwallItem would stay null, so the screen is closed.
        if(getActivity().getIntent() !=null && getActivity().getIntent().getExtras() != null){
            offerwallItem = (OfferwallItem) getActivity().getIntent().getSerializableExtra("BUNDLE_OFFERWALL_ITEM");
            unitId = getActivity().getIntent().getStringExtra("BUNDLE_UNIT_ID");
            processingStatus = getActivity().getIntent().getIntExtra("BUNDLE_PROCESSING_STATUS", 0);
            // A missing item or empty unit id closes the screen. The return skips the rest of the
            // setup, and onActivityCreated stops there as well.
            if (offerwallItem == null || TextUtils.isEmpty(unitId)) {
                getActivity().finish();
                return;
            }
        } else {
            getActivity().finish();
            return;
        }

        // Safe to dereference here because both branches above return whenever the item is null.
        bindData();
        // The defaults (gray background, enabled reward) are set first so that the status checks
        // below can override them.
        layoutItem.setBackgroundColor(getResources().getColor(ResId.getColorId(getActivity(), "nps_gray")));
        rewardView.setEnabled(true);
        stickerView.setImageResource(OfferwallUtils.getStickerIcon(getActivity(), processingStatus));

        // Statuses 2 to 5 leave no enabled control that reaches performAction: the OK button is
        // hidden and the disabled reward label receives no clicks.
        if (processingStatus == 2 || processingStatus == 3 || processingStatus == 4 || processingStatus == 5) {
            okButton.setVisibility(View.GONE);
            rewardView.setEnabled(false);
        }
        // Status 1 relabels the OK button for CPI items only. Statuses 3 to 5 replace the themed
        // reward background and colour set earlier with gray ones, while status 2 keeps the themed
        // look and is only disabled.
        switch (processingStatus) {
            case 1:
                if(AdType.isOfferwallCPI(offerwallItem.getAdType())){
                    okButton.setText(getString(ResId.getStringId(getActivity(), "nps_offerwall_check_install")));
                }
                break;
            case 3:
            case 4:
            case 5:
                rewardView.setBackgroundResource(ResId.getDrawableId(getActivity(), "nps_bg_gray_roundrect"));
                rewardView.setTextColor(getResources().getColor(ResId.getColorId(getActivity(), "nps_text_gray_gray_black2")));
                break;
        }

        // Reset so that the first scroll event compares against the default detail title that was
        // just shown.
        titleScrolled = false;
        ((CommonActivity) getActivity()).showTitle(getString(ResId.getStringId(getActivity(), "nps_offerwall_detail_title")));
        final ScrollView scrollView = (ScrollView) getView().findViewById(ResId.getId(getActivity(), "scroll_view"));
        // This fires on every scroll change, and updateTitleForScroll passes only the transitions.
        // For example, scrollY going from 0 to 12 shows the item title, 12 to 40 does nothing, and
        // a return to 0 restores the detail title.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                updateTitleForScroll(scrollView.getScrollY() > 0);
            }
        });
    }

    /**
     * Fields that are null are skipped, so their views keep the previous text. When a refresh
     * campaign is rebound, a null field in it keeps the earlier item's text. The reward text and
     * the icon are always reset.
     */
    private void bindData() {
        if (offerwallItem.getTitle() != null) {
            titleView.setText(offerwallItem.getTitle());
        }
        if (offerwallItem.getAdType() != null) {
            campaignTypeView.setBackgroundResource(OfferwallUtils.getItemTypeDarkIcon(getActivity(), offerwallItem.getAdType()));
        }
        if (offerwallItem.getActionDescription() != null) {
            subTitleView.setText(offerwallItem.getActionDescription());
        }
        rewardView.setText(OfferwallUtils.formatReward(offerwallItem));
        if (offerwallItem.getDescription() != null) {
            descriptionView.setText(offerwallItem.getDescription());
        }

        // The placeholder is set first, and loadImage may then replace it with the image from the
        // item's icon URL.
        iconView.setImageResource(ResId.getDrawableId(getActivity(), "nps_ic_face_rectangle"));
        OfferwallUtils.loadImage(iconView, offerwallItem.getIconUrl(), null);
    }

    private void bindListeners() {
        // The reward label and the OK button both run the same performAction.
        rewardView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                performAction();
            }
        });

        okButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                performAction();
            }
        });
    }

    /**
     * 스크롤에 따라서 타이틀 변경
     */
    private void updateTitleForScroll(boolean scrolled) {
        // Ignores repeated events in the same state, which avoids a view lookup and setText call
        // on every pixel of scrolling.
        if (titleScrolled == scrolled) {
            return;
        }
        // Scrolled shows the item's own title, and unscrolled shows the fixed detail-screen title.
        // The activity layout must contain tv_activity_title, or the cast result is null.
        String title = scrolled ? offerwallItem.getTitle() : getString(ResId.getStringId(getActivity(), "nps_offerwall_detail_title"));
        ((TextView)getActivity().findViewById(ResId.getId(getActivity(), "tv_activity_title"))).setText(title);
        titleScrolled = scrolled;
    }

    /**
     * 버튼 클릭시 동작
     */
    private void performAction() {
        // Built with the callback-only constructor, so the Handler binds to the calling thread's
        // looper, which is the UI thread for a click. The advertising id arrives as a String in
        // msg.obj.
        Handler checkAdvertisingIdHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Only a valid advertising id allows the action; otherwise the user is sent toward
                // the ad privacy settings.
                if (AdvertisingIdUtil.isValidAdId((String) msg.obj)) {
                    if (processingStatus == 0) {
                        Bundle params = new Bundle();
                        params.putString("userId", AdiscopeSdk.getInstance().getUserId());
                        params.putString("unitId", AdvancedOfferwallActivity.getUnitId());
                        params.putString("network", offerwallItem != null ? offerwallItem.getNetwork() : "");
                        params.putString("campaignKey", offerwallItem != null ? offerwallItem.getCampaignKey() : "");
                        AnalyticsReporter.getInstance().enqueue("offerwallDetailAction", params);
                    }
                    // run action
                    switch (processingStatus) {
                        case 1:
                            // For an installed CPI app that launches, completion is requested and
                            // the landing request below is skipped.
                            if (AdType.isOfferwallCPI(offerwallItem.getAdType())
                                    && DeviceUtil.isAppInstalled(getActivity(), offerwallItem.getPackageName())
                                    && DeviceUtil.launchApp(getActivity(), offerwallItem.getPackageName())) {
                                requestComplete();
                                // Returning here skips requestLandingInfo, so a launched app leads
                                // only to the completion request.
                                return false;
                            }
                            break;
                    }
                    requestLandingInfo();
                } else {
                    // Show ADID Info Dialog
                    final RequiredAdidDialogFragment dialog = RequiredAdidDialogFragment.newInstance();
                    // Not cancelable, so the user has to pick a button. Confirm and cancel both
                    // open the privacy settings and dismiss the dialog.
                    dialog.setCancelable(false);
                    dialog.setListener(new BaseDialogFragment.DialogActionListener() {
                        @Override
                        public void onConfirm(DialogFragment dlg) {
                            openAdsPrivacySettings();
                            dlg.dismiss();
                        }

                        @Override
                        public void onCancel(DialogFragment dlg) {
                            openAdsPrivacySettings();
                            dlg.dismiss();
                        }
                    });
                    // A second listener, of click type, is set on the same dialog; it opens the
                    // settings only while the fragment is still attached.
                    dialog.setListener(new DebouncedClickListener() {
                        @Override
                        public void onDebouncedClick(View v) {
                            if (getActivity() != null) {
                                openAdsPrivacySettings();
                                dialog.dismiss();
                            }
                        }
                    });
                    // The advertising id may arrive after the fragment has detached, and then the
                    // dialog is not shown.
                    if (getActivity() != null) {
                        dialog.show(getActivity().getFragmentManager(), "");
                    }
                }
                return false;
            }
        });

        // The request is asynchronous; its result comes back through the handler above.
        AdvertisingIdUtil.requestAdvertisingId(getContext(), checkAdvertisingIdHandler);
    }

    /**
     * Tries the Google Play services ads privacy screen first. startActivity throws when nothing
     * handles that action, and the catch then opens the general system settings.
     */
    private void openAdsPrivacySettings() {
        if (getActivity() != null) {
            try {
                // Show Google Ads Privacy Settings
                Intent intent = new Intent("com.google.android.gms.settings.ADS_PRIVACY");
                getActivity().startActivity(intent);
            } catch (Exception e) {
                // Show Settings
                Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                getActivity().startActivity(intent);
            }
        }
    }

    /**
     * Asks the server to complete the offer for this user, network, campaign key and group. A true
     * result closes the detail screen.
     */
    private void requestComplete() {
        Executor<CompleteOffer> executor = NetworkClient.getApi().completeOffer(
                AdiscopeSdk.getInstance().getUserId(),
                offerwallItem.getNetwork(),
                offerwallItem.getCampaignKey(),
                offerwallItem.getGroupId());
        NetworkClient.getInstance().request(executor, new Callback<CompleteOffer>() {
            @Override
            public void onResponse(Executor<CompleteOffer> call, Response<CompleteOffer> response) {
                // The response can arrive after the fragment has detached, in which case nothing
                // is shown.
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    CompleteOffer result = response.body();
                    // The pending count rises on any successful HTTP response, whether the server
                    // result is true or false.
                    AdvancedOfferwallActivity.incrementPending();
                    if (result.isResult()) {
                        // success complete
                        getActivity().finish();
                    } else {
                        final int errorType;
                        // Maps server codes to dialog types: 6100 to 11, 3100 to 14, 4100 to 15,
                        // and anything else to 2. For example, code 3100 gives 14, so the item is
                        // stored with the flag true and dialog 14 is shown; code 5000 gives only
                        // the generic dialog 2.
                        switch (result.getCode()) {
                            case 6100:
                                errorType = 11;
                                break;
                            case 3100:
                                errorType = 14;
                                break;
                            case 4100:
                                errorType = 15;
                                break;
                            default:
                                errorType = 2;
                                break;
                        }
                        // The generic error shows a dialog without touching the stored item;
                        // mapped errors store the item first so its status can be checked again.
                        if (errorType == 2) {
                            OfferwallDialogs.createDialog(getActivity(), errorType).show(getActivity().getFragmentManager(), "");
                        } else {
                            // Found errors, reconfirm status
                            AdvancedOfferwallActivity.setOfferwallItem(offerwallItem, true);
                            OfferwallDialogs.createDialog(getActivity(), errorType).show(getActivity().getFragmentManager(), "");
                        }
                    }
                } else {
                    // A non-successful HTTP status appears to the user as an unknown error that
                    // carries the status code.
                    AdiscopeLogger.error("requestComplete.onResponse fail : " + response.code());
                    OfferwallDialogs.showUnknownErrorDialog(getActivity(), "server: " + response.code());
                }
            }

            @Override
            public void onFailure(Executor<CompleteOffer> call, Throwable t) {
                // Transport failures, such as no connection, show the server error dialog instead
                // of the unknown-error one.
                AdiscopeLogger.error("requestComplete.onFailure : " + t);
                OfferwallDialogs.showServerErrorDialog(getActivity());
            }
        });
    }

    /**
     * Called from performAction and again after a refresh campaign is confirmed. It opens the
     * campaign's action URL or handles the server's error code.
     */
    public void requestLandingInfo() {
        if (offerwallItem == null) return;

        Executor<OfferwallLandingInfo> executor = NetworkClient.getApi().requestJoinOfferwall(
                offerwallItem.getCampaignKey(),
                offerwallItem.getGroupId(),
                AdiscopeSdk.getInstance().getUserId(),
                offerwallItem.getNetwork());
        NetworkClient.getInstance().request(executor, new Callback<OfferwallLandingInfo>() {
            @Override
            public void onResponse(Executor<OfferwallLandingInfo> call, Response<OfferwallLandingInfo> response) {
                // The callback may run after the fragment has detached; everything below needs the
                // activity.
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    OfferwallLandingInfo landingInfo = response.body();

                    if (landingInfo.isResult()) {
                        // openUrl reports whether the URL could be opened; a false result shows
                        // error "103".
                        boolean landingResult = Utils.openUrl(getActivity(), landingInfo.getActionUrl());
                        if (landingResult) {
                            // Only a fresh item is marked pending and stored. A status-1 item that
                            // opens successfully changes no state, and the screen stays open.
                            if (processingStatus == 0) {
                                AdvancedOfferwallActivity.incrementPending();
                                AdvancedOfferwallActivity.setOfferwallItem(offerwallItem);

                                // For CPI items the detail screen and the whole offerwall are
                                // closed after the URL opens; other ad types stay on the detail
                                // screen.
                                if (AdType.isOfferwallCPI(offerwallItem.getAdType())) {
                                    if (getActivity() != null) {
                                        getActivity().finish();
                                    }
                                    AdvancedOfferwallActivity.closeOfferwall();
                                }
                            }
                        } else {
                            // open url fail
                            OfferwallDialogs.showUnknownErrorDialog(getActivity(), "103");
                        }
                    } else {
                        final int errorType;
                        // Uses the same code-to-dialog mapping as requestComplete.
                        switch (landingInfo.getCode()) {
                            case 6100:
                                errorType = 11;
                                break;
                            case 3100:
                                errorType = 14;
                                break;
                            case 4100:
                                errorType = 15;
                                break;
                            default:
                                errorType = 2;
                                break;
                        }
                        // The generic error has no dismiss listener, so the detail screen stays
                        // open and the user can try again.
                        if (errorType == 2) {
                            OfferwallDialogs.createDialog(getActivity(), errorType).show(getActivity().getFragmentManager(), "");
                        } else {
                            // Found errors, reconfirm status
                            if (processingStatus == 0) {
                                if (landingInfo.isCampaignRemove()) {
                                    AdvancedOfferwallActivity.setOfferwallItem(offerwallItem);
                                }
                                AlertDialogFragment dialog = OfferwallDialogs.createDialog(getActivity(), errorType);
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        if (getActivity() != null) {
                                            getActivity().finish();
                                        }
                                    }
                                });
                                dialog.show(getActivity().getFragmentManager(), "");
                            } else {
                                // Only status 1 is handled here. Statuses 2 to 5 with a mapped
                                // error code show no dialog and change no state.
                                if (processingStatus == 1) {
                                    AdvancedOfferwallActivity.incrementPending();
                                    if (landingInfo.getRefreshCampaign() != null) {
                                        final OfferwallItem refreshCampaign = landingInfo.getRefreshCampaign();
                                        String reward = OfferwallUtils.formatReward(refreshCampaign);
                                        // Dialog type 16 offers the server's replacement campaign
                                        // and shows its formatted reward.
                                        AlertDialogFragment dialog = OfferwallDialogs.buildDialog(getActivity(), 16, reward);
                                        // Not cancelable; cancel does nothing and keeps the
                                        // current item shown.
                                        dialog.setCancelable(false);
                                        dialog.setListener(new BaseDialogFragment.DialogActionListener() {
                                            @Override
                                            public void onConfirm(DialogFragment dlg) {
                                                if (getActivity() == null) return;
                                                // change refresh campaign
                                                offerwallItem = refreshCampaign;
                                                bindData();
                                                // The new landing request is posted to layoutItem's
                                                // queue 100 ms after the rebind, not called
                                                // directly.
                                                layoutItem.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        requestLandingInfo();
                                                    }
                                                }, 100);
                                            }

                                            @Override
                                            public void onCancel(DialogFragment dlg) {
                                            }
                                        });
                                        dialog.show(getActivity().getFragmentManager(), "");
                                    } else {
                                        // Found errors, reconfirm status
                                        if (errorType == 11) {
                                            AdvancedOfferwallActivity.setOfferwallItem(offerwallItem, true);
                                        } else {
                                            AdvancedOfferwallActivity.setOfferwallItem(offerwallItem);
                                        }
                                        AlertDialogFragment dialog = OfferwallDialogs.createDialog(getActivity(), errorType);
                                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialogInterface) {
                                                if (getActivity() != null) {
                                                    getActivity().finish();
                                                }
                                            }
                                        });
                                        dialog.show(getActivity().getFragmentManager(), "");
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // request fail
                    AdiscopeLogger.error("getLandingInfo.onResponse fail : " + response.code());
                    // A non-successful HTTP status shows an unknown error that carries the status
                    // code.
                    OfferwallDialogs.showUnknownErrorDialog(getActivity(), "server: " + response.code());
                }
            }

            @Override
            public void onFailure(Executor<OfferwallLandingInfo> call, Throwable t) {
                AdiscopeLogger.error("getLandingInfo.onFailure : " + t);
                // Transport failures log the throwable and show the server error dialog.
                OfferwallDialogs.showServerErrorDialog(getActivity());
            }
        });
    }
}
