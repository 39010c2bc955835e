/*
 * Shows the detail page of one sponsorship item handed to the hosting activity through intent
 * extras, and lets the user act on it. onActivityCreated looks up and fills the views from the
 * item, wires the back and action listeners, then reports a detail-show analytics event when
 * processingStatus is 0. An action first fetches the advertising ID: a valid ID leads to a server
 * validation call, whose success opens the landing URL and whose error code picks an alert dialog,
 * while an invalid ID shows a dialog that leads to the privacy settings. A second title bar
 * appears once the scroll view leaves the top.
 */
package com.fendabex.adiscope.core.offerwall.adv.detail;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fendabex.adiscope.core.model.SponsorshipValidateItem;
import com.fendabex.adiscope.core.model.adv.SponsorshipItem;
import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.adiscope.core.offerwall.adv.dialog.AlertDialogFragment;
import com.fendabex.adiscope.core.offerwall.adv.dialog.BaseDialogFragment;
import com.fendabex.adiscope.core.offerwall.adv.dialog.RequiredAdidDialogFragment;
import com.fendabex.adiscope.core.offerwall.adv.widget.DebouncedClickListener;
import com.fendabex.adiscope.core.offerwall.adv.widget.OfferwallDialogs;
import com.fendabex.adiscope.core.offerwall.adv.widget.OfferwallUtils;
import com.fendabex.adiscope.core.offerwall.adv.widget.ThemeResources;
import com.fendabex.adiscope.core.analytics.AnalyticsReporter;
import com.fendabex.adiscope.core.AdiscopeSdk;
import com.fendabex.adiscope.core.device.DeviceUtil;
import com.fendabex.adiscope.core.device.AdvertisingIdUtil;
import com.fendabex.adiscope.core.network.NetworkClient;
import com.fendabex.adiscope.core.support.v4.app.Fragment;
import com.fendabex.adiscope.core.device.AdiscopeLogger;
import com.fendabex.adiscope.util.ResId;
import com.fendabex.adiscope.util.nrest.Callback;
import com.fendabex.adiscope.util.nrest.Executor;
import com.fendabex.adiscope.util.nrest.Response;

import java.util.Locale;

public class SponsorshipDetailFragment extends Fragment {
    ImageView mainImage;
    ImageView backArrow;
    TextView title;
    TextView description;
    View campaignTypeView;
    TextView subTitle;
    TextView rewardText;
    ImageView stickerImage;
    TextView description1;
    TextView description2;
    Button okButton;

    /**
     * Read from the intent in bindViews; stays null when the intent carries no extras.
     */
    private SponsorshipItem sponsorshipItem;
    private String unitId;
    /**
     * Read from the intent, defaulting to 0; it hides the action button, greys the reward, picks
     * the sticker, and gates the analytics events and the reload after a successful opening.
     */
    private int processingStatus = 0;

    /**
     * Mirrors the current visibility of the scroll title bar, so setDetailTitleVisible touches the
     * view only when the state changes.
     */
    boolean detailTitleVisible = false;
    /**
     * Takes no arguments; the item, unit id and status come from the activity's intent.
     */
    public static SponsorshipDetailFragment newInstance() {
        return new SponsorshipDetailFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResId.getLayoutId(getActivity(),
                                                  "nps_fragment_detail_sponsorship"), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // bindViews must run first: bindClickListeners uses the views it looks up, and the
        // analytics check uses the sponsorshipItem and processingStatus it reads from the intent.
        bindViews();
        bindClickListeners();

        // Only status 0 with an item present reports the show event, carrying the user, unit, item
        // and creative ids.
        if (processingStatus == 0 && sponsorshipItem != null) {
            Bundle params = new Bundle();

            params.putString("userId", AdiscopeSdk.getInstance().getUserId());
            params.putString("unitId", AdvancedOfferwallActivity.getUnitId());
            params.putInt("itemId", sponsorshipItem.getItemId());
            params.putInt("creativesId", sponsorshipItem.getCreativesId());

            AnalyticsReporter.getInstance().enqueue("sponsorshipDetailShow", params);
        }
    }

    /**
     * Looks up every view, applies the theme, then reads the intent and fills the views; it needs
     * getView(), so it can run only after onCreateView.
     */
    private void bindViews() {
        View rootView = getView();
        mainImage = (ImageView)rootView.findViewById(ResId.getId(getActivity(), "iv_main_image"));
        backArrow = (ImageView)rootView.findViewById(ResId.getId(getActivity(), "iv_back_arrow"));
        title = (TextView)rootView.findViewById(ResId.getId(getActivity(), "tv_title"));
        description = (TextView)rootView.findViewById(ResId.getId(getActivity(), "tv_description"));

        campaignTypeView = rootView.findViewById(ResId.getId(getActivity(), "view_campaign_type"));
        subTitle = (TextView)rootView.findViewById(ResId.getId(getActivity(), "tv_sub_title"));
        rewardText = (TextView)rootView.findViewById(ResId.getId(getActivity(), "tv_reward"));

        stickerImage = (ImageView)rootView.findViewById(ResId.getId(getActivity(), "iv_sticker"));
        description1 = (TextView)rootView.findViewById(ResId.getId(getActivity(), "tv_description1"));
        description2 = (TextView)rootView.findViewById(ResId.getId(getActivity(), "tv_description2"));
        okButton = (Button)rootView.findViewById(ResId.getId(getActivity(), "btn_ok"));

        // The themed background and text color set here are overwritten further down for statuses
        // 3, 4 and 5.
        rewardText.setBackgroundResource(ThemeResources.getThemeDrawable(getActivity(), "_bg_round"));
        rewardText.setTextColor(ThemeResources.getThemeColor(getActivity(), "_btn_text_color"));

        okButton.setBackgroundResource(ThemeResources.getButtonBackground(getActivity()));

        // The intent extras are the only source of the item, unit id and status; without extras
        // the fields keep their previous values.
        if (getActivity().getIntent() != null) {
            Bundle bundle = getActivity().getIntent().getExtras();
            if (bundle != null) {
                sponsorshipItem = (SponsorshipItem)getActivity().getIntent()
                        .getSerializableExtra("BUNDLE_SPONSORSHIP_ITEM");
                unitId = getActivity().getIntent().getStringExtra("BUNDLE_UNIT_ID");

                processingStatus = getActivity().getIntent().getIntExtra("BUNDLE_PROCESSING_STATUS", 0);

                // A missing item or unit id finishes the activity; the return leaves only
                // bindViews, so onActivityCreated still goes on to bindClickListeners and to the
                // analytics check, which skips a null item.
                if (sponsorshipItem == null || TextUtils.isEmpty(unitId)) {
                    getActivity().finish();
                    return;
                }
            }
        }

        // The image frame's height is set to the screen width, making it square; a width of 1080
        // gives a height of 1080.
        int screenWidth = DeviceUtil.getScreenWidth(getActivity());
        getView().findViewById(ResId.getId(getActivity(), "layout_sponsorship_item_frame"))
                 .getLayoutParams().height = screenWidth;

        // Each optional field is applied only when non-null, so the layout's own content stays for
        // missing values.
        if (sponsorshipItem.getMainImgUrl() != null) {
            OfferwallUtils.loadImage(mainImage, sponsorshipItem.getMainImgUrl(), null);
        }
        if (sponsorshipItem.getAdvertiserName() != null) {
            title.setText(sponsorshipItem.getAdvertiserName());
        }
        if (sponsorshipItem.getEventDetail() != null) {
            description.setText(sponsorshipItem.getEventDetail());
        }

        if (sponsorshipItem.getAdType() != null) {
            campaignTypeView.setBackgroundResource(OfferwallUtils.getItemTypeDarkIcon(
                    getActivity(), sponsorshipItem.getAdType()));
        }
        if (sponsorshipItem.getPaymentCondition() != null) {
            subTitle.setText(sponsorshipItem.getPaymentCondition());
        }

        rewardText.setText(OfferwallUtils.formatSponsorshipReward(sponsorshipItem));
        // Enabled first so that only the statuses listed below end up disabled.
        rewardText.setEnabled(true);

        if (sponsorshipItem.getAttendInstruction() != null) {
            description1.setText(sponsorshipItem.getAttendInstruction());
        }
        if (sponsorshipItem.getAttention() != null) {
            description2.setText(sponsorshipItem.getAttention());
        }

        // Statuses 2, 3, 4 and 5 hide the OK button and disable the reward text, so neither can
        // start the action; any other value, such as 0, leaves both active.
        if (processingStatus == 2
            || processingStatus == 3
            || processingStatus == 5
            || processingStatus == 4) {
            okButton.setVisibility(View.GONE);
            rewardText.setEnabled(false);
        }

        // The sticker image is chosen from processingStatus by OfferwallUtils.
        stickerImage.setImageResource(
                OfferwallUtils.getStickerAltIcon(getActivity(), processingStatus));

        // Statuses 3, 4 and 5 also swap the themed look for a gray background and gray text;
        // status 2 stays disabled but keeps the theme look.
        if (processingStatus == 3
            || processingStatus == 4
            || processingStatus == 5) {
            rewardText.setBackgroundResource(
                    ResId.getDrawableId(getActivity(), "nps_bg_gray_roundrect"));
            rewardText.setTextColor(getResources().getColor(
                    ResId.getColorId(getActivity(), "nps_text_gray_gray_black2")));
        }

        backArrow.setVisibility(View.VISIBLE);
        // Reset so the first scroll away from the top counts as a change and shows the bar.
        detailTitleVisible = false;
        setDetailTitle(sponsorshipItem.getAdvertiserName());
        final ScrollView scrollView =
                (ScrollView)getView().findViewById(ResId.getId(getActivity(), "scroll_view"));
        scrollView.getViewTreeObserver()
                  .addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                      @Override public void onScrollChanged() {
                          // Any offset above 0 shows the bar and a return to 0 hides it; the
                          // listener fires on every scroll step, and setDetailTitleVisible drops
                          // repeats.
                          boolean visible = scrollView.getScrollY() > 0;
                          setDetailTitleVisible(visible);
                      }
                  });
    }

    private void bindClickListeners() {
        // Both this arrow and the one in the scroll title bar finish the activity.
        backArrow.setOnClickListener(new DebouncedClickListener() {
            @Override public void onDebouncedClick(View v) {
                getActivity().finish();
            }
        });

        // The reward text and the OK button start the same action, so disabling or hiding each one
        // separately matters.
        rewardText.setOnClickListener(new DebouncedClickListener() {
            @Override public void onDebouncedClick(View v) {
                onActionClicked();
            }
        });

        okButton.setOnClickListener(new DebouncedClickListener() {
            @Override public void onDebouncedClick(View v) {
                onActionClicked();
            }
        });
    }

    /**
     * Sets the scroll title bar's text and binds that bar's own back arrow; bindViews passes the
     * advertiser name, which may be null, and TextView shows null as empty text.
     */
    public void setDetailTitle(String text) {
        TextView titleView = (TextView)getView().findViewById(ResId.getId(getActivity(),
                                                                          "tv_detail_title"));
        titleView.setText(text);
        getView().findViewById(ResId.getId(getActivity(), "iv_detail_back_arrow"))
                 .setOnClickListener(new DebouncedClickListener() {
                     @Override public void onDebouncedClick(View v) {
                         getActivity().finish();
                     }
                 });
    }

    private void setDetailTitleVisible(boolean visible) {
        if (detailTitleVisible != visible) {
            getView().findViewById((ResId.getId(getActivity(), "layout_detail_title")))
                     .setVisibility(visible ? View.VISIBLE : View.GONE);
            detailTitleVisible = visible;
        }
    }

    /**
     * Requests the advertising ID and handles the answer in a Handler callback; the Handler is
     * created on the thread that handles the click, so the callback runs on that thread's looper.
     */
    private void onActionClicked() {
        Handler handler = new Handler(new Handler.Callback() {
            @Override public boolean handleMessage(Message msg) {
                // The ID arrives as the message's obj, and isValidAdId decides whether it can be
                // used.
                String adId = (String)msg.obj;
                if (AdvertisingIdUtil.isValidAdId(adId)) {
                    // Same gating as the show event: only status 0 with an item reports the action
                    // event.
                    if (processingStatus == 0 && sponsorshipItem != null) {
                        Bundle params = new Bundle();

                        params.putString("userId", AdiscopeSdk.getInstance().getUserId());
                        params.putString("unitId", AdvancedOfferwallActivity.getUnitId());
                        params.putInt("itemId", sponsorshipItem.getItemId());
                        params.putInt("creativesId", sponsorshipItem.getCreativesId());

                        AnalyticsReporter.getInstance().enqueue("sponsorshipDetailAction", params);
                    }

                    // Validation runs for every status once the ID is valid.
                    validateSponsorship(getActivity(), unitId, sponsorshipItem, processingStatus);
                } else {
                    // no usable advertising ID: ask the user to enable it in the settings
                    final RequiredAdidDialogFragment dialog = RequiredAdidDialogFragment.newInstance();
                    // Not cancelable, so the user can leave only through the dialog's actions, and
                    // each listener set here opens the privacy settings.
                    dialog.setCancelable(false);
                    dialog.setListener(new BaseDialogFragment.DialogActionListener() {
                        @Override public void onConfirm(DialogFragment dialog) {
                            openPrivacySettings(); // open privacy settings screen
                            dialog.dismiss(); // dialog dismiss
                        }

                        @Override public void onCancel(DialogFragment dialog) {
                            openPrivacySettings(); // open privacy settings screen
                            dialog.dismiss(); // dialog dismiss
                        }
                    });
                    // The click listener checks getActivity() because the fragment may be detached
                    // by the time the dialog is tapped.
                    dialog.setListener(new DebouncedClickListener() {
                        @Override public void onDebouncedClick(View v) {
                            if (getActivity() != null) {
                                openPrivacySettings(); // open privacy settings screen
                                dialog.dismiss(); // dialog dismiss
                            }
                        }
                    });
                    // The activity may be gone by the time the ID arrives, so the dialog is shown
                    // only while the fragment is attached.
                    if (getActivity() != null) {
                        dialog.show(getActivity().getFragmentManager(), "");
                    }
                }
                // Returning false marks the message as unhandled by the callback, so the Handler's
                // own handleMessage also runs; the base Handler's version does nothing.
                return false;
            }
        });
        // getContext() is passed, and the Handler above receives the result message.
        AdvertisingIdUtil.requestAdvertisingId(getContext(), handler);
    }

    /**
     * Tries the ads privacy settings action first and falls back to the general settings screen
     * when starting it throws, for example when no activity handles that action.
     */
    private void openPrivacySettings() {
        if (getActivity() != null) {
            Intent intent = null;
            try {
                intent = new Intent("com.google.android.gms.settings.ADS_PRIVACY");
                getActivity().startActivity(intent);
            } catch (Exception e) {
                intent = new Intent(Settings.ACTION_SETTINGS);
                getActivity().startActivity(intent);
            }
        }
    }

    /**
     * Asks the server whether the item may be used now and, if so, opens its landing URL; the
     * callback uses the final parameters and copies captured at call time, not the fragment's
     * fields.
     */
    public void validateSponsorship(final Activity activity,
            final String unitId,
            final SponsorshipItem item,
            final int processingStatus) {
        // With a null item nothing is requested and no dialog is shown.
        if (item == null) {
            return;
        }

        final int itemId = item.getItemId();
        final int creativesId = item.getCreativesId();
        // The SDK user id is sent as userAdid, together with the item and creative ids.
        String userAdid = AdiscopeSdk.getInstance().getUserId();
        final String landingUrl = item.getLandingUrl();

        Executor<SponsorshipValidateItem> call =
                NetworkClient.getApi().validateSponsorshipItem(itemId, creativesId, userAdid);
        // onResponse handles any reply, split by isSuccessful; onFailure handles a call that
        // produced no reply.
        NetworkClient.getInstance().request(call, new Callback<SponsorshipValidateItem>() {
            @Override public void onResponse(Executor<SponsorshipValidateItem> call,
                    Response<SponsorshipValidateItem> response) {
                if (response.isSuccessful()) {
                    // The body is used without a null check, so a successful reply must carry one.
                    SponsorshipValidateItem validateItem = response.body();

                    if (validateItem.isValid()) {
                        // openOfferUrl reports whether the URL was opened; only then, and only for
                        // status 0, is the offerwall reload requested and the item handed to the
                        // activity.
                        if (OfferwallUtils.openOfferUrl(activity, landingUrl, unitId, itemId,
                                                        creativesId)) {
                            switch (processingStatus) {
                            case 0:
                                AdvancedOfferwallActivity.requestReload();
                                AdvancedOfferwallActivity.setSponsorshipItem(item);
                                break;
                            default:
                                break;
                            }
                        }
                    } else {
                        int errorCode = validateItem.getErrorCode();
                        // Empty defaults mean codes without a body resource, namely 1006 and
                        // unknown codes, show only a title.
                        String errStrTitle = "";
                        String errStrBody = "";
                        boolean refreshForced = false;

                        // Each code from 1001 to 1006 selects a title resource by name, and each
                        // but 1006 also a body resource; getErrorMessage also receives the code.
                        switch (errorCode) {
                        case 1001:
                            errStrTitle = OfferwallUtils.getErrorMessage(activity,
                                    "nps_sponsorship_error_other_text1", errorCode);
                            errStrBody = OfferwallUtils.getErrorMessage(activity,
                                    "nps_sponsorship_error_other_text2", errorCode);
                            break;
                        case 1002:
                            errStrTitle = OfferwallUtils.getErrorMessage(
                                    activity, "nps_sponsorship_error_item_inactive_text1", errorCode);
                            errStrBody = OfferwallUtils.getErrorMessage(
                                    activity, "nps_sponsorship_error_item_inactive_text2", errorCode);
                            break;
                        case 1003:
                            errStrTitle = OfferwallUtils.getErrorMessage(
                                    activity, "nps_sponsorship_error_item_expired_text1", errorCode);
                            errStrBody = OfferwallUtils.getErrorMessage(
                                    activity, "nps_sponsorship_error_item_expired_text2", errorCode);
                            break;
                        case 1004:
                            errStrTitle = OfferwallUtils.getErrorMessage(
                                    activity, "nps_sponsorship_error_item_depleted_text1", errorCode);
                            errStrBody = OfferwallUtils.getErrorMessage(
                                    activity, "nps_sponsorship_error_item_depleted_text2", errorCode);
                            break;
                        case 1005:
                            errStrTitle = OfferwallUtils.getErrorMessage(
                                    activity, "nps_sponsorship_error_daily_item_depleted_text1", errorCode);
                            errStrBody = OfferwallUtils.getErrorMessage(
                                    activity, "nps_sponsorship_error_daily_item_depleted_text2", errorCode);
                            break;
                        case 1006:
                            errStrTitle = OfferwallUtils.getErrorMessage(
                                    activity, "nps_sponsorship_error_already_participated_text1", errorCode);
                            break;
                        default:
                            // unknown error value
                            errStrTitle = String.format(Locale.US, "Unknown Error(%d)", errorCode);
                            break;
                        }

                        // Codes 1003, 1004 and 1005 force a refresh: the reload is requested, the
                        // item is handed back with the true flag, and the dialog below then closes
                        // the screen when dismissed.
                        switch (errorCode) {
                        case 1003:
                        case 1004:
                        case 1005:
                            refreshForced = true;

                            AdvancedOfferwallActivity.requestReload();
                            AdvancedOfferwallActivity.setSponsorshipItem(item, true);
                            break;
                        default:
                            break;
                        }

                        // Showing a dialog can throw, for example after the activity has saved its
                        // state; any Throwable is caught, so the callback returns normally and no
                        // dialog appears.
                        try {
                            final AlertDialogFragment dialog = AlertDialogFragment.newInstance("",
                                                                                               errStrTitle, errStrBody);

                            if (refreshForced) {
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override public void onDismiss(DialogInterface dialog) {
                                        // Finishes the fragment's current activity only if the
                                        // fragment is still attached when the dialog is dismissed.
                                        if (getActivity() != null) {
                                            getActivity().finish();
                                        }
                                    }
                                });
                            }

                            dialog.show(activity.getFragmentManager(), "");
                        } catch (Throwable thr) {
                        }
                    }
                } else {
                    // A reply that is not successful is logged with its status code and shown as
                    // the unknown-error dialog with the code string "101".
                    AdiscopeLogger.error(
                            "response is not successful: status " + response.code());
                    OfferwallDialogs.showUnknownErrorDialog(activity, "101");
                }
            }

            @Override public void onFailure(Executor<SponsorshipValidateItem> call,
                    Throwable throwable) {
                // With no reply, only the server error dialog is shown; there is no reload and no
                // analytics event.
                OfferwallDialogs.showServerErrorDialog(activity);
            }
        });
    }
}
