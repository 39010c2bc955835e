/*
 * Offerwall screen: on creation it reads a unit configuration and a list of excluded ad types from
 * the launching intent, then sends three requests at once (sponsorships, offerwall campaigns and
 * user history) and counts them down in pendingRequests. When the last one answers, it merges the
 * three results into per-type lists sorted by reward and shows the unit's chosen tab; the hosted
 * fragments read these lists through the public getters. SubMenuManager owns the two rows of
 * sub-menu buttons, and FragmentSwitcher shows, or adds on first use, one fragment per tag.
 * ClickCounter keeps per-tab view counts through Utils and reports them together as one analytics
 * event. Other screens talk back through static state (the last picked item, a reload flag and a
 * refresh counter), which onResume consumes.
 */
package com.fendabex.adiscope.core.offerwall.adv.act;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendabex.adiscope.core.AdiscopeSdk;
import com.fendabex.adiscope.core.analytics.AnalyticsReporter;
import com.fendabex.adiscope.core.device.AdiscopeLogger;
import com.fendabex.adiscope.core.device.DeviceUtil;
import com.fendabex.adiscope.core.model.adv.AdType;
import com.fendabex.adiscope.core.model.adv.CampaignDone;
import com.fendabex.adiscope.core.model.adv.OfferwallDefaultConfig;
import com.fendabex.adiscope.core.model.adv.OfferwallInfo;
import com.fendabex.adiscope.core.model.adv.OfferwallItem;
import com.fendabex.adiscope.core.model.adv.OfferwallUnitInfo;
import com.fendabex.adiscope.core.model.adv.Sponsorship;
import com.fendabex.adiscope.core.model.adv.SponsorshipItem;
import com.fendabex.adiscope.core.model.adv.UserHistory;
import com.fendabex.adiscope.core.network.NetworkClient;
import com.fendabex.adiscope.core.offerwall.adv.detail.BaseOfferwallFragment;
import com.fendabex.adiscope.core.offerwall.adv.detail.CompletedHistoryFragment;
import com.fendabex.adiscope.core.offerwall.adv.detail.CpsOfferwallListFragment;
import com.fendabex.adiscope.core.offerwall.adv.detail.DefaultOfferwallFragment;
import com.fendabex.adiscope.core.offerwall.adv.detail.HelpFragment;
import com.fendabex.adiscope.core.offerwall.adv.detail.OfferwallListFragment;
import com.fendabex.adiscope.core.offerwall.adv.detail.OfferwallListFragment3;
import com.fendabex.adiscope.core.offerwall.adv.detail.OngoingFragment;
import com.fendabex.adiscope.core.offerwall.adv.widget.BitmapCache;
import com.fendabex.adiscope.core.offerwall.adv.widget.SubmenuItemView;
import com.fendabex.adiscope.core.support.v4.app.Fragment;
import com.fendabex.adiscope.core.support.v4.app.FragmentActivity;
import com.fendabex.adiscope.core.support.v4.app.FragmentManager;
import com.fendabex.adiscope.core.support.v4.app.FragmentTransaction;
import com.fendabex.adiscope.util.ResId;
import com.fendabex.adiscope.util.Utils;
import com.fendabex.adiscope.util.nrest.Executor;
import com.fendabex.adiscope.util.nrest.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdvancedOfferwallActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * One cache object held statically, so it is shared by every instance of this screen and
     * outlives each of them.
     */
    public static BitmapCache bitmapCache = new BitmapCache();

    /**
     * Keeps one persisted counter per sub-tab, each read, incremented and written back through
     * Utils under a fixed key, and reports them all in a single analytics event when flushed.
     */
    private static class ClickCounter {
        /**
         * Used only as the context for Utils.loadLong and Utils.saveLong.
         */
        private Activity activity;

        /**
         * Flushing at construction reports counts that were saved but never sent, for example by a
         * process that ended before onDestroy ran.
         */
        public ClickCounter(Activity activity) {
            this.activity = activity;
            // The counters are zeroed after a successful enqueue, so this call and the one in
            // onDestroy never report the same clicks twice.
            flushClickCounts();
        }

        /**
         * Each count method does a load, add one, save round trip. Two calls for the same tab that
         * interleave could therefore both save the same value.
         */
        public void countRecommendClick() {
            long recommendCount = Utils.loadLong(activity, "SHARED_CLICK_RECOMMEND");
            recommendCount++;
            Utils.saveLong(activity, "SHARED_CLICK_RECOMMEND", recommendCount);
        }

        public void countInstallClick() {
            long cpiCount = Utils.loadLong(activity, "SHARED_CLICK_INSTALL");
            cpiCount++;
            Utils.saveLong(activity, "SHARED_CLICK_INSTALL", cpiCount);
        }

        public void countCpaClick() {
            long cpaCount = Utils.loadLong(activity, "SHARED_CLICK_CPA");
            cpaCount++;
            Utils.saveLong(activity, "SHARED_CLICK_CPA", cpaCount);
        }

        public void countOngoingClick() {
            long ongoingCount = Utils.loadLong(activity, "SHARED_CLICK_ONGOING");
            ongoingCount++;
            Utils.saveLong(activity, "SHARED_CLICK_ONGOING", ongoingCount);
        }

        public void countCompleteClick() {
            long completeCount = Utils.loadLong(activity, "SHARED_CLICK_COMPLETE");
            completeCount++;
            Utils.saveLong(activity, "SHARED_CLICK_COMPLETE", completeCount);
        }

        public void countHelpClick() {
            long helpCount = Utils.loadLong(activity, "SHARED_CLICK_HELP");
            helpCount++;
            Utils.saveLong(activity, "SHARED_CLICK_HELP", helpCount);
        }

        /**
         * Reads all seven counters, enqueues them under the "offerwallTabClick" event name, and
         * then resets them. The CPS counter is read and reset here, but no count method in this
         * class increments it.
         */
        public void flushClickCounts() {
            try {
                long recommendCount = Utils.loadLong(activity, "SHARED_CLICK_RECOMMEND");
                long cpiCount = Utils.loadLong(activity, "SHARED_CLICK_INSTALL");
                long cpaCount = Utils.loadLong(activity, "SHARED_CLICK_CPA");
                long cpsCount = Utils.loadLong(activity, "SHARED_CLICK_CPS");
                long ongoingCount = Utils.loadLong(activity, "SHARED_CLICK_ONGOING");
                long completeCount = Utils.loadLong(activity, "SHARED_CLICK_COMPLETE");
                long helpCount = Utils.loadLong(activity, "SHARED_CLICK_HELP");

                // When every counter is zero, nothing is sent and nothing is written. Example:
                // counts 2, 0, 1, 0, 0, 0, 0 sum to 3, so the event is sent.
                if (recommendCount + cpiCount + cpaCount + cpsCount + ongoingCount + completeCount + helpCount == 0)
                    return;

                // Bundle keys are positional: freeChargingStation1 to 4 carry the recommend,
                // install, CPA and CPS counts, and participationList1 to 3 carry the ongoing,
                // complete and help counts.
                Bundle params = new Bundle();
                params.putString("userId", AdiscopeSdk.getInstance().getUserId());
                params.putString("unitId", AdvancedOfferwallActivity.getUnitId());
                params.putLong("freeChargingStation1", recommendCount);
                params.putLong("freeChargingStation2", cpiCount);
                params.putLong("freeChargingStation3", cpaCount);
                params.putLong("freeChargingStation4", cpsCount);
                params.putLong("participationList1", ongoingCount);
                params.putLong("participationList2", completeCount);
                params.putLong("participationList3", helpCount);
                // The reset below runs only after enqueue returns without throwing. If the enqueue
                // fails, the catch skips the reset, and the counts stay for the next flush.
                AnalyticsReporter.getInstance().enqueue("offerwallTabClick", params);

                // Counters are zeroed one by one. If a save throws partway through, the counters
                // before it are cleared and the ones after it keep their values.
                Utils.saveLong(activity, "SHARED_CLICK_RECOMMEND", 0L);
                Utils.saveLong(activity, "SHARED_CLICK_INSTALL", 0L);
                Utils.saveLong(activity, "SHARED_CLICK_CPA", 0L);
                Utils.saveLong(activity, "SHARED_CLICK_CPS", 0L);
                Utils.saveLong(activity, "SHARED_CLICK_ONGOING", 0L);
                Utils.saveLong(activity, "SHARED_CLICK_COMPLETE", 0L);
                Utils.saveLong(activity, "SHARED_CLICK_HELP", 0L);
            } catch (Throwable th) {
            }
        }
    }

    /**
     * Set by setOfferwallItem or setSponsorshipItem from outside this screen, and read once by
     * removeSelectedItems on the next onResume, which then clears it.
     */
    public static OfferwallItem lastOfferwallItem = null;
    public static SponsorshipItem lastSponsorshipItem = null;
    public static OfferwallItem lastRemovableOfferwallItem = null;
    public static SponsorshipItem lastRemovableSponsorshipItem = null;

    /**
     * Set by requestReload. onResume reads it, clears it, and switches the screen to the
     * ongoing-history tab.
     */
    private static boolean needsReload = false;
    /**
     * Static, so getUnitId works without an instance; onCreate overwrites it each time the screen
     * is launched with extras.
     */
    private static String unitId = null;
    private static int refreshCount = 0;    // 탭갱신 카운트
    /**
     * Lets the static closeOfferwall reach the live screen. Only the instance that registered
     * itself clears it in onDestroy.
     */
    private static AdvancedOfferwallActivity runningInstance = null;

    /**
     * Created in onCreate before any view or callback uses them; the menu and click code depends
     * on all three being present.
     */
    FragmentSwitcher fragmentSwitcher;
    SubMenuManager subMenuManager;
    ClickCounter clickCounter;

    /**
     * Excluded ad types with an "SP_" prefix, sent with the sponsorship request.
     */
    private ArrayList<String> excludedKeys = new ArrayList<>();
    /**
     * The same excluded ad types without a prefix, sent with the offerwall request.
     */
    private ArrayList<String> excludedAdTypes = new ArrayList<>();
    /**
     * The item lists below are filled by buildItemLists and are handed out live by the getters;
     * startLoading clears them before each load.
     */
    private List<SponsorshipItem> sponsorshipItems = new ArrayList<>();
    private List<OfferwallItem> cpiItems = new ArrayList<>();
    private List<OfferwallItem> cpeItems = new ArrayList<>();
    private List<OfferwallItem> cpaItems = new ArrayList<>();
    private List<OfferwallItem> cpsItems = new ArrayList<>();
    /**
     * After buildItemLists these two fields may point at the lists inside userHistory rather than
     * at these initial empty lists.
     */
    private List<CampaignDone> attendedCampaigns = new ArrayList<>();
    private List<CampaignDone> doneCampaigns = new ArrayList<>();

    /**
     * The full-screen overlay shown while requests are in flight. It has its own close button so
     * the user can leave during loading.
     */
    private View loadingLayout;
    private View offerwallTab;
    private View historyTab;

    /**
     * Read from the intent. initViews uses it to build the menu and onRequestCompleted uses it to
     * pick the first tab, so it must be non-null once the unit id check passes.
     */
    private OfferwallUnitInfo unitInfo;
    /**
     * True between onCreate and onDestroy. Every network callback checks it first so that no views
     * or lists are touched after the screen is destroyed.
     */
    private boolean active;

    /**
     * Raw server results. The load callbacks filter them in place, and buildItemLists and
     * fetchUserHistory derive the display lists from them.
     */
    private Sponsorship sponsorship;
    private OfferwallInfo offerwallInfo;
    private UserHistory userHistory;

    /**
     * Countdown of outstanding initial requests. startLoading sets it, and each of the three load
     * callbacks decrements it through onRequestCompleted.
     */
    private int pendingRequests;

    /**
     * Startup order matters. The helpers are created first, the intent is read, then the views are
     * inflated (which builds the menus from unitInfo), then loading starts, and the status bar is
     * coloured last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an initialized SDK there is no user id for the requests, so the screen closes at
        // once.
        if (!AdiscopeSdk.getInstance().isInitialized()) {
            finish();
            return;
        }
        // Set before any request is made, so the callbacks accept their results.
        this.active = true;
        runningInstance = this;
        this.fragmentSwitcher = new FragmentSwitcher(this);
        this.subMenuManager = new SubMenuManager(this);
        // The ClickCounter constructor flushes right away, which reads the static unit id at this
        // point.
        this.clickCounter = new ClickCounter(this);

        if (getIntent() != null && getIntent().getExtras() != null) {
            this.unitInfo = (OfferwallUnitInfo) getIntent().getSerializableExtra("BUNDLE_OFFERWALL_UNIT_INFO");
            unitId = getIntent().getStringExtra("BUNDLE_UNIT_ID");

            // Each excluded type is stored twice: once with an "SP_" prefix for the sponsorship
            // request, and once unchanged for the offerwall request. Example: "CPS" becomes
            // "SP_CPS" and "CPS".
            ArrayList<String> tempAdTypeList = (ArrayList<String>) getIntent().getSerializableExtra("BUNDLE_EXCLUDE_AD_TYPE_LIST");
            for (String adType : tempAdTypeList) {
                this.excludedKeys.add("SP_" + adType);
                this.excludedAdTypes.add(adType);
            }
        }

        // Both a missing extra and an empty string end the screen here, before any view is
        // inflated.
        if (TextUtils.isEmpty(unitId)) {
            finish();
            return;
        }

        // Must run before startLoading, because startLoading shows loadingLayout, and initViews is
        // what finds it.
        this.initViews();

        startLoading();

        // Colours the status bar to match the main menu background that initViews sets.
        applyStatusBarColor(this);
    }

    /**
     * Clearing active makes any request still in flight drop its result when it arrives.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.active = false;
        // A newer instance may already have replaced runningInstance. The identity check keeps
        // this instance's destroy from unregistering it.
        if (runningInstance == this) {
            runningInstance = null;
        }
        // clickCounter is null when onCreate finished early because the SDK was not initialized,
        // hence the check.
        if (this.clickCounter != null) {
            this.clickCounter.flushClickCounts();
        }
    }

    /**
     * Runs each time the screen comes back to the front, for example after the user opens a
     * campaign elsewhere and returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Applies the item picked on another screen, so that it disappears from the lists before
        // the user sees them again.
        removeSelectedItems();

        // Another screen asked for a reload, so the history tab is shown with its ongoing sub-tab
        // selected.
        if (needsReload) {
            needsReload = false;

            updateTabsForHistory();
            subMenuManager.showHistoryMenu();
            subMenuManager.selectMenu(FragmentSwitcher.TAG_ONGOING);
        }

        // History is fetched again only when a refresh was requested and one of the three history
        // sub-tabs is in front. The offer tabs are left as they are.
        if (this.fragmentSwitcher != null && refreshCount > 0) {
            String currentScreen = fragmentSwitcher.getCurrentTag();
            // getCurrentTag is never null, because it starts as an empty string, so this switch on
            // a string cannot throw for an unset tag.
            switch (currentScreen) {
                case FragmentSwitcher.TAG_ONGOING:
                case FragmentSwitcher.TAG_COMPLETE:
                case FragmentSwitcher.TAG_HELP:
                    flushPending();
                    break;
            }
        }
    }

    /**
     * Every clickable view in this screen uses its String tag as a command: close, the two main
     * tabs, or one of the seven sub-tab tags.
     */
    @Override
    public void onClick(View v) {
        // Views with no tag, or with an empty tag, are ignored.
        String currentTag = (String) v.getTag();
        if (TextUtils.isEmpty(currentTag)) return;
        switch (currentTag) {
            // Both the top close button and the loading overlay's close button carry this tag.
            case "TAG_CLOSE":
                finish();
                break;
            case "TAG_TAB_OFFERWALL":
                selectTab(currentTag);
                break;
            // Opening the history tab also fetches history again if a refresh is pending.
            case "TAG_TAB_HISTORY":
                selectTab(currentTag);
                flushPending();
                break;
            // Sub-tab buttons change which button is checked in their row, then show their
            // fragment and count the click.
            case FragmentSwitcher.TAG_RECOMMEND:
            case FragmentSwitcher.TAG_CPI:
            case FragmentSwitcher.TAG_CPA:
            case FragmentSwitcher.TAG_EVENT:
            case FragmentSwitcher.TAG_ONGOING:
            case FragmentSwitcher.TAG_COMPLETE:
            case FragmentSwitcher.TAG_HELP:
                subMenuManager.checkMenuItem(v);
                recordTabClick(currentTag);
                break;
        }
    }

    /**
     * The status bar colour can only be set on API 21 and up, and it takes effect only when the
     * window draws the system bar backgrounds itself, which is what the flag enables.
     */
    private void applyStatusBarColor(Activity activity) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(com.fendabex.adiscope.core.offerwall.adv.widget.ThemeResources.getBaseColor(this));
        }
    }

    /**
     * Tags other than the two main tab tags do nothing.
     */
    private void selectTab(String tab) {
        if (tab.equals("TAG_TAB_OFFERWALL")) {
            updateTabsForOfferwall();
            subMenuManager.showSubMenu();
        } else if (tab.equals("TAG_TAB_HISTORY")) {
            updateTabsForHistory();
            subMenuManager.showHistoryMenu();
        }
    }

    /**
     * The selected main tab gets its normal icon and title colour, and the other tab gets the
     * "_reverse" icon and the disabled colour. updateTabsForHistory swaps the two.
     */
    private void updateTabsForOfferwall() {
        findViewById(ResId.getId(this, "view_offerwall")).setBackgroundResource(com.fendabex.adiscope.core.offerwall.adv.widget.ThemeResources.getThemeDrawable(this, "_ic_offerwall"));
        findViewById(ResId.getId(this, "view_history")).setBackgroundResource(com.fendabex.adiscope.core.offerwall.adv.widget.ThemeResources.getThemeDrawable(this, "_ic_history_reverse"));
        ((TextView) findViewById(ResId.getId(this, "tv_offerwall_menu"))).setTextColor(com.fendabex.adiscope.core.offerwall.adv.widget.ThemeResources.getThemeColor(this, "_title_color"));
        ((TextView) findViewById(ResId.getId(this, "tv_history_menu"))).setTextColor(com.fendabex.adiscope.core.offerwall.adv.widget.ThemeResources.getThemeColor(this, "_title_disable_color"));
    }

    /**
     * The mirror image of updateTabsForOfferwall, with the history tab shown as active.
     */
    private void updateTabsForHistory() {
        findViewById(ResId.getId(this, "view_offerwall")).setBackgroundResource(com.fendabex.adiscope.core.offerwall.adv.widget.ThemeResources.getThemeDrawable(this, "_ic_offerwall_reverse"));
        findViewById(ResId.getId(this, "view_history")).setBackgroundResource(com.fendabex.adiscope.core.offerwall.adv.widget.ThemeResources.getThemeDrawable(this, "_ic_history"));
        ((TextView) findViewById(ResId.getId(this, "tv_offerwall_menu"))).setTextColor(com.fendabex.adiscope.core.offerwall.adv.widget.ThemeResources.getThemeColor(this, "_title_disable_color"));
        ((TextView) findViewById(ResId.getId(this, "tv_history_menu"))).setTextColor(com.fendabex.adiscope.core.offerwall.adv.widget.ThemeResources.getThemeColor(this, "_title_color"));
    }

    /**
     * Inflates the layout, applies theme colours, tags the clickable views so that onClick can
     * dispatch on their tags, and builds both sub-menu rows.
     */
    private void initViews() {
        setContentView(ResId.getLayoutId(getApplication(), "nps_activity_advanced_offerwall"));
        loadingLayout = findViewById(ResId.getId(this, "layout_loading"));

        // Both tab titles start in the active colour. The first selectTab call, made when loading
        // finishes, sets the real active and disabled colours.
        findViewById(ResId.getId(this, "layout_main_menu")).setBackgroundColor(com.fendabex.adiscope.core.offerwall.adv.widget.ThemeResources.getBaseColor(this));
        ((TextView) findViewById(ResId.getId(this, "tv_offerwall_menu"))).setTextColor(com.fendabex.adiscope.core.offerwall.adv.widget.ThemeResources.getThemeColor(this, "_title_color"));
        ((TextView) findViewById(ResId.getId(this, "tv_history_menu"))).setTextColor(com.fendabex.adiscope.core.offerwall.adv.widget.ThemeResources.getThemeColor(this, "_title_color"));

        // The tag strings set here must match the case labels in onClick, or the clicks are
        // ignored.
        offerwallTab = findViewById(ResId.getId(this, "layout_offerwall"));
        offerwallTab.setTag("TAG_TAB_OFFERWALL");
        offerwallTab.setOnClickListener(this);

        historyTab = findViewById(ResId.getId(this, "layout_history"));
        historyTab.setTag("TAG_TAB_HISTORY");
        historyTab.setOnClickListener(this);

        View backButton = findViewById(ResId.getId(this, "iv_close"));
        backButton.setTag("TAG_CLOSE");
        backButton.setOnClickListener(this);

        // The loading overlay covers the main close button, so it has its own button with the same
        // command.
        View loadingBackButton = findViewById(ResId.getId(this, "iv_loading_close"));
        loadingBackButton.setTag("TAG_CLOSE");
        loadingBackButton.setOnClickListener(this);

        // Needs unitInfo from the intent. Its default configuration decides which offer sub-tabs
        // exist, in what order, and which one starts checked.
        subMenuManager.setupMenus(unitInfo.getOfferwallDefaultConfig());
    }

    /**
     * Shows or hides the loading overlay. Used by the history refresh, while the first load sets
     * the overlay directly.
     */
    private void setLoading(boolean loading) {
        loadingLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * Called from outside to mark that the history is out of date. Each call adds one, and
     * flushPending resets the count to zero after at most one fetch.
     */
    public static void incrementPending() {
        refreshCount++;
    }

    /**
     * Records the item only as displayed, not as removable.
     */
    public static void setOfferwallItem(OfferwallItem item) {
        setOfferwallItem(item, false);
    }

    /**
     * A removable item is also deleted from the raw campaign list in removeSelectedItems, so it
     * stays gone after the lists are rebuilt from that raw data.
     */
    public static void setOfferwallItem(OfferwallItem item, boolean isRemovable) {
        lastOfferwallItem = item;
        if (isRemovable) {
            lastRemovableOfferwallItem = item;
        }
    }

    /**
     * Records the sponsorship item only as displayed, not as removable.
     */
    public static void setSponsorshipItem(SponsorshipItem item) {
        lastSponsorshipItem = item;
    }

    /**
     * A removable sponsorship item is also deleted from the raw sponsorship list in
     * removeSelectedItems, so it stays gone after the lists are rebuilt.
     */
    public static void setSponsorshipItem(SponsorshipItem item, boolean isRemovable) {
        lastSponsorshipItem = item;
        if (isRemovable) {
            lastRemovableSponsorshipItem = item;
        }
    }

    /**
     * The flag is read on the next onResume of this screen.
     */
    public static void requestReload() {
        needsReload = true;
    }

    /**
     * Finishes the running offerwall screen, if any; its onDestroy then reports the close.
     */
    public static void closeOfferwall() {
        // The isFinishing check avoids calling finish a second time on a screen that is already
        // closing.
        if (runningInstance != null && !runningInstance.isFinishing()) {
            runningInstance.finish();
        }
    }

    /**
     * Removes from the type lists the item last picked on another screen (matched by group id for
     * campaigns and by item id for sponsorships), passes it to the list fragments through bind,
     * and then clears all four static slots.
     */
    public void removeSelectedItems() {
        // Nothing was picked since the last resume, so the lists are left unchanged.
        if (lastOfferwallItem == null && lastSponsorshipItem == null) return;
        // Only the first matching entry is removed from each type list.
        if (lastOfferwallItem != null) {
            for (OfferwallItem item : this.cpiItems) {
                if (item.getGroupId() == lastOfferwallItem.getGroupId()) {
                    // The loop breaks right after remove, so the for-each iterator is never
                    // advanced again; without the break the next step would throw
                    // ConcurrentModificationException.
                    this.cpiItems.remove(item);
                    break;
                }
            }
            for (OfferwallItem item : this.cpeItems) {
                if (item.getGroupId() == lastOfferwallItem.getGroupId()) {
                    this.cpeItems.remove(item);
                    break;
                }
            }
            for (OfferwallItem item : this.cpaItems) {
                if (item.getGroupId() == lastOfferwallItem.getGroupId()) {
                    this.cpaItems.remove(item);
                    break;
                }
            }
            for (OfferwallItem item : this.cpsItems) {
                if (item.getGroupId() == lastOfferwallItem.getGroupId()) {
                    this.cpsItems.remove(item);
                    break;
                }
            }
            // Removable campaigns are also taken out of the raw campaign list that buildItemLists
            // reads, so a later rebuild does not add them back.
            if (lastRemovableOfferwallItem != null) {
                for (OfferwallItem item : this.offerwallInfo.getCampaignList()) {
                    if (item.getGroupId() == lastRemovableOfferwallItem.getGroupId()) {
                        this.offerwallInfo.getCampaignList().remove(item);
                        break;
                    }
                }
            }
        }
        // Sponsorship items appear in the type lists wrapped in OfferwallItem, so each list is
        // searched for a wrapped entry with the same item id.
        if (lastSponsorshipItem != null) {
            for (OfferwallItem item : this.cpaItems) {
                // The ad type is checked before getSponsorshipItem is used, so plain campaigns,
                // which may have no sponsorship item, are never dereferenced.
                if (AdType.isSponsorship(item.getAdType()) && item.getSponsorshipItem().getItemId() == lastSponsorshipItem.getItemId()) {
                    this.cpaItems.remove(item);
                    break;
                }
            }
            for (OfferwallItem item : this.cpeItems) {
                if (AdType.isSponsorship(item.getAdType()) && item.getSponsorshipItem().getItemId() == lastSponsorshipItem.getItemId()) {
                    this.cpeItems.remove(item);
                    break;
                }
            }
            for (OfferwallItem item : this.cpaItems) {
                if (AdType.isSponsorship(item.getAdType()) && item.getSponsorshipItem().getItemId() == lastSponsorshipItem.getItemId()) {
                    this.cpaItems.remove(item);
                    break;
                }
            }
            for (OfferwallItem item : this.cpsItems) {
                if (AdType.isSponsorship(item.getAdType()) && item.getSponsorshipItem().getItemId() == lastSponsorshipItem.getItemId()) {
                    this.cpsItems.remove(item);
                    break;
                }
            }
            // Removes the item from the raw sponsorship list that buildItemLists reads.
            if (lastRemovableSponsorshipItem != null) {
                for (SponsorshipItem item : this.sponsorship.getItems()) {
                    if (item.getItemId() == lastRemovableSponsorshipItem.getItemId()) {
                        this.sponsorship.getItems().remove(item);
                        break;
                    }
                }
            }
        }

        // The sponsorship item is wrapped, so the fragments below receive one OfferwallItem type
        // whatever was picked.
        if (lastSponsorshipItem != null) {
            lastOfferwallItem = new OfferwallItem(lastSponsorshipItem);
        }

        // Only the recommend, CPI and event fragments are passed the item. In the recommend
        // fragment, a wrapped sponsorship is bound only when it was marked removable, while plain
        // campaigns are always bound.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = fragments.get(i);
                // getTag is called on each fragment returned by the manager; FragmentSwitcher adds
                // every fragment with one of the seven tags.
                if (fragment.getTag().equals(FragmentSwitcher.TAG_RECOMMEND) || fragment.getTag().equals(FragmentSwitcher.TAG_CPI) || fragment.getTag().equals(FragmentSwitcher.TAG_EVENT)) {
                    if (fragment.getTag().equals(FragmentSwitcher.TAG_RECOMMEND)) {
                        if (lastOfferwallItem != null && lastOfferwallItem.getSponsorshipItem() != null) {
                            if (lastSponsorshipItem != null && lastRemovableSponsorshipItem != null) {
                                ((BaseOfferwallFragment) fragment).bind(lastOfferwallItem);
                            }
                        } else {
                            ((BaseOfferwallFragment) fragment).bind(lastOfferwallItem);
                        }
                    } else {
                        ((BaseOfferwallFragment) fragment).bind(lastOfferwallItem);
                    }
                }
            }
        }

        // Clearing all four slots means the same pick is applied only once, even across several
        // resumes.
        lastOfferwallItem = null;
        lastSponsorshipItem = null;
        lastRemovableOfferwallItem = null;
        lastRemovableSponsorshipItem = null;
    }

    /**
     * Joins the three startup requests. Only the call that brings the count to zero builds the
     * lists and shows the tab, whatever order the callbacks arrive in and whether each one
     * succeeded or failed.
     */
    private void onRequestCompleted() {
        // Decrements before the check: with the count at 3, the first two calls leave 2 and then 1
        // and do nothing, and the third call reaches 0 and runs the body.
        if (--pendingRequests == 0) {
            // Kept as a second guard, because the callbacks also return early when the screen is
            // inactive.
            if (!active) return;
            // At this point the offer row is already current, so showSubMenu changes nothing. What
            // this call adds is the active and disabled tab styling.
            selectTab("TAG_TAB_OFFERWALL");
            // Lists must be built before any fragment is shown or reloaded, since the fragments
            // read them through the getters.
            buildItemLists();

            // Shows the recommend fragment first and counts it. When the chosen tab is also
            // recommend, the second call below sees the same current tag, gets an empty string
            // back, and does not count again.
            recordTabClick(FragmentSwitcher.TAG_RECOMMEND);
            String selectedTab = "";
            // A null selected tab becomes an empty string, which the default label sends to the
            // recommend case.
            if (getUnitInfo().getSelectedTab() != null) {
                selectedTab = getUnitInfo().getSelectedTab();
            }
            // The default label comes before "recommendTab" with no break, so any unknown value
            // falls through to the recommend case. Example: "cpsTab" checks the event button and
            // shows the event fragment.
            switch (selectedTab) {
                // Any value other than the three named ones also lands here and falls through to
                // the recommend case.
                default:
                case "recommendTab": {
                    subMenuManager.checkMenuItemByTag(FragmentSwitcher.TAG_RECOMMEND);
                    recordTabClick(FragmentSwitcher.TAG_RECOMMEND);
                    break;
                }
                case "cpeTab": {
                    subMenuManager.checkMenuItemByTag(FragmentSwitcher.TAG_CPI);
                    recordTabClick(FragmentSwitcher.TAG_CPI);
                    break;
                }
                case "cpaTab": {
                    subMenuManager.checkMenuItemByTag(FragmentSwitcher.TAG_CPA);
                    recordTabClick(FragmentSwitcher.TAG_CPA);
                    break;
                }
                case "cpsTab": {
                    subMenuManager.checkMenuItemByTag(FragmentSwitcher.TAG_EVENT);
                    recordTabClick(FragmentSwitcher.TAG_EVENT);
                    break;
                }
            }

            // Fragments that were added before the data arrived are told to reload, so they read
            // the newly built lists.
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null && fragments.size() > 0) {
                for (int i = 0; i < fragments.size(); i++) {
                    Fragment fragment = fragments.get(i);
                    if (fragment instanceof BaseOfferwallFragment) {
                        ((BaseOfferwallFragment) fragment).reload();
                    }
                }
            }
            // Hidden only here, after the last of the three requests has been handled.
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the fragment for the tab and counts a view only when the fragment actually changed. An
     * empty tag, or the tag already in front, returns an empty string, which matches no case.
     */
    private void recordTabClick(String tab) {
        // The fragment switch happens before counting, and what is counted is the returned tag,
        // not the tag asked for.
        String fragmentTag = fragmentSwitcher.showOrCreateFragment(tab);
        switch (fragmentTag) {
            case FragmentSwitcher.TAG_RECOMMEND: {
                clickCounter.countRecommendClick();
                break;
            }
            case FragmentSwitcher.TAG_CPI: {
                clickCounter.countInstallClick();
                break;
            }
            case FragmentSwitcher.TAG_CPA: {
                clickCounter.countCpaClick();
                break;
            }
            // The event tab increments the same counter as the CPA tab.
            case FragmentSwitcher.TAG_EVENT: {
                clickCounter.countCpaClick();
                break;
            }
            case FragmentSwitcher.TAG_ONGOING: {
                clickCounter.countOngoingClick();
                break;
            }
            case FragmentSwitcher.TAG_COMPLETE: {
                clickCounter.countCompleteClick();
                break;
            }
            case FragmentSwitcher.TAG_HELP: {
                clickCounter.countHelpClick();
                break;
            }
        }
    }

    /**
     * Merges the three results into the display lists. Campaigns the user is taking part in, or
     * has finished and cannot retake, are left out, and what remains is sorted by reward. Example:
     * sponsorship ids 1, 2 and 3, with 2 in progress and 3 done and not reattendable, give
     * recommend {1, 2} and CPA or CPS {1}.
     */
    private void buildItemLists() {
        //---------------
        // 기존 유저가 참여하고 있는 캠페인 리스트
        //---------------
        if (this.userHistory != null) {
            // A null list from the server keeps whatever list is already in place. startLoading
            // empties that list, so history simply shows nothing.
            if (this.userHistory.getAttendOfferwallList() != null) {
                this.attendedCampaigns = this.userHistory.getAttendOfferwallList();
            }
            if (this.userHistory.getDoneOfferwallList() != null) {
                this.doneCampaigns = this.userHistory.getDoneOfferwallList();
            }
        }

        // There are two copies because the recommend list and the CPA and CPS lists drop different
        // entries: in-progress sponsorships stay in the recommend list but are removed from the
        // others.
        Map<Integer, SponsorshipItem> tempSponsorshipMapForRecommend = new HashMap<>();
        Map<Integer, SponsorshipItem> tempSponsorshipMapForEtc = new HashMap<>();
        if (this.sponsorship != null && this.sponsorship.getItems() != null) {
            for (SponsorshipItem item : this.sponsorship.getItems()) {
                tempSponsorshipMapForRecommend.put(item.getItemId(), item);
                tempSponsorshipMapForEtc.put(item.getItemId(), item);
            }
        }
        AdiscopeLogger.debug("tempSponsorshipMapForRecommend : " + tempSponsorshipMapForRecommend.size());
        AdiscopeLogger.debug("tempSponsorshipMapForEtc : " + tempSponsorshipMapForEtc.size());

        // Keyed by group id, so if several campaigns share a group id, only the last one in server
        // order is kept.
        Map<Integer, OfferwallItem> tempOfferwallMap = new HashMap<>();
        if (this.offerwallInfo != null && this.offerwallInfo.getCampaignList() != null) {
            for (OfferwallItem item : this.offerwallInfo.getCampaignList()) {
                tempOfferwallMap.put(item.getGroupId(), item);
            }
        }
        AdiscopeLogger.debug("tempOfferwallMap : " + tempOfferwallMap.size());

        // In-progress entries: a sponsorship still on offer gets valid status 0 and leaves only
        // the "Etc" map, while a campaign leaves the campaign map entirely.
        for (CampaignDone doneCampaign : this.attendedCampaigns) {
            // A history entry with a sponsorship item is treated as a sponsorship, whatever its ad
            // type says.
            if (doneCampaign.getSponsorshipItem() != null) {
                if (tempSponsorshipMapForRecommend.containsKey(doneCampaign.getSponsorshipItem().getItemId())) {
                    doneCampaign.setValidStatus(0);
                }
                // Removing an id that is not in the map does nothing, so entries for sponsorships
                // that are no longer offered are harmless.
                tempSponsorshipMapForEtc.remove(doneCampaign.getSponsorshipItem().getItemId());
            } else {
                // remove returns the removed item, so a single lookup both drops the campaign and
                // tells whether it was on offer.
                OfferwallItem tempItem = tempOfferwallMap.remove(doneCampaign.getGroupId());
                if (tempItem != null) {
                    doneCampaign.setValidStatus(0);
                }
            }
        }
        AdiscopeLogger.debug("참여중인 리스트 제거후 tempSponsorshipMapForRecommend : " + tempSponsorshipMapForRecommend.size());
        AdiscopeLogger.debug("참여중인 리스트 제거후 tempSponsorshipMapForEtc : " + tempSponsorshipMapForEtc.size());
        AdiscopeLogger.debug("참여중인 리스트 제거후 tempOfferwallMap : " + tempOfferwallMap.size());

        // First pass: collect the ids of finished sponsorships that may be attended again. If any
        // finished entry for an id allows this, every finished entry with that id is kept.
        Map<Integer, SponsorshipItem> tempReAttendSponsorshipMap = new HashMap<>();
        for (CampaignDone campaignDone : doneCampaigns) {
            // This uses the ad type on the sponsorship item itself, which filterHistoryCampaigns
            // copies from the history entry when history is loaded.
            if (AdType.isSponsorship(campaignDone.getAdType()) && campaignDone.getSponsorshipItem().isReAttendAvailable()) {
                tempReAttendSponsorshipMap.put(campaignDone.getSponsorshipItem().getItemId(), campaignDone.getSponsorshipItem());
            }
        }

        // Second pass: finished sponsorships that cannot be reattended leave both maps, so they
        // are shown nowhere. Reattendable ones stay in both.
        for (CampaignDone campaignDone : doneCampaigns) {
            if (AdType.isSponsorship(campaignDone.getAdType())) {
                if (!tempReAttendSponsorshipMap.containsKey(campaignDone.getSponsorshipItem().getItemId())) {
                    tempSponsorshipMapForRecommend.remove(campaignDone.getSponsorshipItem().getItemId());
                    tempSponsorshipMapForEtc.remove(campaignDone.getSponsorshipItem().getItemId());
                }
            } else {
                // Completed campaigns that cannot be rejoined are dropped
                OfferwallItem offerwallTemp = tempOfferwallMap.get(campaignDone.getGroupId());
                // A finished campaign missing from the map (already removed, or never offered) is
                // skipped.
                if (offerwallTemp != null && !offerwallTemp.isRejoinable()) {
                    tempOfferwallMap.remove(campaignDone.getGroupId());
                }
            }
        }
        AdiscopeLogger.debug("참여완료 리스트 제거후 tempSponsorshipMapForRecommend : " + tempSponsorshipMapForRecommend.size());
        AdiscopeLogger.debug("참여완료 리스트 제거후 tempSponsorshipMapForEtc : " + tempSponsorshipMapForEtc.size());
        AdiscopeLogger.debug("참여완료 리스트 제거후 tempOfferwallMap : " + tempOfferwallMap.size());

        // Walks the raw list rather than the map, so the recommend list keeps the server's order,
        // with no reward sort.
        if (this.sponsorship != null && this.sponsorship.getItems() != null) {
            for (SponsorshipItem sponsorshipItem : this.sponsorship.getItems()) {
                if (tempSponsorshipMapForRecommend.containsKey(sponsorshipItem.getItemId())) {
                    this.sponsorshipItems.add(sponsorshipItem);
                }
            }
        }

        // Sponsorships left in the "Etc" map join the CPA or CPS lists below; their order here
        // does not matter because those lists are sorted by reward afterwards.
        List<SponsorshipItem> validCpaSponsorshipItems = new ArrayList<>();
        validCpaSponsorshipItems.addAll(tempSponsorshipMapForEtc.values());

        // Plain campaigns are shown only for a monetized unit. The sponsorship CPA and CPS items
        // below are added in either case.
        if (unitInfo.isMonetized()) {
            for (OfferwallItem offerwallItem : tempOfferwallMap.values()) {
                if (AdType.isOfferwallCPI(offerwallItem.getAdType())) {
                    // An install offer whose package is already on the device is left out.
                    if (AdType.isOfferwallCPI(offerwallItem.getAdType()) && DeviceUtil.isAppInstalled(this, offerwallItem.getPackageName())) {
                        AdiscopeLogger.debug("skip installed app : " + offerwallItem.getPackageName());
                    } else {
                        this.cpiItems.add(offerwallItem);
                    }
                } else if (AdType.isOfferwallCPE(offerwallItem.getAdType())) {
                    this.cpeItems.add(offerwallItem);
                } else if (AdType.isOfferwallCPA(offerwallItem.getAdType())) {
                    this.cpaItems.add(offerwallItem);
                } else if (AdType.isOfferwallCPS(offerwallItem.getAdType())) {
                    this.cpsItems.add(offerwallItem);
                }
            }
        }
        // Sponsorship types other than CPA and CPS are not added to any type list.
        for (SponsorshipItem spoCpaItem : validCpaSponsorshipItems) {
            if (AdType.isSponsorshipCPA(spoCpaItem.getAdType())) {
                this.cpaItems.add(new OfferwallItem(spoCpaItem));
            } else if (AdType.isSponsorshipCPS(spoCpaItem.getAdType())) {
                this.cpsItems.add(new OfferwallItem(spoCpaItem));
            }
        }

        AdiscopeLogger.debug("최종결과물 listOfferwallCPI : " + this.cpiItems.size());
        AdiscopeLogger.debug("최종결과물 listOfferwallCPE : " + this.cpeItems.size());
        AdiscopeLogger.debug("최종결과물 listOfferwallCPA : " + this.cpaItems.size());
        AdiscopeLogger.debug("최종결과물 listOfferwallCPS : " + this.cpsItems.size());
        // Sorted by reward, highest first. Entries with equal rewards keep their relative order,
        // because Collections.sort is stable.
        Collections.sort(this.cpiItems, this.offerwallRewardComparator);
        Collections.sort(this.cpeItems, this.offerwallRewardComparator);
        Collections.sort(this.cpaItems, this.offerwallRewardComparator);
        Collections.sort(this.cpsItems, this.offerwallRewardComparator);
        // History is sorted newest first: ongoing entries by attend time, finished entries by done
        // time.
        Collections.sort(attendedCampaigns, attendTimeComparator);
        Collections.sort(doneCampaigns, doneTimeComparator);
    }

    /**
     * Consumes the refresh counter. The counter is reset even when no fetch is made, so one
     * request from incrementPending causes at most one fetch.
     */
    private void flushPending() {
        if (refreshCount > 0) {
            fetchUserHistory();
        }
        // The reset happens at once, not when the fetch completes, so incrementPending calls made
        // during the fetch start a new count.
        refreshCount = 0;
    }

    /**
     * Fetches history again to refresh the two history tabs alone. The offer lists are not
     * rebuilt, but in-progress entries are matched against the current offers again.
     */
    private void fetchUserHistory() {
        setLoading(true);
        Executor<UserHistory> executor = NetworkClient.getApi().getUserHistory(AdiscopeSdk.getInstance().getUserId());
        NetworkClient.getInstance().request(executor, new com.fendabex.adiscope.util.nrest.Callback<UserHistory>() {
            @Override
            public void onResponse(Executor<UserHistory> call, Response<UserHistory> response) {
                // A result that arrives after the screen is destroyed is dropped without touching
                // the views.
                if (!active) return;
                // On a failed response the previous history stays in place, and only the overlay
                // is hidden.
                if (response.isSuccessful()) {
                    userHistory = response.body();
                    if (userHistory != null) {
                        if (userHistory.getAttendOfferwallList() != null) {
                            userHistory.setAttendOfferwallList(filterHistoryCampaigns(userHistory.getAttendOfferwallList()));
                            attendedCampaigns = userHistory.getAttendOfferwallList();
                        }
                        if (userHistory.getDoneOfferwallList() != null) {
                            userHistory.setDoneOfferwallList(filterHistoryCampaigns(userHistory.getDoneOfferwallList()));
                            doneCampaigns = userHistory.getDoneOfferwallList();
                        }
                    }

                    // Maps are built from the current raw sponsorship and campaign data, which the
                    // offer type lists were derived from.
                    Map<Integer, SponsorshipItem> tempSponsorshipMap = new HashMap<>();
                    Map<Integer, OfferwallItem> tempOfferwallMap = new HashMap<>();

                    if (sponsorship != null && sponsorship.getItems() != null) {
                        for (SponsorshipItem item : sponsorship.getItems()) {
                            tempSponsorshipMap.put(item.getItemId(), item);
                        }
                    }

                    if (offerwallInfo != null && offerwallInfo.getCampaignList() != null) {
                        for (OfferwallItem item : offerwallInfo.getCampaignList()) {
                            tempOfferwallMap.put(item.getGroupId(), item);
                        }
                    }

                    // Unlike buildItemLists, this pass only marks in-progress entries that are
                    // still on offer; the maps are thrown away afterwards.
                    for (CampaignDone doneCampaign : attendedCampaigns) {
                        if (doneCampaign.getSponsorshipItem() != null) {
                            if (tempSponsorshipMap.containsKey(doneCampaign.getSponsorshipItem().getItemId())) {
                                doneCampaign.setValidStatus(0);
                            }
                        } else {
                            OfferwallItem tempItem = tempOfferwallMap.remove(doneCampaign.getGroupId());
                            if (tempItem != null) {
                                doneCampaign.setValidStatus(0);
                            }
                        }
                    }
                    // Sorted again because the fetched lists come in server order.
                    Collections.sort(attendedCampaigns, attendTimeComparator);
                    Collections.sort(doneCampaigns, doneTimeComparator);

                    // 히스토리 리로드 처리
                    List<Fragment> fragments = getSupportFragmentManager().getFragments();
                    // Only the ongoing and completed fragments are reloaded. The help fragment and
                    // the offer fragments stay as they are.
                    if (fragments != null && fragments.size() > 0) {
                        for (int i = 0; i < fragments.size(); i++) {
                            Fragment fragment = fragments.get(i);
                            if (fragment.getTag().equals(FragmentSwitcher.TAG_ONGOING) || fragment.getTag().equals(FragmentSwitcher.TAG_COMPLETE)) {
                                ((BaseOfferwallFragment) fragment).reload();
                            }
                        }
                    }
                }
                // Reached after any response that arrives while the screen is active, successful
                // or not, so the overlay never stays up.
                setLoading(false);
            }

            // On failure the old history stays, and the overlay is hidden so the screen stays
            // usable.
            @Override
            public void onFailure(Executor<UserHistory> call, Throwable t) {
                if (!active) return;
                setLoading(false);
            }
        });
    }

    /**
     * Keeps only history entries with an offerwall or sponsorship ad type. The entry's ad type is
     * copied onto its sponsorship item because later code, such as the sponsorship filters, reads
     * the type from the item.
     */
    private static List<CampaignDone> filterHistoryCampaigns(List<CampaignDone> campaigns) {
        List<CampaignDone> processedCampaigns = new ArrayList<>();
        for (CampaignDone campaign : campaigns) {
            if (campaign.getAdType() != null && (AdType.isOfferwall(campaign.getAdType()) || AdType.isSponsorship(campaign.getAdType()))) {
                if (campaign.getSponsorshipItem() != null) {
                    campaign.getSponsorshipItem().setAdType(campaign.getAdType());
                }
                processedCampaigns.add(campaign);
            }
        }
        return processedCampaigns;
    }

    /**
     * Lets a fragment switch the history row to the ongoing or completed sub-tab. Any other tag is
     * ignored.
     */
    public void selectHistorySubTab(String tag) {
        switch (tag) {
            case FragmentSwitcher.TAG_ONGOING:
                updateTabsForHistory();
                subMenuManager.selectMenu(FragmentSwitcher.TAG_ONGOING);
                break;
            case FragmentSwitcher.TAG_COMPLETE:
                updateTabsForHistory();
                subMenuManager.selectMenu(FragmentSwitcher.TAG_COMPLETE);
                break;
        }
    }

    /**
     * Builds and switches the two sub-menu rows. currentMenuGroup records which row is visible, so
     * repeated show calls do nothing.
     */
    private static class SubMenuManager {
        private AdvancedOfferwallActivity activity;
        private ViewGroup subMenuGroup;
        private ViewGroup historyMenuGroup;
        private ViewGroup currentMenuGroup;

        public SubMenuManager(AdvancedOfferwallActivity activity) {
            this.activity = activity;
        }

        /**
         * Must be called once, from initViews, before any show or select call; the other methods
         * dereference both row groups.
         */
        public void setupMenus(List<OfferwallDefaultConfig> menuConfigs) {
            subMenuGroup = (ViewGroup) activity.findViewById(ResId.getId(activity, "layout_offerwall_sub_menu"));
            // Buttons are added in configuration order. Names that match no case get no button.
            for (OfferwallDefaultConfig config : menuConfigs) {
                switch (config.getName()) {
                    case "RECOMMEND": {
                        String title = activity.getString(ResId.getStringId(activity, "nps_offerwall_sub_memu_recommend"));
                        this.addMenuItem(subMenuGroup, title, FragmentSwitcher.TAG_RECOMMEND, config.getDefaultTab());
                        break;
                    }
                    // CPI and CPE share one tag, so both names lead to the same fragment. If the
                    // configuration lists both, two buttons with the same tag appear.
                    case "CPI":
                    case "CPE": {
                        String title = activity.getString(ResId.getStringId(activity, "nps_offerwall_sub_memu_simple"));
                        this.addMenuItem(subMenuGroup, title, FragmentSwitcher.TAG_CPI, config.getDefaultTab());
                        break;
                    }
                    case "CPA": {
                        String title = activity.getString(ResId.getStringId(activity, "nps_offerwall_sub_memu_action"));
                        this.addMenuItem(subMenuGroup, title, FragmentSwitcher.TAG_CPA, config.getDefaultTab());
                        break;
                    }
                    case "CPS": {
                        String title = activity.getString(ResId.getStringId(activity, "nps_offerwall_sub_memu_purchase"));
                        this.addMenuItem(subMenuGroup, title, FragmentSwitcher.TAG_EVENT, config.getDefaultTab());
                        break;
                    }
                }
            }

            // The history row starts hidden, with the ongoing button checked, so the first switch
            // to history shows the ongoing fragment.
            historyMenuGroup = (ViewGroup) activity.findViewById(ResId.getId(activity, "layout_history_sub_menu"));
            historyMenuGroup.setVisibility(View.GONE);
            // The history row is fixed at three buttons, unlike the offer row, which comes from
            // the configuration.
            addMenuItem(historyMenuGroup, activity.getString(ResId.getStringId(activity, "nps_offerwall_sub_memu_ongoing")), FragmentSwitcher.TAG_ONGOING, true);
            addMenuItem(historyMenuGroup, activity.getString(ResId.getStringId(activity, "nps_offerwall_sub_memu_complete")), FragmentSwitcher.TAG_COMPLETE, false);
            addMenuItem(historyMenuGroup, activity.getString(ResId.getStringId(activity, "nps_offerwall_sub_memu_help")), FragmentSwitcher.TAG_HELP, false);

            // The offer row counts as visible from the start, which makes the first showSubMenu
            // call do nothing.
            currentMenuGroup = subMenuGroup;
        }

        /**
         * Each button is tagged with its fragment tag and sends clicks to the activity's onClick,
         * which reads that tag.
         */
        private void addMenuItem(ViewGroup parent, String title, String tag, boolean checked) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Every button gets weight 1, so the buttons in a row split the space evenly.
            lp.weight = 1f;

            SubmenuItemView child = new SubmenuItemView(activity);
            child.setTitle(title);
            child.setTag(tag);
            child.setLayoutParams(lp);
            child.setCheck(checked);
            child.setOnClickListener(activity);
            parent.addView(child);
        }

        /**
         * Checks the clicked button and unchecks its siblings in the same row. Views that are not
         * SubmenuItemView are ignored.
         */
        private void checkMenuItem(View cur) {
            if (cur instanceof SubmenuItemView) {
                ViewGroup parent = (ViewGroup) cur.getParent();
                // Every child of the row is cast to SubmenuItemView, which holds because
                // addMenuItem is the only thing that adds to these rows.
                for (int i = 0; i < parent.getChildCount(); i++) {
                    SubmenuItemView child = (SubmenuItemView) parent.getChildAt(i);
                    child.setCheck(child == cur);
                }
            }
        }

        /**
         * Searches only the offer row, so it cannot select a history button.
         */
        private void checkMenuItemByTag(String tag) {
            for (int i = 0; i < subMenuGroup.getChildCount(); i++) {
                SubmenuItemView item = (SubmenuItemView) subMenuGroup.getChildAt(i);
                item.setCheck(tag.equals(item.getTag()));
            }
        }

        /**
         * On a switch from history to the offer row, the checked offer button's fragment is shown
         * again through recordTabClick, which also counts a view.
         */
        public void showSubMenu() {
            if (currentMenuGroup != subMenuGroup) {
                subMenuGroup.setVisibility(View.VISIBLE);
                historyMenuGroup.setVisibility(View.GONE);

                // Only one button in a row should be checked. If none is, the rows switch but no
                // fragment changes.
                for (int i = 0; i < subMenuGroup.getChildCount(); i++) {
                    View child = subMenuGroup.getChildAt(i);
                    if (((SubmenuItemView) child).getCheck()) {
                        activity.recordTabClick((String) child.getTag());
                    }
                }
                currentMenuGroup = subMenuGroup;
            }
        }

        /**
         * The mirror of showSubMenu: it shows the checked history button's fragment when switching
         * to the history row.
         */
        public void showHistoryMenu() {
            if (currentMenuGroup != historyMenuGroup) {
                subMenuGroup.setVisibility(View.GONE);
                historyMenuGroup.setVisibility(View.VISIBLE);

                for (int i = 0; i < historyMenuGroup.getChildCount(); i++) {
                    View child = historyMenuGroup.getChildAt(i);
                    if (((SubmenuItemView) child).getCheck()) {
                        activity.recordTabClick((String) child.getTag());
                    }
                }
                currentMenuGroup = historyMenuGroup;
            }
        }

        /**
         * Brings up the row that owns the tag, checks that button alone, and shows and counts its
         * fragment. Unknown tags do nothing.
         */
        public void selectMenu(String tag) {
            switch (tag) {
                case FragmentSwitcher.TAG_RECOMMEND:
                case FragmentSwitcher.TAG_CPI:
                case FragmentSwitcher.TAG_CPA:
                case FragmentSwitcher.TAG_EVENT: {
                    // Unlike showSubMenu, switching rows here does not show the previously checked
                    // fragment; only the fragment for the requested tag is shown.
                    if (currentMenuGroup != subMenuGroup) {
                        subMenuGroup.setVisibility(View.VISIBLE);
                        historyMenuGroup.setVisibility(View.GONE);
                        currentMenuGroup = subMenuGroup;
                    }

                    // recordTabClick runs once for each button that matches the tag, and it
                    // returns early when the fragment is already in front.
                    for (int i = 0; i < subMenuGroup.getChildCount(); i++) {
                        SubmenuItemView child = (SubmenuItemView) subMenuGroup.getChildAt(i);
                        if (tag.equals(child.getTag())) {
                            child.setCheck(true);
                            activity.recordTabClick(tag);
                        } else {
                            child.setCheck(false);
                        }
                    }
                    break;
                }
                case FragmentSwitcher.TAG_ONGOING:
                case FragmentSwitcher.TAG_COMPLETE:
                case FragmentSwitcher.TAG_HELP: {
                    if (currentMenuGroup != historyMenuGroup) {
                        historyMenuGroup.setVisibility(View.VISIBLE);
                        subMenuGroup.setVisibility(View.GONE);
                        currentMenuGroup = historyMenuGroup;
                    }

                    for (int i = 0; i < historyMenuGroup.getChildCount(); i++) {
                        SubmenuItemView child = (SubmenuItemView) historyMenuGroup.getChildAt(i);
                        if (tag.equals(child.getTag())) {
                            child.setCheck(true);
                            activity.recordTabClick(tag);
                        } else {
                            child.setCheck(false);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Keeps one fragment per tag inside layout_content. Fragments are hidden and shown instead of
     * replaced, so each keeps its state and list position between switches.
     */
    private static class FragmentSwitcher {
        public static final String TAG_RECOMMEND = "VIEW_RECOMMEND";
        public static final String TAG_CPI = "VIEW_CPI";
        public static final String TAG_CPA = "VIEW_CPA";
        public static final String TAG_EVENT = "VIEW_EVENT";
        public static final String TAG_ONGOING = "VIEW_ONGOING";
        public static final String TAG_COMPLETE = "VIEW_COMPLETE";
        public static final String TAG_HELP = "VIEW_HELP";

        /**
         * Provides the fragment manager and the container id.
         */
        private FragmentActivity activity;

        /**
         * Starts empty, meaning no fragment has been shown, and is updated after every switch
         * attempt.
         */
        private String currentTag = "";

        public FragmentSwitcher(FragmentActivity activity) {
            this.activity = activity;
        }

        /**
         * Returns the tag that was switched to, or an empty string when nothing changed.
         * recordTabClick counts a view only for a non-empty result.
         */
        public String showOrCreateFragment(String tag) {
            // An empty tag, or the tag already in front, returns an empty string, so repeated
            // clicks on the same button are not counted.
            if (TextUtils.isEmpty(tag)) return "";
            // Comparing to the current tag avoids hiding and showing the same fragment again.
            if (tag.equals(currentTag)) return "";
            try {
                FragmentManager manager = activity.getSupportFragmentManager();
                Fragment curFrg = null;
                // No fragment is hidden on the first switch, because currentTag is still empty.
                if (!TextUtils.isEmpty(currentTag)) {
                    curFrg = manager.findFragmentByTag(currentTag);
                }

                // An existing fragment with this tag is shown again; otherwise one is created and
                // added under the tag, so the next lookup finds it.
                Fragment foundFragment = manager.findFragmentByTag(tag);
                if (foundFragment != null) {
                    FragmentTransaction transaction = manager.beginTransaction();
                    if (curFrg != null) {
                        transaction = transaction.hide(curFrg);
                    }
                    // commitAllowingStateLoss lets the switch go through even when it runs after
                    // the activity's state was saved, for example from a network callback.
                    transaction.show(foundFragment).commitAllowingStateLoss();
                } else {
                    Fragment addFrg = createFragment(tag);
                    FragmentTransaction transaction = manager.beginTransaction();
                    if (curFrg != null) {
                        transaction = transaction.hide(curFrg);
                    }
                    // Adds into the single content container. The tag given to add is what
                    // findFragmentByTag and the tag checks in the activity match against.
                    transaction.add(ResId.getId(activity, "layout_content"), addFrg, tag).commitAllowingStateLoss();
                }
            } catch (Throwable th) {
                // Errors are logged and not rethrown, and currentTag is still updated below, so
                // the tag can change even when no fragment was shown.
                AdiscopeLogger.error("error occurred in showOrCreate : " + th.toString());
            }
            // Updated after the try block, so it runs whether the transaction succeeded or failed.
            currentTag = tag;
            return tag;
        }

        public String getCurrentTag() {
            return currentTag;
        }

        /**
         * Maps each tag to a new fragment. A tag outside the seven cases returns null.
         */
        private Fragment createFragment(String tag) {
            Fragment fragment = null;
            switch (tag) {
                case TAG_RECOMMEND: {
                    fragment = OfferwallListFragment3.newInstance();
                    break;
                }
                case TAG_CPI: {
                    fragment = DefaultOfferwallFragment.newInstance();
                    break;
                }
                case TAG_CPA: {
                    fragment = OfferwallListFragment.reload2();
                    break;
                }
                case TAG_EVENT: {
                    fragment = CpsOfferwallListFragment.reload2();
                    break;
                }
                case TAG_ONGOING: {
                    fragment = OngoingFragment.newInstance();
                    break;
                }
                case TAG_COMPLETE: {
                    fragment = CompletedHistoryFragment.newInstance();
                    break;
                }
                case TAG_HELP: {
                    fragment = HelpFragment.newInstance();
                    break;
                }
            }
            return fragment;
        }
    }

    /**
     * Orders sponsorship items by reward, highest first.
     */
    Comparator<SponsorshipItem> sponsorshipRewardComparator = new Comparator<SponsorshipItem>() {
        @Override
        public int compare(SponsorshipItem a, SponsorshipItem b) {
            long aPrice = a.getRewardAmount();
            long bPrice = b.getRewardAmount();
            // Compares instead of subtracting, so very large or negative long rewards cannot
            // overflow into the wrong sign. Example: 500 against 100 gives -1, so 500 sorts first.
            return aPrice > bPrice ? -1 : (aPrice == bPrice ? 0 : 1);
        }
    };

    /**
     * Orders the four type lists by reward, highest first; buildItemLists uses it.
     */
    Comparator<OfferwallItem> offerwallRewardComparator = new Comparator<OfferwallItem>() {
        @Override
        public int compare(OfferwallItem a, OfferwallItem b) {
            long aPrice = a.getRewardAmount();
            long bPrice = b.getRewardAmount();
            return aPrice > bPrice ? -1 : (aPrice == bPrice ? 0 : 1);
        }
    };

    /**
     * Newest attend time first, with the same overflow-free comparison.
     */
    Comparator<CampaignDone> attendTimeComparator = new Comparator<CampaignDone>() {
        @Override
        public int compare(CampaignDone a, CampaignDone b) {
            long aTime = a.getAttendTime();
            long bTime = b.getAttendTime();
            return aTime > bTime ? -1 : (aTime == bTime ? 0 : 1);
        }
    };

    /**
     * Newest done time first.
     */
    Comparator<CampaignDone> doneTimeComparator = new Comparator<CampaignDone>() {
        @Override
        public int compare(CampaignDone a, CampaignDone b) {
            long aTime = a.getDoneTime();
            long bTime = b.getDoneTime();
            return aTime > bTime ? -1 : (aTime == bTime ? 0 : 1);
        }
    };

    /**
     * Overridden with an empty body, without a call to super, so no state is restored from the
     * bundle here.
     */
    @Override
    protected void onRestoreInstanceState(Bundle outState) {

    }

    /**
     * Also empty, without a call to super, so whatever the superclass would write into the bundle
     * is skipped.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Adds up the rewards in the four type lists as they stand now. Recommend-only sponsorships
     * are not counted unless they are also in the CPA or CPS lists. With no data loaded the result
     * is 0.
     */
    public long getTotalReward() {
        long total = 0;
        for (OfferwallItem item : cpeItems) {
            total += item.getRewardAmount();
        }
        for (OfferwallItem item : cpiItems) {
            total += item.getRewardAmount();
        }
        for (OfferwallItem item : cpaItems) {
            total += item.getRewardAmount();
        }
        for (OfferwallItem item : cpsItems) {
            total += item.getRewardAmount();
        }
        return total;
    }

    //-----------getter
    public static String getUnitId() {
        // The static value from the most recent launch that carried extras, or null if there has
        // been none.
        return unitId;
    }

    /**
     * Returns the live list, not a copy, so a change made by a caller is seen by everything else
     * that reads it.
     */
    public List<SponsorshipItem> getSponsorshipItems() {
        return sponsorshipItems;
    }

    /**
     * Live list, sorted by reward and rebuilt on each full load.
     */
    public List<OfferwallItem> getCpiItems() {
        return cpiItems;
    }

    public List<OfferwallItem> getCpeItems() {
        return cpeItems;
    }

    public List<OfferwallItem> getCpaItems() {
        return cpaItems;
    }

    public List<OfferwallItem> getCpsItems() {
        return cpsItems;
    }

    public List<CampaignDone> getAttendedCampaigns() {
        return attendedCampaigns;
    }

    public List<CampaignDone> getDoneCampaigns() {
        return doneCampaigns;
    }

    public OfferwallUnitInfo getUnitInfo() {
        return unitInfo;
    }

    public ArrayList<String> getExcludedAdTypes() {
        return excludedAdTypes;
    }

    public ArrayList<String> getExcludedKeys() {
        return excludedKeys;
    }

    /**
     * Starts the initial load. The countdown is set and the lists are emptied before any request
     * is sent, so no callback can see stale lists or an old count.
     */
    private void startLoading() {
        // Must equal the number of requests started below, because only the call that brings the
        // count to zero finishes loading.
        pendingRequests = 3;
        this.sponsorshipItems.clear();
        this.cpiItems.clear();
        this.cpeItems.clear();
        this.cpaItems.clear();
        this.cpsItems.clear();
        this.attendedCampaigns.clear();
        this.doneCampaigns.clear();

        // The three requests run at the same time and may finish in any order; onRequestCompleted
        // waits for all of them.
        loadSponsorships(excludedKeys);
        loadOfferwalls(excludedAdTypes);
        loadHistoryData();
        // Shown after the requests are sent. initViews has already found the overlay.
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Requests sponsorship items for the user with the excluded keys, then keeps only items whose
     * ad type is a sponsorship type.
     */
    private void loadSponsorships(List<String> keys) {
        // The keys are joined with a comma and a space by removing the brackets from
        // Arrays.toString. Example: ["SP_A", "SP_B"] becomes "SP_A, SP_B".
        String sp = Arrays.toString(keys.toArray()).replace("[", "").replace("]", "");

        // Sent on the network client, and the result comes back through the callback below.
        Executor<Sponsorship> sponsorshipExecutor = NetworkClient.getApi().getSponsorship(AdiscopeSdk.getInstance().getUserId(), sp);
        NetworkClient.getInstance().request(sponsorshipExecutor, new com.fendabex.adiscope.util.nrest.Callback<Sponsorship>() {
            @Override
            public void onResponse(Executor<Sponsorship> call, Response<Sponsorship> response) {
                // An inactive screen neither stores the result nor counts down.
                if (!active) return;
                if (response.isSuccessful()) {
                    sponsorship = response.body();
                    // The filtered list replaces the server's list inside the same Sponsorship
                    // object, which buildItemLists and removeSelectedItems then read.
                    if (sponsorship != null && sponsorship.getItems() != null) {
                        List<SponsorshipItem> rawListSponsorship = new ArrayList<>();
                        for (SponsorshipItem raw : sponsorship.getItems()) {
                            if (raw.getAdType() != null && AdType.isSponsorship(raw.getAdType()))
                                rawListSponsorship.add(raw);
                        }
                        AdiscopeLogger.debug("rawListSponsorship : " + rawListSponsorship.size());
                        sponsorship.setItems(rawListSponsorship);
                    }
                }
                // Counts down on both successful and failed responses, so one failing request
                // cannot keep the loading overlay up.
                onRequestCompleted();
            }

            // A network failure leaves sponsorship as it was and still counts as a finished
            // request.
            @Override
            public void onFailure(Executor<Sponsorship> call, Throwable t) {
                if (!active) return;
                onRequestCompleted();
            }
        });
    }

    /**
     * Requests offerwall campaigns for the user with the excluded ad types, joined the same way as
     * the sponsorship keys, and keeps only campaigns whose ad type is an offerwall type.
     */
    private void loadOfferwalls(List<String> adTypes) {
        // Example: ["CPI", "CPS"] becomes "CPI, CPS".
        String at = Arrays.toString(adTypes.toArray()).replace("[", "").replace("]", "");

        Executor<OfferwallInfo> offerwallExecutor = NetworkClient.getApi().getOfferwallInfo(AdiscopeSdk.getInstance().getUserId(), at);
        NetworkClient.getInstance().request(offerwallExecutor, new com.fendabex.adiscope.util.nrest.Callback<OfferwallInfo>() {
            @Override
            public void onResponse(Executor<OfferwallInfo> call, Response<OfferwallInfo> response) {
                if (!active) return;
                if (response.isSuccessful()) {
                    offerwallInfo = response.body();
                    // Entries with a null ad type are dropped before AdType is consulted.
                    if (offerwallInfo != null && offerwallInfo.getCampaignList() != null) {
                        List<OfferwallItem> rawListOfferwall = new ArrayList<>();
                        for (OfferwallItem raw : offerwallInfo.getCampaignList()) {
                            if (raw.getAdType() != null && AdType.isOfferwall(raw.getAdType()))
                                rawListOfferwall.add(raw);
                        }
                        AdiscopeLogger.debug("rawListOfferwall : " + rawListOfferwall.size());
                        offerwallInfo.setCampaignList(rawListOfferwall);
                    }
                }

                // Called once per response whatever its outcome, so it is counted exactly once.
                onRequestCompleted();
            }

            @Override
            public void onFailure(Executor<OfferwallInfo> call, Throwable t) {
                if (!active) return;
                onRequestCompleted();
            }
        });
    }

    /**
     * First history load. It only filters the lists; buildItemLists picks them up when all three
     * requests have finished.
     */
    private void loadHistoryData() {
        Executor<UserHistory> userHistoryExecutor = NetworkClient.getApi().getUserHistory(AdiscopeSdk.getInstance().getUserId());
        NetworkClient.getInstance().request(userHistoryExecutor, new com.fendabex.adiscope.util.nrest.Callback<UserHistory>() {
            @Override
            public void onResponse(Executor<UserHistory> call, Response<UserHistory> response) {
                if (!active) return;
                if (response.isSuccessful()) {
                    userHistory = response.body();
                    if (userHistory != null) {
                        // Filtering also copies each entry's ad type onto its sponsorship item,
                        // which the reattend checks in buildItemLists rely on.
                        if (userHistory.getAttendOfferwallList() != null) {
                            userHistory.setAttendOfferwallList(filterHistoryCampaigns(userHistory.getAttendOfferwallList()));
                        }

                        if (userHistory.getDoneOfferwallList() != null) {
                            userHistory.setDoneOfferwallList(filterHistoryCampaigns(userHistory.getDoneOfferwallList()));
                        }
                    }
                }
                // Counts down on every response that arrives while the screen is active,
                // successful or not.
                onRequestCompleted();
            }

            @Override
            public void onFailure(Executor<UserHistory> call, Throwable t) {
                if (!active) return;
                onRequestCompleted();
            }
        });
    }
}
