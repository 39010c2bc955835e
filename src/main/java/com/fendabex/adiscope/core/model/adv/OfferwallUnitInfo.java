/*
 * Bundles an offerwall unit's flags, per-type counts, theme type, tab choice and guid with two
 * lists of per-tab defaults and best-ads entries. It is Serializable with a fixed UID, so both
 * list element types implement Serializable too.
 */
package com.fendabex.adiscope.core.model.adv;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OfferwallUnitInfo implements Serializable {

    private static final long serialVersionUID = 3414808269436819791L;

    /**
     * Tab identifiers in camelCase; nothing in this class compares selectedTab against them, and
     * getSelectedTab returns the stored string as is.
     */
    public static final String SELECTED_TAB_RECOMMENDTAB = "recommendTab";
    public static final String SELECTED_TAB_CPATAB = "cpaTab";
    public static final String SELECTED_TAB_CPETAB = "cpeTab";
    public static final String SELECTED_TAB_CPSTAB = "cpsTab";

    boolean monetized;
    boolean unitActive;
    boolean allowedFamilyPolicy;
    String apiOfferwallThemeType;
    int cpaCount;
    int cpeCount;
    boolean offerwallListTop;
    boolean cpaListTop;
    String selectedTab;
    String cpeTabName;
    String guid;

    /**
     * Both lists start empty rather than null, and the getters return these same list objects, so
     * changes through them alter this instance.
     */
    List<OfferwallDefaultConfig> offerwallDefaultConfig = new ArrayList<>();

    List<BestAdsConfig> bestAdsConfig = new ArrayList<>();


    public boolean isMonetized() {
        return monetized;
    }

    public boolean isUnitActive() {
        return unitActive;
    }

    public boolean isAllowedFamilyPolicy() {
        return allowedFamilyPolicy;
    }

    public String getApiOfferwallThemeType() {
        return apiOfferwallThemeType;
    }

    public int getCpaCount() {
        return cpaCount;
    }

    public int getCpeCount() {
        return cpeCount;
    }

    public boolean isOfferwallListTop() {
        return offerwallListTop;
    }

    public boolean isCpaListTop() {
        return cpaListTop;
    }

    public String getSelectedTab() {
        return selectedTab;
    }

    public String getGuid() {
        return this.guid;
    }

    public String getCpeTabName() {
        return cpeTabName;
    }

    public List<OfferwallDefaultConfig> getOfferwallDefaultConfig() {
        return this.offerwallDefaultConfig;
    }

    public List<BestAdsConfig> getBestAdsConfig() {
        return bestAdsConfig;
    }

    @Override
    public String toString() {
        // Wraps each list's string in quotes, and elements print through their own toString, which
        // shows the raw name rather than the upper-cased one.
        return "OfferwallUnitInfo{" +
                "monetized=" + monetized +
                ", unitActive=" + unitActive +
                ", allowedFamilyPolicy=" + allowedFamilyPolicy +
                ", apiOfferwallThemeType='" + apiOfferwallThemeType + '\'' +
                ", cpaCount=" + cpaCount +
                ", cpeCount=" + cpeCount +
                ", offerwallListTop=" + offerwallListTop +
                ", cpaListTop=" + cpaListTop +
                ", selectedTab='" + selectedTab + '\'' +
                ", cpeTabName='" + cpeTabName + '\'' +
                ", guid='" + guid + '\'' +
                ", offerwallDefaultConfig='" + offerwallDefaultConfig + '\'' +
                ", bestAdsConfig='" + bestAdsConfig + '\'' +
                '}';
    }


}
