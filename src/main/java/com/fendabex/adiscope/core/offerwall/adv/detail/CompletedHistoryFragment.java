/*
 * Lists the completed campaigns held by the hosting AdvancedOfferwallActivity in a ListView, one
 * row per CampaignDone with title, completed count, reward, completion date and an inquiry
 * control. refreshList copies the activity's list into the shared campaignDones field, and the
 * inner adapter reads that field on every getCount and getView call. The adapter and the list
 * footer are created together on the first refresh that finds data; later refreshes only notify
 * the adapter. Tapping a row opens a sponsorship or offerwall item dialog, and tapping the inquiry
 * view opens an InquiryDialogFragment for that campaign.
 */
package com.fendabex.adiscope.core.offerwall.adv.detail;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendabex.adiscope.core.model.adv.CampaignDone;
import com.fendabex.adiscope.core.model.adv.OfferwallItem;
import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.adiscope.core.offerwall.adv.dialog.InquiryDialogFragment;
import com.fendabex.adiscope.core.offerwall.adv.holder.TextRowHolder;
import com.fendabex.adiscope.core.offerwall.adv.widget.DebouncedClickListener;
import com.fendabex.adiscope.core.offerwall.adv.widget.OfferwallDialogs;
import com.fendabex.adiscope.core.offerwall.adv.widget.OfferwallUtils;
import com.fendabex.adiscope.util.ResId;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CompletedHistoryFragment extends BaseOfferwallFragment {
    /**
     * Stays null until the first refreshList call that finds data; refreshList uses that null to
     * tell the first fill from later ones.
     */
    private CampaignDoneAdapter adapter;

    /**
     * Replaced on every refresh and read directly by CampaignDoneAdapter, so the adapter always
     * shows the list fetched last.
     */
    List<CampaignDone> campaignDones;

    private ListView listView;

    /**
     * Takes no arguments; the rows come from the activity, not from fragment arguments.
     */
    public static CompletedHistoryFragment newInstance() {
        return new CompletedHistoryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResId.getLayoutId(getActivity(),
                                                    "nps_fragment_history_completed"), container, false);

        // Stored for refreshList, which runs later from onActivityCreated and reload and needs the
        // list view already found.
        listView = (ListView)v.findViewById(ResId.getId(getActivity(), "list_content"));

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here because refreshList casts getActivity() and uses listView, and both are
        // available by this point.
        refreshList();
    }

    @Override
    public void reload() {
        // Re-reads the activity's list so the rows match its current completed campaigns.
        this.refreshList();
    }

    private void refreshList() {
        // A fresh reference is taken on each refresh; the cast throws ClassCastException if
        // another activity hosts this fragment.
        campaignDones = ((AdvancedOfferwallActivity)getActivity()).getDoneCampaigns();

        if (campaignDones != null && campaignDones.size() > 0) {
            listView.setVisibility(View.VISIBLE);

            // The footer is added only in the branch that creates the adapter, so it is added
            // once; adding it on every refresh would stack footers.
            if (adapter == null) {
                adapter = new CampaignDoneAdapter(getActivity());
                listView.setAdapter(adapter);

                View footerView = getActivity().getLayoutInflater()
                        .inflate(ResId.getLayoutId(getActivity(), "nps_list_footer_history"), null,
                                 false);
                listView.addFooterView(footerView);
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            // INVISIBLE hides the list but keeps its layout space.
            listView.setVisibility(View.INVISIBLE);
            if (adapter != null) {
                // An existing adapter calls campaignDones.size() in getCount, so a null list is
                // swapped for an empty one before notifying; with no adapter yet, nothing reads
                // the field.
                if (campaignDones == null) {
                    campaignDones = Collections.emptyList();
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds the status text as count, count unit, a space, mark string, a space, then for counts
     * above 1 only the total unit and a space, then the reward. For count 3 and reward R this
     * gives "3" + unit + " " + mark + " " + total unit + " " + R; for count 1 the total unit and
     * its space are left out.
     */
    private String formatCompletedCount(int completedCount, String rewardString) {
        StringBuilder strBuilder = new StringBuilder("");
        strBuilder.append(String.valueOf(completedCount));
        strBuilder.append(getActivity().getString(ResId.getStringId(getActivity(),
                                                                    "nps_offerwall_completed_count_detail_unit")));
        strBuilder.append(" ");
        strBuilder.append(getActivity().getString(ResId.getStringId(getActivity(),
                                                                    "nps_offerwall_completed_count_detail_mark")));
        strBuilder.append(" ");
        if (completedCount > 1) {
            strBuilder.append(getActivity().getString(ResId.getStringId(getActivity(),
                                                                        "nps_offerwall_completed_count_total_unit")));
            strBuilder.append(" ");
        }
        strBuilder.append(rewardString);

        return strBuilder.toString();
    }

    /**
     * Left empty: rows are rendered from the activity's list, not from one bound item.
     */
    @Override
    public void bind(OfferwallItem item) {

    }

    /**
     * Non-static inner class so it can read the enclosing fragment's campaignDones and
     * getActivity(); it keeps no copy of the data.
     */
    public class CampaignDoneAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;

        public CampaignDoneAdapter(Context context) {
            layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Throws if campaignDones is null; refreshList replaces a null list before notifying
            // an existing adapter.
            return campaignDones.size();
        }

        @Override
        public Object getItem(int position) {
            return getCampaignDone(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable when the list changes order.
            return position;
        }

        public CampaignDone getCampaignDone(int index) {
            return campaignDones.get(index);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            // Inflation and view lookups happen only for a new row; a recycled convertView already
            // carries its TextRowHolder as its tag.
            if (convertView == null) {
                convertView = layoutInflater.inflate(ResId.getLayoutId(getActivity(),
                                                                       "nps_list_item_history"), container, false);

                FrameLayout frame = (FrameLayout)convertView
                        .findViewById(ResId.getId(getActivity(), "layout_offerwall_item_frame"));
                // The pressed-state drawable is set as a foreground so the touch feedback draws
                // over the row's content.
                frame.setForeground(getResources().getDrawable(
                        ResId.getDrawableId(getActivity(), "nps_bg_layout_pressed_btn")));

                TextRowHolder rowHolder = new TextRowHolder();
                rowHolder.iconImage = (ImageView)convertView
                        .findViewById(ResId.getId(getActivity(), "iv_icon"));
                rowHolder.subTitleText = (TextView)convertView
                        .findViewById(ResId.getId(getActivity(), "tv_sub_title"));
                rowHolder.status = (TextView)convertView
                        .findViewById(ResId.getId(getActivity(), "tv_reward_detail"));
                rowHolder.campaignTypeView = convertView
                        .findViewById(ResId.getId(getActivity(), "view_campaign_type"));
                rowHolder.titleText = (TextView)convertView
                        .findViewById(ResId.getId(getActivity(), "tv_title"));
                rowHolder.subTitleText = (TextView)convertView
                        .findViewById(ResId.getId(getActivity(), "tv_sub_title"));
                rowHolder.rewardText = (TextView)convertView
                        .findViewById(ResId.getId(getActivity(), "tv_reward"));
                rowHolder.title = (TextView)convertView
                        .findViewById(ResId.getId(getActivity(), "tv_date_desc"));
                rowHolder.subtitle = (TextView)convertView
                        .findViewById(ResId.getId(getActivity(), "tv_date"));
                rowHolder.reward = (TextView)convertView
                        .findViewById(ResId.getId(getActivity(), "tv_inquiry"));

                // These visibilities are set only when a row is inflated and the binding below
                // never changes them, so recycled rows keep them.
                rowHolder.status.setVisibility(View.VISIBLE);
                rowHolder.campaignTypeView.setVisibility(View.GONE);
                rowHolder.subTitleText.setVisibility(View.GONE);
                rowHolder.rewardText.setVisibility(View.GONE);

                convertView.setTag(rowHolder);
            }

            // Everything below runs for new and recycled rows alike, so it must overwrite every
            // per-row value or an earlier row's data would show.
            final CampaignDone campaignDone = getCampaignDone(position);
            TextRowHolder holder = (TextRowHolder)convertView.getTag();
            String rewardString = OfferwallUtils.formatAmount(campaignDone.getRewardAmount(),
                                                              campaignDone.getRewardUnit(), false);

            // The holder, position included, is passed to loadImage below as its third argument.
            holder.position = position;
            holder.iconImage.setImageResource(
                    ResId.getDrawableId(getActivity(), "nps_ic_face_rectangle"));
            holder.titleText.setText(campaignDone.getTitle());
            holder.status
                    .setText(formatCompletedCount(campaignDone.getRewardCount(), rewardString));
            holder.campaignTypeView.setBackgroundResource(OfferwallUtils.getItemTypeIcon(getActivity(),
                                                                          campaignDone.getAdType()));
            holder.subTitleText.setText(campaignDone.getActionDescription());
            holder.rewardText.setText(OfferwallUtils.formatAmount(campaignDone.getRewardAmount(),
                                                         campaignDone.getRewardUnit(), false));
            holder.title.setText(getActivity().getString(ResId.getStringId(getActivity(),
                                                                           "nps_offerwall_completed_date")));
            // setup date subTitle
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm");
            // getDoneTime is multiplied by 1000L, so it is read as seconds since the epoch; the
            // long literal makes the product a long even if the getter returns int, so
            // 1,600,000,000 s becomes 1,600,000,000,000 ms without overflow. The text uses the
            // device's default locale and time zone.
            holder.subtitle.setText(formatter.format(new Date(campaignDone.getDoneTime() * 1000L)));

            View view = convertView
                    .findViewById(ResId.getId(getActivity(), "layout_offerwall_item_frame"));
            // A new listener is set on every bind, replacing the one left from the row's previous
            // position, so the click acts on this row's campaignDone.
            view.setOnClickListener(new DebouncedClickListener() {
                @Override public void onDebouncedClick(View v) {
                    // A campaign linked to a sponsorship item opens that item's dialog; any other
                    // opens the generic offerwall item dialog with the CampaignDone itself.
                    if (campaignDone.getSponsorshipItem() != null) {
                        OfferwallDialogs.openSponsorshipItem(getActivity(),
                                2,
                                campaignDone.getSponsorshipItem(), AdvancedOfferwallActivity.getUnitId());
                    } else {
                        OfferwallDialogs.openOfferwallItem(getActivity(),
                                2,
                                campaignDone, AdvancedOfferwallActivity.getUnitId());
                    }
                }
            });

            holder.reward.setOnClickListener(new DebouncedClickListener() {
                @Override public void onDebouncedClick(View v) {
                    // Shown through the activity's framework FragmentManager with an empty tag.
                    InquiryDialogFragment.newInstance(campaignDone).show(
                            getActivity().getFragmentManager(), "");
                }
            });

            // Runs after the placeholder icon is set above, so the previous row's icon is cleared
            // before this load starts.
            OfferwallUtils.loadImage(holder.iconImage, campaignDone.getIconUrl(), holder);

            return convertView;
        }
    }
}
