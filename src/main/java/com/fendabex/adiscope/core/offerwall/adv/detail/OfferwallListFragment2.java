/*
 * Shows offerwall items in a ListView, with top-placed items first, regular items after them, and
 * a footer row at the end. Subclasses fill topItems and items in loadItems, and reload2 runs that
 * and then updateView, both on activity creation and on each reload call. The inner adapter reads
 * both lists live and maps a list position across them. The click listener uses the same mapping
 * to open either a sponsorship dialog, after logging an analytics event, or an offerwall item
 * dialog. bind removes an item from the lists by sponsorship id or group id and refreshes the
 * adapter.
 */
package com.fendabex.adiscope.core.offerwall.adv.detail;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.fendabex.adiscope.core.AdiscopeSdk;
import com.fendabex.adiscope.core.analytics.AnalyticsReporter;
import com.fendabex.adiscope.core.model.adv.OfferwallItem;
import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.adiscope.core.offerwall.adv.holder.ImageRowHolder;
import com.fendabex.adiscope.core.offerwall.adv.widget.DebouncedItemClickListener;
import com.fendabex.adiscope.core.offerwall.adv.widget.OfferwallDialogs;
import com.fendabex.adiscope.core.offerwall.adv.widget.OfferwallUtils;
import com.fendabex.adiscope.core.offerwall.adv.widget.ThemeResources;
import com.fendabex.adiscope.util.ResId;

import java.util.ArrayList;
import java.util.List;

/**
 * Offerwall 리스트 형태의 Fragment Class
 *
 */
public abstract class OfferwallListFragment2 extends BaseOfferwallFragment {
    protected ListView listView;
    protected OfferwallAdapter adapter;

    /**
     * Filled by subclasses in loadItems; the adapter reads these lists directly, so any change
     * must be followed by notifyDataSetChanged.
     */
    protected List<OfferwallItem> topItems = new ArrayList<>();
    protected List<OfferwallItem> items = new ArrayList<>();

    public OfferwallListFragment2() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(ResId.getLayoutId(getActivity(), "nps_fragment_base_fragment"), container, false);

        listView = layout.findViewById(ResId.getId(getActivity(), "list_content"));
        listView.setOnItemClickListener(new DebouncedItemClickListener() {
            @Override
            public void onDebouncedItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer added in updateView sits right after the last item, so its position
                // equals the combined size; with 2 top items and 3 regular ones, positions 0 to 4
                // are items and 5 is the footer, which does nothing.
                if (position >= topItems.size() + items.size()) return;

                OfferwallItem item = adapter.getItemAt(position);
                if (item.getSponsorshipItem() != null) {
                    Bundle bundle = new Bundle();
                    // The analytics event carries the user, unit, sponsorship item and creative
                    // ids, and is queued before the dialog opens.
                    bundle.putString("userId", AdiscopeSdk.getInstance().getUserId());
                    bundle.putString("unitId", AdvancedOfferwallActivity.getUnitId());
                    bundle.putInt("itemId", item.getSponsorshipItem().getItemId());
                    bundle.putInt("creativesId", item.getSponsorshipItem().getCreativesId());

                    AnalyticsReporter.getInstance().enqueue("sponsorshipClickSmall", bundle);

                    OfferwallDialogs.openSponsorshipItem(getActivity(), 0, item.getSponsorshipItem(), AdvancedOfferwallActivity.getUnitId());
                } else {
                    OfferwallDialogs.openOfferwallItem(getActivity(), 0, item, AdvancedOfferwallActivity.getUnitId());
                }
            }
        });

        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreate because updateView needs listView, which onCreateView
        // has already set up.
        reload2();
    }

    @Override
    public void reload() {
        reload2();
    }

    @Override
    public void bind(OfferwallItem clickedItem) {
        // Sponsored items are looked up by sponsorship item id in the regular list only. Other
        // items are matched by group id, first in topItems and then in items, and only the first
        // match is removed.
        if (clickedItem != null) {
            if (clickedItem.getSponsorshipItem() != null) {
                int itemId = clickedItem.getSponsorshipItem().getItemId();
                if (items != null && items.size() > 0) {
                    for (OfferwallItem i : items) {
                        if (i.getSponsorshipItem() != null) {
                            if (i.getSponsorshipItem().getItemId() == itemId) {
                                // Leaving the loop right after remove matters: continuing a
                                // for-each over a list that was just modified would throw
                                // ConcurrentModificationException.
                                items.remove(i);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
            } else {
                int groupId = clickedItem.getGroupId();
                if (topItems != null && topItems.size() > 0) {
                    for (OfferwallItem i : topItems) {
                        if (i.getGroupId() == groupId) {
                            topItems.remove(i);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            // Returning here means a group id found among the top items is never
                            // also removed from the regular list.
                            return;
                        }
                    }
                }

                if (items != null && items.size() > 0) {
                    for (OfferwallItem i : items) {
                        if (i.getGroupId() == groupId) {
                            items.remove(i);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }
    }

    private void reload2() {
        loadItems();
        updateView();
    }

    abstract void loadItems();

    void updateView() {
        // 일반 목록이 있을 경우에 어댑터를 갱신한다.
        if (items != null && items.size() > 0) {
            listView.setVisibility(View.VISIBLE);

            // The adapter and footer are created once, on the first load that has regular items;
            // later loads only notify, so the footer is never added twice.
            if (adapter == null) {
                adapter = new OfferwallAdapter(getActivity());
                listView.setAdapter(adapter);
                LayoutInflater footerInflater = getActivity().getLayoutInflater();
                View footer = footerInflater.inflate(ResId.getLayoutId(getActivity(), "nps_list_footer_offerwall"), null, false);
                listView.addFooterView(footer);
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            // With no regular items the whole list is hidden, even when topItems is not empty.
            listView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * As a non-static inner class it reads the fragment's current topItems and items on every call
     * instead of holding its own copies.
     */
    public class OfferwallAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public OfferwallAdapter(Context context) {
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return topItems.size() + items.size();
        }

        @Override
        public Object getItem(int i) {
            return getItemAt(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id, so an item's id changes whenever items before it
            // are added or removed.
            return i;
        }

        public OfferwallItem getItemAt(int position) {
            // Positions below topItems.size() index the top items; the rest are shifted down by
            // that size, so with 2 top items, position 4 returns items.get(2).
            if (position < topItems.size()) {
                return topItems.get(position);
            } else {
                return items.get(position - topItems.size());
            }
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Views are inflated and their holder built only when the ListView offers no recycled
            // row; a reused row keeps its holder in the tag and is only rebound below.
            if (view == null) {
                view = inflater.inflate(ResId.getLayoutId(getActivity(), "nps_list_item_offerwall"), parent, false);

                FrameLayout frameLayout = view.findViewById(ResId.getId(getActivity(), "layout_offerwall_item_frame"));
                frameLayout.setForeground(getResources().getDrawable(ResId.getDrawableId(getActivity(), "nps_bg_layout_pressed_btn")));

                ImageRowHolder holder = new ImageRowHolder();
                holder.icon = view.findViewById(ResId.getId(getActivity(), "iv_icon"));
                holder.divider = view.findViewById(ResId.getId(getActivity(), "view_campaign_type"));
                holder.name = view.findViewById(ResId.getId(getActivity(), "tv_title"));
                holder.description = view.findViewById(ResId.getId(getActivity(), "tv_sub_title"));
                holder.amount = view.findViewById(ResId.getId(getActivity(), "tv_reward"));
                holder.amount.setBackgroundResource(ThemeResources.getThemeDrawable(getActivity(), "_bg_round"));
                holder.amount.setTextColor(ThemeResources.getThemeColor(getActivity(), "_btn_text_color"));

                view.setTag(holder);
            }

            OfferwallItem item = getItemAt(position);
            ImageRowHolder holder = (ImageRowHolder) view.getTag();
            holder.position = position;
            // The placeholder icon is set before loading the item's icon URL so a reused row does
            // not keep showing the previous item's image.
            holder.icon.setImageResource(ResId.getDrawableId(getActivity(), "nps_ic_face_rectangle"));
            holder.name.setText(item.getTitle());
            holder.divider.setBackgroundResource(OfferwallUtils.getItemTypeDarkIcon(getActivity(), item.getAdType()));
            holder.description.setText(item.getActionDescription());
            holder.amount.setText(OfferwallUtils.formatReward(item));

            OfferwallUtils.loadImage(holder.icon, item.getIconUrl(), holder);

            return view;
        }
    }
}
