package com.fendabex.adiscope.core.offerwall.adv.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.fendabex.adiscope.core.AdiscopeSdk;
import com.fendabex.adiscope.core.device.AdiscopeLogger;
import com.fendabex.adiscope.core.model.adv.OfferwallItem;
import com.fendabex.adiscope.core.model.adv.SponsorshipItem;
import com.fendabex.adiscope.core.network.NetworkClient;
import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.adiscope.core.offerwall.adv.holder.RowHolderBase;
import com.fendabex.adiscope.util.ResId;
import com.fendabex.adiscope.util.Utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * The type Offerwall utils.
 *
 */
public class OfferwallUtils {

    /**
     * 리워드 포맷 처리 (ex. 1만원)
     * @param item item
     * @return the string
     */
    public static String formatReward(OfferwallItem item) {
        // A null item gives an empty string. Sponsorship items use their own text rules instead of
        // the plain amount.
        if (item != null) {
            // 스폰서십 아이템은 스폰서십 보상 형식으로 표시한다
            if (item.getSponsorshipItem() != null) {
                return formatSponsorshipReward(item.getSponsorshipItem());
            }

            return formatAmount(item.getRewardAmount(), item.getRewardUnit(), false);
        }

        return "";
    }

    /**
     * (예시) 10만원
     *
     * @param rewardItem reward item
     * @return string
     */
    public static String formatSponsorshipReward(SponsorshipItem rewardItem) {
        // Precedence: a non-empty reward text is used as is. Otherwise a non-empty prefix is
        // placed in front of the formatted amount. Otherwise the formatted amount is used alone.
        if (rewardItem != null) {
            if (!TextUtils.isEmpty(rewardItem.getRewardText())) {
                return rewardItem.getRewardText();
            }

            if (!TextUtils.isEmpty(rewardItem.getPrefixReward())) {
                return rewardItem.getPrefixReward() + formatAmount(rewardItem.getRewardAmount(), rewardItem.getRewardUnit(), false);
            }

            return formatAmount(rewardItem.getRewardAmount(), rewardItem.getRewardUnit(), false);
        }

        return "";
    }

    /**
     * 0000원 0만원 0억원 단위로 노출 처리
     * @param amount    amount
     * @param rewardUnit    reward unit
     * @return the string
     */
    public static String formatAmount(long amount, String rewardUnit, boolean forSponsorship) {
        // Splits the decimal digits into groups of four from the right, for the units 만, 억, 조 and
        // 경. For example, 123456789 gives "1" (억), "2345" (만) and "6789", and the result is
        // "1억2345만6789". 10000 gives "1만", because the all-zero low group disappears. A negative
        // amount keeps its '-' inside the top group.
        String value = amount + "";

        String one;
        if (value.length() >= 4) {
            one = value.substring(value.length() - 4);
            value = value.substring(0, value.length() - 4);
        } else {
            one = value;
            value = "";
        }

        String tenThousand;
        if (value.length() >= 4) {
            tenThousand = value.substring(value.length() - 4);
            value = value.substring(0, value.length() - 4);
        } else {
            tenThousand = value;
            value = "";
        }

        String hundredMillion;
        if (value.length() >= 4) {
            hundredMillion = value.substring(value.length() - 4);
            value = value.substring(0, value.length() - 4);
        } else {
            hundredMillion = value;
            value = "";
        }

        String oneTrillion;
        if (value.length() >= 4) {
            oneTrillion = value.substring(value.length() - 4);
            value = value.substring(0, value.length() - 4);
        } else {
            oneTrillion = value;
            value = "";
        }

        // Whatever is left after the four groups of four digits, if anything, belongs to the 경
        // unit.
        String tenTrillion = value;

        one = stripLeadingZeros(one, "");
        tenThousand = stripLeadingZeros(tenThousand, "만");
        hundredMillion = stripLeadingZeros(hundredMillion, "억");
        oneTrillion = stripLeadingZeros(oneTrillion, "조");
        tenTrillion = stripLeadingZeros(tenTrillion, "경");

        String formatted = tenTrillion + oneTrillion + hundredMillion + tenThousand + one;
        // An amount of 0 leaves every group empty after zero stripping, so this puts "0" back.
        if (formatted.length() == 0) {
            formatted = "0";
        }

        String result = formatted;

        // 억 이상 단위가 있으면 가장 큰 단위만 표시한다
        if (forSponsorship) {
            if (!tenTrillion.isEmpty()) {
                result = tenTrillion;
            } else if (!oneTrillion.isEmpty()) {
                result = oneTrillion;
            } else if (!hundredMillion.isEmpty()) {
                result = hundredMillion;
            }
        }

        // A null unit is treated as having no suffix.
        if (rewardUnit == null) {
            rewardUnit = "";
        }

        return result + rewardUnit;
    }

    /**
     * A group that is all zeros becomes empty and gets no unit. For example, "0500" with "만" gives
     * "500만", and "0000" gives "".
     */
    private static String stripLeadingZeros(String s, String unit) {
        int i = 0;
        int len = s.length();

        while (i < len && s.charAt(i) == '0') {
            i++;
        }

        s = s.substring(i, s.length());

        if (s.length() > 0) {
            s = s + unit;
        }

        return s;
    }

    /**
     * Gets item type dark icon.
     *
     * @param context the context
     * @param state   the state
     * @return the item type dark icon
     */
    public static int getItemTypeDarkIcon(Context context, String state) {
        // An empty or unknown item type gives 0, meaning no drawable. Callers must check for 0
        // before using the id.
        if (!TextUtils.isEmpty(state)) {
            switch (state) {
                case "CPE":
                case "CPI":
                    return ResId.getDrawableId(context, "nps_ic_item_type_install_dark");
                case "CPS":
                case "CPA":
                case "SP_CPA":
                case "SP_CPS":
                    return ResId.getDrawableId(context, "nps_ic_item_type_event_dark");
                default:
                    return 0;
            }
        }

        return 0;
    }

    /**
     * Gets item type icon.
     *
     * @param context the context
     * @param state   the state
     * @return the item type icon
     */
    public static int getItemTypeIcon(Context context, String state) {
        if (!TextUtils.isEmpty(state)) {
            switch (state) {
                case "CPE":
                case "CPI":
                    return ResId.getDrawableId(context, "nps_ic_item_type_install");
                case "CPS":
                case "CPA":
                case "SP_CPA":
                case "SP_CPS":
                    return ResId.getDrawableId(context, "nps_ic_item_type_event");
                default:
                    return 0;
            }
        }

        return 0;
    }

    /**
     * Gets sticker icon.
     *
     * @param context the context
     * @param state   the state
     * @return the sticker icon
     */
    public static int getStickerIcon(Context context, int state) {
        // Codes 3, 4 and 5 share the deadline sticker. Any other code gives 0.
        switch (state) {
            case 1:
                return ResId.getDrawableId(context, "nps_ic_sticker_participating");
            case 2:
                return ResId.getDrawableId(context, "nps_ic_sticker_success");
            case 3:
            case 4:
            case 5:
                return ResId.getDrawableId(context, "nps_ic_sticker_deadline");
            default:
                return 0;
        }
    }

    /**
     * Gets sticker alt icon.
     *
     * @param context the context
     * @param state   the state
     * @return the sticker alt icon
     */
    public static int getStickerAltIcon(Context context, int state) {
        switch (state) {
            case 1:
                return ResId.getDrawableId(context, "nps_ic_sticker_participating_2");
            case 2:
                return ResId.getDrawableId(context, "nps_ic_sticker_success_2");
            case 3:
            case 4:
            case 5:
                return ResId.getDrawableId(context, "nps_ic_sticker_deadline_2");
            default:
                return 0;
        }
    }

    /**
     * Gets error message.
     *
     * @param context   the context
     * @param errorCode the error code
     * @param rt_code   the rt code
     * @return the error message
     */
    public static String getErrorMessage(Context context, String errorCode, int rt_code) {
        // errorCode is treated as a string resource name. If no such resource exists, the message
        // falls back to a generic text with the numeric code.
        int errorId = ResId.getStringId(context, errorCode);
        if (errorId != 0) {
            return context.getResources().getString(errorId);
        }

        return String.format(Locale.getDefault(), "Unknown Error(%d)", rt_code);
    }

    /**
     * Open offer url boolean.
     *
     * @param context     the context
     * @param landingUrl  the landing url
     * @param trackingKey tracking key
     * @param offerId     the offer id
     * @param campId      camp id
     * @return the boolean
     */
    public static boolean openOfferUrl(Context context, String landingUrl, String trackingKey, int offerId, int campId) {
        if (!TextUtils.isEmpty(landingUrl)) {
            // The landing URL is appended directly to the base URL, and the query string is added
            // with '?'. A landingUrl that already contains '?' would end up with two.
            String url = String.format(Locale.getDefault(), "%s%s?mediaId=%s&itemId=%d&creativesId=%d",
                    NetworkClient.getInstance().getBaseUrl(), landingUrl, AdiscopeSdk.getInstance().getMediaId(), offerId, campId);
            // The user id is appended without URL encoding.
            url += "&userId=" + AdiscopeSdk.getInstance().getEncodedFullUserId(trackingKey);
            return Utils.openUrl(context, url);
        } else {
            return false;
        }
    }

    /**
     * Load image.
     *
     * @param imageView the image view
     * @param url       the url
     * @param holder    the holder
     */
    public static void loadImage(ImageView imageView, String url, RowHolderBase holder) {
        // A malformed URL is only logged. The view is left unchanged and its tag is not updated.
        try {
            // URL 형식 검사
            new URL(url);

            // On a cache miss, the tag is set before the task starts so the holder task can check
            // it when the download finishes. On a hit, the image is decoded and shown right away.
            byte[] bytes = AdvancedOfferwallActivity.bitmapCache.get(url);
            if (bytes == null) {
                if (holder != null) {
                    imageView.setTag(url);
                    new HolderBitmapLoadTask(imageView, url, holder).execute();
                } else {
                    imageView.setTag(url);
                    new BitmapLoadTask(imageView, url).execute();
                }
            } else {
                try {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    imageView.setImageBitmap(bitmap);
                    imageView.setTag(url);
                } catch (Throwable t) {
                }
            }
        } catch (MalformedURLException e) {
            AdiscopeLogger.info("fileUrl MalformedURLException : " + url);
        }
    }
}
