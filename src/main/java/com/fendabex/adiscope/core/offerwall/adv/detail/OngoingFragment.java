/*
 * Lists the campaigns the host activity reports as attended and marks each one valid or not
 * against the host's excluded ad types, its excluded keys and its configured providers. Each row
 * shows an action label and an inquiry button. updateList assigns the shared campaigns field that
 * the inner CampaignAdapter reads, so a refresh is a field swap followed by notifyDataSetChanged;
 * it runs from onActivityCreated and from every reload call. Tapping a row opens a campaign dialog
 * whose type depends on the valid status. The first time the list gets data, a guide dialog may be
 * shown; ticking its option suppresses it for three calendar days.
 */
package com.fendabex.adiscope.core.offerwall.adv.detail;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendabex.adiscope.core.model.adv.AdType;
import com.fendabex.adiscope.core.model.adv.CampaignDone;
import com.fendabex.adiscope.core.model.adv.OfferwallDefaultConfig;
import com.fendabex.adiscope.core.model.adv.OfferwallItem;
import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.adiscope.core.offerwall.adv.dialog.AlertDialogFragment;
import com.fendabex.adiscope.core.offerwall.adv.dialog.InquiryDialogFragment;
import com.fendabex.adiscope.core.offerwall.adv.holder.TextRowHolder;
import com.fendabex.adiscope.core.offerwall.adv.widget.DebouncedClickListener;
import com.fendabex.adiscope.core.offerwall.adv.widget.DebouncedItemClickListener;
import com.fendabex.adiscope.core.offerwall.adv.widget.NoOpDialogListener;
import com.fendabex.adiscope.core.offerwall.adv.widget.OfferwallDialogs;
import com.fendabex.adiscope.core.offerwall.adv.widget.OfferwallUtils;
import com.fendabex.adiscope.core.offerwall.adv.widget.ThemeResources;
import com.fendabex.adiscope.util.ResId;
import com.fendabex.adiscope.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Ongoing history screen. */
public class OngoingFragment extends BaseOfferwallFragment {
    /** Adapter to display a list of campaigns. */
    public class CampaignAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public CampaignAdapter(Context c) {
            // The inflater is fetched once from the context given to the constructor and reused
            // for every new row.
            inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Reads the outer fragment's campaigns field on each call, so the count follows
            // whatever list updateList last assigned; the footer row is not counted here.
            return campaigns.size();
        }

        @Override
        public Object getItem(int position) {
            return getCampaign(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable when the list contents change.
            return position;
        }

        public CampaignDone getCampaign(int position) {
            return campaigns.get(position);
        }

        /**
         * Private codes used only to choose a branch in bindActionButton; they only need to be
         * distinct.
         */
        private final int STYLE_NORMAL = 1;
        private final int STYLE_INSTALL = 2;
        private final int STYLE_EXPIRED = 3;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A null convertView means no recycled row is available. In that case the row is
            // inflated, given its pressed foreground, and a TextRowHolder caching its child views
            // is stored as the tag. Recycled rows skip this step and reuse the tag, so every field
            // below must be set on each call or a row would show an earlier campaign's values.
            if (v == null) {
                v = inflater.inflate(
                        ResId.getLayoutId(
                                getActivity(), "nps_list_item_history"
                        ), parent, false);

                // set pressed feedback
                FrameLayout layout = (FrameLayout) v.findViewById(
                        ResId.getId(getActivity(), "layout_offerwall_item_frame"));
                layout.setForeground(getResources().getDrawable(
                        ResId.getDrawableId(getActivity(), "nps_bg_layout_pressed_btn")
                ));

                TextRowHolder holder = new TextRowHolder();
                holder.icon = (ImageView) v.findViewById(ResId.getId(getActivity(), "iv_icon"));
                holder.title = (TextView) v.findViewById(ResId.getId(getActivity(), "tv_title"));
                holder.campaignTypeView =
                        v.findViewById(ResId.getId(getActivity(), "view_campaign_type"));
                holder.subtitle =
                        (TextView) v.findViewById(ResId.getId(getActivity(), "tv_sub_title"));
                holder.reward = (TextView) v.findViewById(ResId.getId(getActivity(), "tv_reward"));
                holder.date = (TextView) v.findViewById(ResId.getId(getActivity(), "tv_date"));
                holder.inquiryButton =
                        (TextView) v.findViewById(ResId.getId(getActivity(), "tv_inquiry"));

                v.setTag(holder);
            }

            CampaignDone campaign = getCampaign(position);
            TextRowHolder holder = (TextRowHolder) v.getTag();
            // The holder records the current position; it is also passed to
            // OfferwallUtils.loadImage together with the icon view.
            holder.position = position;

            // Icon
            holder.icon.setImageResource(
                    ResId.getDrawableId(getActivity(), "nps_ic_face_rectangle")
            );

            // Title
            holder.title.setText(campaign.getTitle());

            // Campaign type view
            holder.campaignTypeView.setBackgroundResource(OfferwallUtils.getItemTypeDarkIcon(
                    getActivity(),
                    campaign.getAdType()
            ));

            // Action description
            holder.subtitle.setText(campaign.getActionDescription());

            // Date : yyyy.MM.dd HH:mm format
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
            // attendTime is scaled by 1000 before it is passed to Date, which takes milliseconds.
            // The long literal keeps the product in long arithmetic: for example, 3,000,000
            // becomes 3,000,000,000, which would overflow int. The formatter uses the default
            // locale and time zone.
            holder.date.setText(dateFormat.format(new Date(campaign.getAttendTime() * 1000L)));

            // Status 0 is the only state treated as valid. Any other value, including the 4 and 5
            // that updateList sets, gets the expired style. Valid campaigns that
            // AdType.isOfferwallCPI accepts get the install-check label; other valid campaigns
            // show the reward.
            if (campaign.getValidStatus() == 0) {
                if (AdType.isOfferwallCPI(campaign.getAdType())) { // CPI type
                    bindActionButton(STYLE_INSTALL, holder, campaign);
                } else {
                    bindActionButton(STYLE_NORMAL, holder, campaign);
                }
            } else {
                bindActionButton(STYLE_EXPIRED, holder, campaign);
            }


            // Set onClick() for inquiry button
            holder.inquiryButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // A fresh listener is attached on every bind and captures this row's campaign,
                    // so a recycled row never opens the inquiry dialog for the campaign it was
                    // first built for.
                    InquiryDialogFragment dialog = InquiryDialogFragment.newInstance(campaign);
                    dialog.show(getActivity().getFragmentManager(), "");
                }
            });

            // Icon
            OfferwallUtils.loadImage(holder.icon, campaign.getIconUrl(), holder);

            return v;
        }

        /**
         * For each style, the branch sets the label's text, background and text color together, so
         * a recycled row never keeps another style's look. A style value outside the three
         * constants leaves the label as it was.
         */
        private void bindActionButton(int style, TextRowHolder holder, CampaignDone campaign) {
            switch (style) {
                case STYLE_NORMAL: { // Normal button
                    holder.reward.setBackgroundResource(ThemeResources.getThemeDrawable(
                            getActivity(), "_bg_transparent_round"));
                    holder.reward.setTextColor(ThemeResources.getBaseColor(getActivity()));
                    holder.reward.setText(OfferwallUtils.formatReward(campaign));
                }
                break;

                case STYLE_INSTALL: { // Cpi type: check install
                    holder.reward.setBackgroundResource(ThemeResources.getThemeDrawable(
                            getActivity(), "_bg_round"));
                    holder.reward.setTextColor(ThemeResources.getThemeColor(getActivity(),
                            "_btn_text_color"));
                    holder.reward.setText(getString(ResId.getStringId(
                            getActivity(), "nps_offerwall_check_install")));
                }
                break;

                case STYLE_EXPIRED: { // Expired campaign
                    holder.reward.setText(getString(ResId.getStringId(
                            getActivity(), "nps_offerwall_expired")));
                    holder.reward.setBackgroundResource(ResId.getDrawableId(
                            getActivity(), "nps_bg_gray_roundrect"));
                    holder.reward.setTextColor(getResources().getColor(
                            ResId.getColorId(getActivity(), "nps_text_gray_gray_black2")));
                }
                break;
            }
        }
    }

    /**
     * Created lazily on the first non-empty update in updateList; it stays null until the list has
     * had data.
     */
    private CampaignAdapter adapter;
    /**
     * updateList replaces this field wholesale with the list the host activity returns, so the
     * status changes made there are applied to the host's own CampaignDone objects.
     */
    List<CampaignDone> campaigns = new ArrayList<>();

    /** List layout view. */
    private ListView listView;

    public static OngoingFragment newInstance() {
        return new OngoingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResId.getLayoutId(
                getActivity(),
                "nps_fragment_history_ongoing"
        ), container, false);
        // Set ListView
        listView = (ListView) view.findViewById(ResId.getId(getActivity(), "list_content"));
        // ListView positions include the footer added in updateList, which sits at index
        // campaigns.size(). The bounds check keeps a tap on the footer from reaching
        // campaigns.get.
        listView.setOnItemClickListener(new DebouncedItemClickListener() {
            @Override
            public void onDebouncedItemClick(final AdapterView<?> parent, final View view,
                                             final int position, final long id) {
                // Tap on an item shows a dialog with campaign details
                if (position < campaigns.size()) {
                    openCampaign(position, campaigns.get(position));
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so listView is already assigned when updateList uses it.
        updateList();
    }

    @Override
    public void reload() {
        // Takes the same path as the first load, rebuilding statuses and the list from the host's
        // current data.
        updateList();
    }

    /**
     * Excluded ad types and excluded keys are merged into one set, so a key whose string equals an
     * ad type excludes that type too. Provider names come from the unit's default offerwall
     * config.
     */
    private void updateList() {
        // Collect excluded ad types and configured providers
        Set<String> filteredTypes = new HashSet<>();
        Set<String> filteredProviders = new HashSet<>();

        ArrayList<String> excludedTypes =
                ((AdvancedOfferwallActivity) getActivity()).getExcludedAdTypes();
        ArrayList<String> excludedProviders =
                ((AdvancedOfferwallActivity) getActivity()).getExcludedKeys();

        filteredTypes.addAll(excludedTypes);
        filteredTypes.addAll(excludedProviders);

        for (OfferwallDefaultConfig providerConfig
                : ((AdvancedOfferwallActivity) getActivity()).getUnitInfo()
                .getOfferwallDefaultConfig()) {
            filteredProviders.add(providerConfig.getName());
        }

        // Get ongoing campaigns
        campaigns = ((AdvancedOfferwallActivity) getActivity()).getAttendedCampaigns();

        // Check valid status
        for (CampaignDone campaign : campaigns) {
            // Check excluded AdType
            for (String excludedType : filteredTypes) {
                if (campaign.getAdType().equals(excludedType)) {
                    // Status 4 is set on every campaign whose ad type is in the merged exclusion
                    // set; the provider check below may overwrite it with 5.
                    campaign.setValidStatus(4);
                }
            }

            // Check ad type against configured providers
            boolean available = false;
            // A campaign is available when some configured provider name covers its ad type. CPA
            // covers CPA and SP_CPA; CPS covers CPS and SP_CPS; CPE covers CPE, CPI, SP_CPE and
            // SP_CPI; any other provider name covers nothing. For example, an SP_CPI campaign with
            // providers {CPA, CPE} matches on CPE and stays available, while with {CPA, CPS} it
            // gets status 5.
            for (String filteredProvider : filteredProviders) {
                if (filteredProvider.equals("CPA")) {
                    if (campaign.getAdType().equals("CPA") ||
                            campaign.getAdType().equals("SP_CPA")) {
                        available = true;
                        break;
                    }
                } else if (filteredProvider.equals("CPS")) {
                    if (campaign.getAdType().equals("CPS") ||
                            campaign.getAdType().equals("SP_CPS")) {
                        available = true;
                        break;
                    }
                } else if (filteredProvider.equals("CPE")) {
                    if (campaign.getAdType().equals("CPE") ||
                            campaign.getAdType().equals("CPI") ||
                            campaign.getAdType().equals("SP_CPE") ||
                            campaign.getAdType().equals("SP_CPI")) {
                        available = true;
                        break;
                    }
                }
            }
            // Status 5 replaces a 4 when both checks fail. A campaign that passes both checks
            // keeps whatever status it already had, because neither check sets it back to 0.
            if (!available) campaign.setValidStatus(5);
        }

        if (campaigns != null && campaigns.size() > 0) {
            // Update adapter
            listView.setVisibility(View.VISIBLE);
            // Only the first non-empty update creates the adapter, adds the footer and considers
            // the guide dialog. Later updates just notify the adapter, so the footer is never
            // added twice while the adapter exists.
            if (adapter == null) {
                adapter = new CampaignAdapter(getActivity());
                listView.setAdapter(adapter);

                // Set footer view
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View footer = inflater.inflate(ResId.getLayoutId(
                        getActivity(), "nps_list_footer_history"), null, false);
                listView.addFooterView(footer);

                // Show guide dialog
                showGuideDialog();
            } else {
                adapter.notifyDataSetChanged();
            }
        } else { // If no history list, hide listView
            // INVISIBLE hides the list but keeps its layout space.
            listView.setVisibility(View.INVISIBLE);
        }
    }

    // Ongoing guide dialog
    private void showGuideDialog() {
        // A stored value of 0 means the option was never ticked or has been cleared, and in that
        // case the dialog is shown.
        boolean showDialog = true;
        // Check shared preferences.
        long op1Millis = Utils.loadLong(
                getActivity(),
                "SHARED_OFFERWALL_OP1"
        );
        // If saved time is not 0, check display date
        if (op1Millis != 0) {
            // Compare the saved day and the two following days with today
            Calendar op1DateCal = Calendar.getInstance();
            op1DateCal.setTimeInMillis(op1Millis);
            // The day of year of the saved time, and of 24 and 48 hours later, form the
            // suppression window. If the time was saved on day 100, the dialog stays hidden on
            // days 100, 101 and 102 and is shown again on day 103. Only the day of year is
            // compared.
            int op1Date = op1DateCal.get(Calendar.DAY_OF_YEAR);
            op1DateCal.add(Calendar.HOUR_OF_DAY, 24);
            int op1Date2 = op1DateCal.get(Calendar.DAY_OF_YEAR);
            op1DateCal.add(Calendar.HOUR_OF_DAY, 24);
            int op1Date3 = op1DateCal.get(Calendar.DAY_OF_YEAR);

            int currentDate = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            // If one of them is today, don't show guide dialog
            if (op1Date == currentDate || op1Date2 == currentDate ||
                    op1Date3 == currentDate) {
                showDialog = false;
            } else { // Return to not check state
                // Outside the window the stored time is cleared, so the dialog is shown now and on
                // later loads until the option is ticked again.
                Utils.saveLong(
                        getActivity(),
                        "SHARED_OFFERWALL_OP1",
                        0
                );
            }
        }

        if (showDialog) {
            AlertDialogFragment dialog = OfferwallDialogs.createDialog(
                    getActivity(), 20);
            dialog.showOption();
            // Only onConfirm is overridden. A confirm with the option checked stores the current
            // time and starts a new three-day window; a confirm with it unchecked stores nothing.
            dialog.setListener(new NoOpDialogListener() {
                @Override
                public void onConfirm(DialogFragment dialog) {
                    AlertDialogFragment f = (AlertDialogFragment) dialog;
                    // Save state to shared preferences
                    if (f.isOptionChecked()) {
                        Utils.saveLong(
                                getActivity(),
                                "SHARED_OFFERWALL_OP1",
                                System.currentTimeMillis()
                        );
                    }
                }
            });
            dialog.show(getActivity().getFragmentManager(), "");
        }
    }

    /**
     * Open the action dialog of a campaign.
     */
    private void openCampaign(final int position, final CampaignDone campaign) {
        // A campaign with status 0 opens with type 1, and any other status opens with type 3.
        int type;
        if (campaign.getValidStatus() == 0) {
            type = 1;
        } else {
            type = 3;
        }

        // A campaign that carries a sponsorship item opens the sponsorship dialog for that item;
        // any other campaign opens the regular item dialog with the campaign itself. Both calls
        // receive the activity's unit id.
        if (campaign.getSponsorshipItem() != null) {
            OfferwallDialogs.openSponsorshipItem(getActivity(), type,
                    campaign.getSponsorshipItem(), AdvancedOfferwallActivity.getUnitId());
        } else {
            OfferwallDialogs.openOfferwallItem(getActivity(), type,
                    campaign, AdvancedOfferwallActivity.getUnitId());
        }
    }

    /**
     * Does nothing on this screen; the list is filled by updateList instead.
     */
    @Override
    public void bind(OfferwallItem offerwallItem) {

    }
}
