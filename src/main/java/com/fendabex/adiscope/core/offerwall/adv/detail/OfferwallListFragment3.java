/*
 * Builds a scrolling offerwall list from three sections: sponsorship banners, top-place offers and
 * a "best" pick per ad type. loadItems pulls item lists and unit settings from the hosting
 * AdvancedOfferwallActivity, then filters and sorts them into this fragment's list fields. The
 * inner adapter keeps references to those same list objects, so in-place refills and removals
 * appear after notifyDataSetChanged. onActivityCreated must read offerwallListTop before the first
 * load, because that load fixes the section order for the adapter's lifetime. Row clicks open a
 * sponsorship or offer dialog chosen by the row's holder tag, and a scroll listener shows the
 * total-reward header only at the very top.
 */
package com.fendabex.adiscope.core.offerwall.adv.detail;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendabex.adiscope.core.AdiscopeSdk;
import com.fendabex.adiscope.core.analytics.AnalyticsReporter;
import com.fendabex.adiscope.core.device.DeviceUtil;
import com.fendabex.adiscope.core.model.adv.BestAdsConfig;
import com.fendabex.adiscope.core.model.adv.OfferwallDefaultConfig;
import com.fendabex.adiscope.core.model.adv.OfferwallItem;
import com.fendabex.adiscope.core.model.adv.SponsorshipItem;
import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.adiscope.core.offerwall.adv.holder.DetailRowHolder;
import com.fendabex.adiscope.core.offerwall.adv.holder.ImageTextRowHolder;
import com.fendabex.adiscope.core.offerwall.adv.holder.SimpleRowHolder;
import com.fendabex.adiscope.core.offerwall.adv.widget.DebouncedItemClickListener;
import com.fendabex.adiscope.core.offerwall.adv.widget.OfferwallDialogs;
import com.fendabex.adiscope.core.offerwall.adv.widget.OfferwallUtils;
import com.fendabex.adiscope.core.offerwall.adv.widget.ThemeResources;
import com.fendabex.adiscope.util.ResId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OfferwallListFragment3 extends BaseOfferwallFragment {

	public static OfferwallListFragment3 newInstance() {
		return new OfferwallListFragment3();
	}

	private ListView listView;
	/**
	 * Sponsorship banners shown as big image rows; refilled by loadItems and shrunk by bind.
	 */
	private final List<SponsorshipItem> sponsorshipItems = new ArrayList<>();
	private final List<OfferwallItem> topPlaceItems = new ArrayList<>();
	/**
	 * Per-type best lists stay in fields so updateTotalReward can take a reward unit from them
	 * after the load; fillBestItems clears and refills each one.
	 */
	private List<OfferwallItem> bestCpeItems = new ArrayList<>();
	private List<OfferwallItem> bestCpiItems = new ArrayList<>();
	private List<OfferwallItem> bestCpaItems = new ArrayList<>();
	private List<OfferwallItem> bestCpsItems = new ArrayList<>();
	/**
	 * Joins the per-type best lists in bestAdsConfig order; the adapter shows this list, not the
	 * per-type ones.
	 */
	private final List<OfferwallItem> bestItems = new ArrayList<>();
	private OfferwallAdapter adapter;
	private View totalRewardView;

	/**
	 * When true the sections run top place, best, sponsorship; otherwise sponsorship comes first.
	 * The adapter's title-row check depends on it as well.
	 */
	boolean offerwallListTop = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResId.getLayoutId(getActivity(), "nps_fragment_base_fragment"), container, false);
		totalRewardView = view.findViewById(ResId.getId(getActivity(), "layout_total_reward"));
		listView = (ListView) view.findViewById(ResId.getId(getActivity(), "list_content"));
		// setupListeners uses listView and totalRewardView, so it must run after both lookups.
		setupListeners();
		view.findViewById(ResId.getId(getActivity(), "iv_lightning"))
				.setBackgroundResource(ThemeResources.getThemeDrawable(getActivity(), "_ic_lightning"));
		((TextView) view.findViewById(ResId.getId(getActivity(), "tv_total_reward"))).setTextColor(ThemeResources.getBaseColor(getActivity()));
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must be read before loadItems, since the first load builds the adapter with the section
		// order this flag picks.
		offerwallListTop = ((AdvancedOfferwallActivity) getActivity()).getUnitInfo().isOfferwallListTop();
		loadItems();
	}

	/**
	 * Removes the given item from the displayed lists.
	 */
	@Override
	public void bind(OfferwallItem clickedItem) {
		// A null item is ignored; a sponsorship item is matched by item ID, any other item by
		// group ID.
		if (clickedItem != null) {
			if (clickedItem.getSponsorshipItem() != null) {
				if (sponsorshipItems != null && sponsorshipItems.size() > 0) {
					for (SponsorshipItem item : sponsorshipItems) {
						if (item.getItemId() == clickedItem.getSponsorshipItem().getItemId()) {
							// Breaking right after the removal keeps the for-each iterator from
							// stepping over the changed list, which would throw.
							sponsorshipItems.remove(item);
							adapter.notifyDataSetChanged();
							break;
						}
					}
				}
			} else {
				int groupId = clickedItem.getGroupId();

				// Lists are tried in order and stop at the first removal, so one group ID never
				// removes more than one row. The displayed best section is searched before the
				// per-type CPA list.
				boolean removed = removeByGroupId(topPlaceItems, groupId);
				if (!removed) {
					removed = removeByGroupId(bestItems, groupId);
				}

				if (!removed) {
					removed = removeByGroupId(bestCpaItems, groupId);
				}
			}
		}

	}

	/**
	 * Removes only the first item with the given group ID and returns true; returns false for a
	 * null or empty list or no match. Returning straight after remove stops the for-each iterator
	 * from running on the modified list. The adapter is notified, so this needs it built, which
	 * loadItems does.
	 */
	private boolean removeByGroupId(List<OfferwallItem> offerwallItems, int groupId) {
		if (offerwallItems != null && offerwallItems.size() > 0) {
			for (OfferwallItem item : offerwallItems) {
				if (item.getGroupId() == groupId) {
					offerwallItems.remove(item);
					adapter.notifyDataSetChanged();
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public void reload() {
		// Reruns the whole load; the adapter already exists, so the lists are refilled in place,
		// the adapter notified and the total refreshed.
		loadItems();
	}



	/** Setup listeners of the list view */
	private void setupListeners() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Do nothing
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Visibility changes only while the first row is the topmost visible one: the
				// header shows when that row's top edge is exactly 0 and hides once it moves even
				// one pixel. When a later row is at the top, the last state stays.
				if (firstVisibleItem == 0) {
					if (view.getChildAt(0) != null && view.getChildAt(0).getTop() == 0) {
						totalRewardView.setVisibility(View.VISIBLE);
					} else {
						totalRewardView.setVisibility(View.INVISIBLE);
					}
				}
			}

		});

		listView.setOnItemClickListener(new DebouncedItemClickListener() {

			@Override
			public void onDebouncedItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object tag = view.getTag();
				// The holder tag tells the row kind: ImageTextRowHolder rows hold SponsorshipItem
				// objects, DetailRowHolder and SimpleRowHolder rows hold OfferwallItem objects, so
				// each cast matches its tag. A row with any other tag does nothing.
				if (tag instanceof ImageTextRowHolder) {
					SponsorshipItem item = (SponsorshipItem) adapter.getItem(position);
					Bundle bundle = new Bundle();
					// The click is queued as a sponsorshipClickBig analytics event with user,
					// unit, item and creative IDs before the dialog opens.
					bundle.putString("userId", AdiscopeSdk.getInstance().getUserId());
					bundle.putString("unitId", AdvancedOfferwallActivity.getUnitId());
					bundle.putInt("itemId", item.getItemId());
					bundle.putInt("creativesId", item.getCreativesId());

					AnalyticsReporter.getInstance().enqueue("sponsorshipClickBig", bundle);

					OfferwallDialogs.openSponsorshipItem(getActivity(), 0, (SponsorshipItem) adapter.getItem(position), AdvancedOfferwallActivity.getUnitId());
				} else if (tag instanceof DetailRowHolder
						|| tag instanceof SimpleRowHolder) {
					OfferwallDialogs.openOfferwallItem(getActivity(), 0, (OfferwallItem) adapter.getItem(position), AdvancedOfferwallActivity.getUnitId());
				}
			}

		});

	}

	/**
	 * Loads item list.
	 */
	private void loadItems() {
		sponsorshipItems.clear();
		List<OfferwallItem> cpsList = ((AdvancedOfferwallActivity) getActivity()).getCpsItems();
		List<OfferwallItem> cpiList = ((AdvancedOfferwallActivity) getActivity()).getCpiItems();
		List<OfferwallItem> cpeList = ((AdvancedOfferwallActivity) getActivity()).getCpeItems();
		List<OfferwallItem> cpaList = ((AdvancedOfferwallActivity) getActivity()).getCpaItems();
		List<String> excludedAdTypes = ((AdvancedOfferwallActivity) getActivity()).getExcludedAdTypes();
		// Only the exact string CPS in the excluded list counts as excluding that type.
		final boolean isExcludedCPS = excludedAdTypes.contains("CPS");

		List<SponsorshipItem> allSponsorshipItems = ((AdvancedOfferwallActivity) getActivity()).getSponsorshipItems();
		for (SponsorshipItem item : allSponsorshipItems) {
			// Banners flagged to hide the big banner never appear; of the rest, an SP_CPS banner
			// is kept only when CPS is not excluded, and every other ad type is kept.
			if(!item.isHideBigBanner()) {
				// exclude CPS Sponsorship 배너 when CPS Ad type is excluded
				if (item.getAdType().equals("SP_CPS")) {
					if (!isExcludedCPS) {
						sponsorshipItems.add(item);
					}
				} else {
					sponsorshipItems.add(item);
				}
			}
		}

		// top place item list
		topPlaceItems.clear();
		List<OfferwallDefaultConfig> offerwallDefaultConfigList = ((AdvancedOfferwallActivity) getActivity()).getUnitInfo().getOfferwallDefaultConfig();
		// Each config entry adds its own top-place items. CPI and CPE share one entry, so the
		// first of them adds both lists and a second one adds nothing.
		boolean cpiAndCpeAdded = false;
		// Only entries named CPI, CPE, CPA or CPS contribute; any other name leaves
		// offerwallItemList empty.
		for (OfferwallDefaultConfig offerwallDefaultConfig: offerwallDefaultConfigList) {
			List<OfferwallItem> offerwallItemList = new ArrayList<>();
			switch (offerwallDefaultConfig.getName()) {
				case "CPI":
				case "CPE":
					if (!cpiAndCpeAdded) {
						offerwallItemList.addAll(cpiList);
						offerwallItemList.addAll(cpeList);
						cpiAndCpeAdded = true;
					}
					break;
				case "CPA":
					offerwallItemList.addAll(cpaList);
					break;
				case "CPS":
					offerwallItemList.addAll(cpsList);
					break;
			}
			for (OfferwallItem offerwallItem: offerwallItemList) {
				// Just the items flagged as top place are kept from each type's list.
				if (offerwallItem.isTopPlace()) topPlaceItems.add(offerwallItem);
			}
		}

		// Ascending by top-place priority, so a lower value comes first: priorities 3, 1, 2 become
		// 1, 2, 3. Comparing instead of subtracting avoids overflow when two longs are narrowed to
		// int, and Collections.sort is stable, so equal priorities keep config order.
		Collections.sort(topPlaceItems, new Comparator<OfferwallItem>() {
			@Override
			public int compare(OfferwallItem item1, OfferwallItem item2) {
				long topPlacePriority1 = item1.getTopPlacePriority();
				long topPlacePriority2 = item2.getTopPlacePriority();
				return topPlacePriority1 < topPlacePriority2 ? -1 : (topPlacePriority1 == topPlacePriority2 ? 0 : 1);
			}

		});

		listView.setVisibility(View.VISIBLE);
		// The adapter is built only once. Every load refills the sponsorship, top-place and
		// best-ad lists in place, so the adapter shows the current items.
		List<BestAdsConfig> bestAdsConfigList = ((AdvancedOfferwallActivity) getActivity()).getUnitInfo().getBestAdsConfig();
		bestItems.clear();
		// bestItems is filled in bestAdsConfig order, which sets the order inside the best
		// section; an entry whose exposure count is 0 or below adds nothing.
		for (BestAdsConfig bestAds : bestAdsConfigList) {
			switch (bestAds.getName()) {
				case "CPA":
					if (bestAds.getExposureCount() > 0) {
						/* Add best CPA ads */
						int size = Math.min(cpaList.size(), bestAds.getExposureCount());
						fillBestItems(bestCpaItems, cpaList, size);
						bestItems.addAll(bestCpaItems);
					}
					break;
				case "CPS":
					if (!isExcludedCPS) {
						if (bestAds.getExposureCount() > 0) {
							/* Add best CPS ads */
							int size = Math.min(cpsList.size(), bestAds.getExposureCount());
							fillBestItems(bestCpsItems, cpsList, size);
							bestItems.addAll(bestCpsItems);
						}
					}
					break;
				case "CPI":
				case "CPE":
					if (bestAds.getExposureCount() > 0) {
						// pureItems collects both types' picks; tempItems receives the final
						// merged pick.
						List<OfferwallItem> pureItems = new ArrayList<>();
						List<OfferwallItem> tempItems = new ArrayList<>();
						/* Add best CPI ads */
						int size = Math.min(cpiList.size(), bestAds.getExposureCount());
						// CPI results go into bestCpeItems and CPE results into bestCpiItems.
						// updateTotalReward reads these fields by name, so the swap
						// decides which list it sees.
						fillBestItems(bestCpeItems, cpiList, size);
						pureItems.addAll(bestCpeItems);

						/* Add best CPE ads */
						size = Math.min(cpeList.size(), bestAds.getExposureCount());
						// The list filled here holds CPE items despite its name.
						fillBestItems(bestCpiItems, cpeList, size);
						pureItems.addAll(bestCpiItems);

						// The merged picks are sorted by priority again and cut to the exposure
						// count. Example: count 3, CPI gives 3 items and CPE gives 2; the 5 are
						// sorted and the 3 with the lowest priority values remain.
						fillBestItems(tempItems, pureItems, bestAds.getExposureCount());
						bestItems.addAll(tempItems);
					}
					break;
				default:
					break;
			}
		}

		// The order of the three lists passed here is the order of the sections on screen.
		if (adapter == null) {
			List<List> mainItemsList = new ArrayList<>();
			if (offerwallListTop) {
				mainItemsList.add(topPlaceItems);
				mainItemsList.add(bestItems);
				mainItemsList.add(sponsorshipItems);
			} else {
				mainItemsList.add(sponsorshipItems);
				mainItemsList.add(topPlaceItems);
				mainItemsList.add(bestItems);
			}

			adapter = new OfferwallAdapter(getActivity(), mainItemsList);
			listView.setAdapter(adapter);

			// The footer is added once, with the adapter, so reloads do not stack extra footers.
			View footerView = getActivity().getLayoutInflater().inflate(ResId.getLayoutId(getActivity(), "nps_list_footer_offerwall"), null, false);
			listView.addFooterView(footerView);
		} else {
			adapter.notifyDataSetChanged();
		}
		// Runs on every load, so the total text follows the latest lists.
		updateTotalReward();
	}

	/** Calculates and updates total reward based on loaded items */
	private void updateTotalReward() {
		// The unit comes from the first non-empty list in this order, or stays empty if all are
		// empty. Example: no top-place items and bestCpiItems holding one CPE item gives that
		// item's unit.
		String rewardUnit = "";
		if (topPlaceItems.size() > 0) {
			rewardUnit = topPlaceItems.get(0).getRewardUnit();
		} else if (bestCpiItems.size() > 0) {
			rewardUnit = bestCpiItems.get(0).getRewardUnit();
		} else if (bestCpeItems.size() > 0) {
			rewardUnit = bestCpeItems.get(0).getRewardUnit();
		} else if (bestCpaItems.size() > 0) {
			rewardUnit = bestCpaItems.get(0).getRewardUnit();
		} else if (bestCpsItems.size() > 0) {
			rewardUnit = bestCpsItems.get(0).getRewardUnit();
		}

		// getView() must be non-null here, so this works only once onCreateView has returned.
		String totalRewardText = OfferwallUtils.formatAmount(((AdvancedOfferwallActivity)getActivity()).getTotalReward(), rewardUnit, true);
		((TextView) getView().findViewById(ResId.getId(getActivity(), "tv_total_reward"))).setText(totalRewardText);
	}

	/**
	 * Fills the best items list with items sorted by priority, skipping top place and sponsorship items.
	 * @param bestItems list of best items
	 * @param allItems list of all items of an ad type
	 * @param maxBestItemCount Max capacity of best items list
	 */
	private void fillBestItems(List<OfferwallItem> bestItems, List<OfferwallItem> allItems, int maxBestItemCount) {
		// The target is cleared first, so each call gives a fresh pick and never appends to an
		// earlier one.
		bestItems.clear();

		// Sorting a copy leaves the caller's source list in its original order.
		List<OfferwallItem> tempList = new ArrayList<>(allItems);
		Collections.sort(tempList, new Comparator<OfferwallItem>() {

			@Override
			public int compare(OfferwallItem item1, OfferwallItem item2) {
				long priority1 = item1.getPriority();
				long priority2 = item2.getPriority();

				// Ascending by priority, so items with lower priority values are picked first.
				return priority1 < priority2 ? -1 : (priority1 == priority2 ? 0 : 1);
			}

		});
		for (OfferwallItem item : tempList) {
			// The cap is checked before the skip, so a limit of 0 or less yields an empty list.
			if (bestItems.size() >= maxBestItemCount) {
				break;
			}
			// Top-place and sponsorship-linked items already show in their own sections, so they
			// are never picked as best items.
			if (item.isTopPlace() || item.getSponsorshipItem() != null) {
				continue;
			}

			bestItems.add(item);
		}
	}

	/**
	 * Presents the list of lists as one flat list: positions run through the first list, then the
	 * second, and so on.
	 */
	public class OfferwallAdapter extends BaseAdapter {

		/**
		 * Holds the fragment's own list objects, so their changes show after notifyDataSetChanged.
		 */
		private List<List> mainItemsLists = new ArrayList<>();
		private final LayoutInflater inflater;

		public OfferwallAdapter(Context context, List<List> mainItemsLists) {
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mainItemsLists = mainItemsLists;
		}

		@Override
		public int getCount() {
			// The row count is the sum of the section sizes; the footer is not counted.
			int size = 0;
			for (List list : mainItemsLists) {
				size += list.size();
			}
			return size;
		}

		/**
		 * Walks the sections recursively, subtracting each size. Example: sizes 2, 1, 3 and
		 * position 4 go to (2, section 1), then (1, section 2), giving index 1 of the third list.
		 * The position must be below getCount().
		 */
		private Object getItemAt(int position, int listIndex) {
			if (position < mainItemsLists.get(listIndex).size()) {
				return mainItemsLists.get(listIndex).get(position);
			} else {
				return getItemAt(position - mainItemsLists.get(listIndex).size(), ++listIndex);
			}
		}

		@Override
		public Object getItem(int position) {
			return getItemAt(position, 0);
		}

		@Override
		public long getItemId(int position) {
			// The row ID is the position itself.
			return position;
		}

		/**
		 * The first offer row takes the recommend-title layout: row 0 when sponsorship comes last,
		 * otherwise the row right after the banners.
		 */
		private boolean isRecommendTitlePosition(int position) {
			if (offerwallListTop) {
				return position == 0;
			} else {
				return position == sponsorshipItems.size();
			}
		}

		private View createSponsorshipView(ViewGroup parent) {
			View view = inflater.inflate(ResId.getLayoutId(getActivity(), "nps_list_item_sponsorship"), parent, false);
			((FrameLayout) view.findViewById(ResId.getId(getActivity(), "layout_sponsorship_item_frame"))).
					setForeground(getResources().getDrawable(ResId.getDrawableId(getActivity(), "nps_bg_layout_pressed_btn")));
			// The banner frame's height is set to the value DeviceUtil.getScreenWidth returns.
			view.findViewById(ResId.getId(getActivity(), "layout_sponsorship_item_frame")).getLayoutParams().height =
					DeviceUtil.getScreenWidth(getActivity());
			ImageTextRowHolder holder = new ImageTextRowHolder();
			holder.icon = (ImageView) view.findViewById(ResId.getId(getActivity(), "iv_main_image"));
			holder.divider = view.findViewById(ResId.getId(getActivity(), "view_campaign_type"));
			holder.title = (TextView) view.findViewById(ResId.getId(getActivity(), "tv_title"));
			holder.subtitle = (TextView) view.findViewById(ResId.getId(getActivity(), "tv_description"));
			holder.amount = (TextView) view.findViewById(ResId.getId(getActivity(), "tv_sub_title"));
			holder.status = (TextView) view.findViewById(ResId.getId(getActivity(), "tv_reward"));
			holder.status.setBackgroundResource(ThemeResources.getThemeDrawable(getActivity(), "_bg_round"));
			holder.status.setTextColor(ThemeResources.getThemeColor(getActivity(), "_btn_text_color"));

			view.setTag(holder);
			return view;
		}

		/**
		 * When index is true the title row is the very first row and the _top variant of the
		 * layout is used.
		 */
		private View createRecommendTitleView(ViewGroup parent, boolean index) {
			String layout = index ? "nps_list_item_recommend_title_item_top" : "nps_list_item_recommend_title_item";
			View view = inflater.inflate(ResId.getLayoutId(getActivity(), layout), parent, false);
			((FrameLayout) view.findViewById(ResId.getId(getActivity(), "layout_offerwall_item_frame"))).
					setForeground(getResources().getDrawable(ResId.getDrawableId(getActivity(), "nps_bg_layout_pressed_btn")));
			DetailRowHolder holder = new DetailRowHolder();
			holder.icon = (ImageView) view.findViewById(ResId.getId(getActivity(), "iv_icon"));
			holder.name = (TextView) view.findViewById(ResId.getId(getActivity(), "tv_title"));
			holder.divider = view.findViewById(ResId.getId(getActivity(), "view_campaign_type"));
			holder.description = (TextView) view.findViewById(ResId.getId(getActivity(), "tv_sub_title"));
			holder.amount = (TextView) view.findViewById(ResId.getId(getActivity(), "tv_reward"));
			holder.amount.setBackgroundResource(ThemeResources.getThemeDrawable(getActivity(), "_bg_round"));
			holder.amount.setTextColor(ThemeResources.getThemeColor(getActivity(), "_btn_text_color"));

			view.setTag(holder);
			return view;
		}

		private View createOfferwallView(ViewGroup parent) {
			View view = inflater.inflate(ResId.getLayoutId(getActivity(), "nps_list_item_offerwall"), parent, false);
			((FrameLayout) view.findViewById(ResId.getId(getActivity(), "layout_offerwall_item_frame")))
					.setForeground(getResources().getDrawable(ResId.getDrawableId(getActivity(), "nps_bg_layout_pressed_btn")));
			SimpleRowHolder holder = new SimpleRowHolder();
			holder.icon = (ImageView) view.findViewById(ResId.getId(getActivity(), "iv_icon"));
			holder.title = (TextView) view.findViewById(ResId.getId(getActivity(), "tv_title"));
			holder.divider = view.findViewById(ResId.getId(getActivity(), "view_campaign_type"));
			holder.subtitle = (TextView) view.findViewById(ResId.getId(getActivity(), "tv_sub_title"));
			holder.amount = (TextView) view.findViewById(ResId.getId(getActivity(), "tv_reward"));
			holder.amount.setBackgroundResource(ThemeResources.getThemeDrawable(getActivity(), "_bg_round"));
			holder.amount.setTextColor(ThemeResources.getThemeColor(getActivity(), "_btn_text_color"));

			view.setTag(holder);
			return view;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Sponsorship items use the big banner row; every other item is an OfferwallItem.
			boolean isVertical = getItem(position) instanceof SponsorshipItem;
			if (convertView == null) {
				if (isVertical) {
					convertView = createSponsorshipView(parent);
				} else if (isRecommendTitlePosition(position)){
					convertView = createRecommendTitleView(parent, position == 0);
				} else {
					convertView = createOfferwallView(parent);
				}
			}

			if (isVertical) {
				// BaseAdapter reports a single view type, so ListView may hand back a recycled row
				// of any kind; the holder tag is checked and a new view is inflated when it does
				// not match.
				if (!(convertView.getTag() instanceof ImageTextRowHolder)) {
					convertView = createSponsorshipView(parent);
				}
				ImageTextRowHolder holder = (ImageTextRowHolder) convertView.getTag();
				SponsorshipItem item = (SponsorshipItem) getItem(position);
				// The row position is stored on the holder, which is passed to loadImage with the
				// image URL.
				holder.position = position;
				// Clearing the image stops a recycled row from showing the previous banner while
				// the new one loads.
				holder.icon.setImageDrawable(null);
				holder.title.setText(item.getAdvertiserName());
				holder.subtitle.setText(item.getEventDetail());
				holder.divider.setBackgroundResource(OfferwallUtils.getItemTypeIcon(getActivity(), item.getAdType()));
				holder.amount.setText(item.getPaymentCondition());
				final TextView button = holder.status;
				button.setText(OfferwallUtils.formatSponsorshipReward(item));
				OfferwallUtils.loadImage(holder.icon, item.getMainImgUrl(), holder);
			} else {
				// This check holds only for non-sponsorship items, since sponsorship items take
				// the branch above.
				if (isRecommendTitlePosition(position)) {
					if (!(convertView.getTag() instanceof DetailRowHolder)) {
						convertView = createRecommendTitleView(parent, position == 0 ? true : false);
					}
					DetailRowHolder holder = (DetailRowHolder) convertView.getTag();
					OfferwallItem item = (OfferwallItem) getItem(position);
					holder.position = position;
					// A placeholder icon is set before loadImage, so a recycled row never keeps
					// the previous offer's icon.
					holder.icon.setImageResource(ResId.getDrawableId(getActivity(), "nps_ic_face_rectangle"));
					holder.name.setText(item.getTitle());
					holder.divider.setBackgroundResource(OfferwallUtils.getItemTypeIcon(getActivity(), item.getAdType()));
					holder.description.setText(item.getActionDescription());
					holder.amount.setText(OfferwallUtils.formatReward(item));
					OfferwallUtils.loadImage(holder.icon, item.getIconUrl(), holder);
				} else {
					if (!(convertView.getTag() instanceof SimpleRowHolder)) {
						convertView = createOfferwallView(parent);
					}
					SimpleRowHolder holder = (SimpleRowHolder) convertView.getTag();
					OfferwallItem item = (OfferwallItem) getItem(position);
					holder.position = position;
					holder.icon.setImageResource(ResId.getDrawableId(getActivity(), "nps_ic_face_rectangle"));
					holder.title.setText(item.getTitle());
					holder.divider.setBackgroundResource(OfferwallUtils.getItemTypeIcon(getActivity(), item.getAdType()));
					holder.subtitle.setText(item.getActionDescription());
					holder.amount.setText(OfferwallUtils.formatReward(item));
					OfferwallUtils.loadImage(holder.icon, item.getIconUrl(), holder);
				}
			}

			return convertView;
		}
	}
}
