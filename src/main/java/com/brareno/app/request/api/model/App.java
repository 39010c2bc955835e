/*
 * Models one catalog app as a serializable, read-only bean: it exposes getters and no setters, and
 * adds one piece of logic, choosing a title image by size. Platform flags start at N and the
 * adult-auth flag starts at Y, so an instance that never receives those values still reads as
 * neither-platform and adult-auth-required. The four shop URL and description getters return an
 * empty string instead of null. getImageUrl picks from titleImgUrls, whose keys must be decimal
 * sizes.
 */
package com.brareno.app.request.api.model;

import com.brareno.network.api.model.YN;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class App implements Serializable {

    /**
     * Fixed stream version for Java serialization; changing it makes previously serialized App
     * instances fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = -542554398700687959L;

    private String developerName;
    private long appId;

    private String mobileLaunchInfo;
    private String appTitle;
    private YN androidYn = YN.N;
    private YN iosYn = YN.N;

    private YN adultAuthYn = YN.Y;
    private Date releaseDt;

    private YN leaderboardYn;
    private YN achievementYn;

    private long totalMembers;
    private Date lastLoginDt;
    private Date loginDt;

    private String shortShopUrl;
    private String shopUrl;

    private String longDesc;
    private String shortDesc;

    private String publisherName;

    /**
     * Keys are image sizes written as decimal strings and values are URLs; getImageUrl parses
     * every key with Integer.parseInt, so a non-numeric key makes it throw NumberFormatException.
     */
    private Map<String, String> titleImgUrls = new HashMap<String, String>();

    private YN forumYn;

    private String ratingAvg;
    private int appPrice;
    private String appCategoryTitle;
    private int point;

    private YN installAppMissionYn;

    private Date lastUpdated;

    private String publisher;

    public String getDeveloperName() {
        return developerName;
    }

    public long getAppId() {
        return appId;
    }

    public String getMobileLaunchInfo() {
        return mobileLaunchInfo;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public YN getAdultAuthYn() {
        return adultAuthYn;
    }

    public Date getReleaseDt() {
        return releaseDt;
    }

    public YN getLeaderboardYn() {
        return leaderboardYn;
    }

    public YN getAchievementYn() {
        return achievementYn;
    }

    public long getTotalMembers() {
        return totalMembers;
    }

    public Date getLastLoginDt() {
        return lastLoginDt;
    }

    public Date getLoginDt() {
        return loginDt;
    }

    /**
     * This getter and the next three return "" for a null field, so callers can concatenate or
     * check length without a null test; the other getters return fields as stored.
     */
    public String getShortShopUrl() {
        return shortShopUrl == null ? "" : shortShopUrl;
    }

    public String getShopUrl() {
        return shopUrl == null ? "" : shopUrl;
    }

    public String getShortDesc() {
        return shortDesc == null ? "" : shortDesc;
    }

    public String getLongDesc() {
        return longDesc == null ? "" : longDesc;
    }

    @Override
    public String toString() {
        // Reads fields directly rather than through getters, so null strings print as null here
        // even where the getter would give "".
        return "App [appId=" + appId + ", mobileLaunchInfo=" + mobileLaunchInfo + ", appTitle=" + appTitle
                + ", androidYn=" + androidYn + ", iosYn=" + iosYn + ", adultAuthYn=" + adultAuthYn + ", releaseDt=" + releaseDt
                + ", leaderboardYn=" + leaderboardYn + ", achievementYn=" + achievementYn + ", totalMembers=" + totalMembers
                + ", developerName=" + developerName + ", lastLoginDt=" + lastLoginDt + ",loginDt=" + loginDt + ", shortShopUrl="
                + shortShopUrl + ", shopUrl=" + shopUrl + ", longDesc=" + longDesc + ", shortDesc=" + shortDesc
                + ", publisherName=" + publisherName + ", titleImgUrls=" + titleImgUrls + ", forumYn=" + forumYn + ", ratingAvg="
                + ratingAvg + ", appPrice=" + appPrice + ", appCategoryTitle=" + appCategoryTitle + ", point=" + point
                + ", installAppMissionYn=" + installAppMissionYn + ", lastUpdated=" + lastUpdated + "]";
    }

    /**
     * imageSize 이하인 크기 중 가장 큰 이미지의 URL을 반환합니다.
     * 해당하는 크기가 없으면 가장 큰 이미지의 URL을 반환합니다.
     */
    public String getImageUrl(int imageSize) {
        // A null or empty map yields null rather than a URL.
        if (titleImgUrls == null || titleImgUrls.isEmpty()) {
            return null;
        }

        // Sizes are collected as integers so they sort numerically; string order would put "1000"
        // before "200".
        List<Integer> sizeList = new ArrayList<Integer>();
        for (String key : titleImgUrls.keySet()) {
            int value = Integer.parseInt(key);
            sizeList.add(value);
        }
        Collections.sort(sizeList);
        // Sorting then reversing gives descending order, so the first size that fits in the loop
        // below is the largest one not above imageSize.
        Collections.reverse(sizeList);

        Integer optimalSize = 0;
        // Example with keys "64", "128" and "256": imageSize 200 scans 256, then stops at 128;
        // imageSize 32 finds no match and leaves optimalSize at 0.
        for (Integer size : sizeList) {
            if (size <= imageSize) {
                optimalSize = size;
                break;
            }
        }

        // Zero marks that no size fit, so the URL of the largest size, at index 0 after the
        // descending sort, is returned instead.
        if (optimalSize == 0) {
            return sizeList.size() != 0 ? titleImgUrls.get(sizeList.get(0).toString()).toString() : null;
        } else {
            return titleImgUrls.get(optimalSize.toString()).toString();
        }
    }

    public YN getAndroidYn() {
        return androidYn;
    }

    public YN getIosYn() {
        return iosYn;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public YN getForumYn() {
        return forumYn;
    }

    public String getRatingAvg() {
        return ratingAvg;
    }

    public int getAppPrice() {
        return appPrice;
    }

    public String getAppCategoryTitle() {
        return appCategoryTitle;
    }

    public int getPoint() {
        return point;
    }

    public YN getInstallAppMissionYn() {
        return installAppMissionYn;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public String getPublisher() {
        return publisher;
    }
}
