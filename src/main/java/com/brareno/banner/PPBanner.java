/*
 * Fetches maintenance and promotion banner data from the server through PPNetwork and shows it in
 * dialogs over the given activity. Both public methods build a GET PPRequest with app_id and
 * locale parameters, then let the response callback decide whether anything is shown. The
 * maintenance path shows at most one AlertDialog and reports the info when it closes. The
 * promotion path chains one Dialog per banner, each close opening the next, and reports the shown
 * list after the last. Values are read loosely through isTrue and getString because the body is
 * decoded into untyped maps.
 */
package com.brareno.banner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.brareno.R;
import com.brareno.app.PPApp;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.util.PPImageUtil;
import com.brareno.base.util.PPWebUtil;
import com.brareno.base.widget.PPTitleBar;
import com.brareno.device.util.PPDeviceUtil;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.request.PPRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Maintenance notice and promotion banners of the app, both read from the server.
 * <ul>
 * <li>GET /apps/{app_id}/banners/maintenance: {"maintenance":bool,"title":..,"message":..,"link_url":..}</li>
 * <li>GET /apps/{app_id}/banners/promotion?promotion=..: a list of {"img_url":..,"link_url":..}</li>
 * </ul>
 */
public class PPBanner {
    private static PPLogger logger = PPLoggerFactory.getLogger(PPBanner.class);

    /**
     * JSON keys of the decoded maps; KEY_LINK_URL is read from both the maintenance body and each
     * promotion entry.
     */
    private static final String KEY_MAINTENANCE = "maintenance";
    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_IMG_URL = "img_url";
    private static final String KEY_LINK_URL = "link_url";

    /**
     * A lazily created singleton, built the same way as PPAuth.Factory.
     */
    public static class Factory {
        /**
         * Volatile, so a thread that sees a non-null value in the unlocked check also sees a fully
         * built object.
         */
        private static volatile PPBanner instance;

        public static PPBanner getInstance() {
            if (instance == null) {
                // The second null check inside the lock keeps two racing threads from creating two
                // instances.
                synchronized (PPBanner.class) {
                    if (instance == null) {
                        instance = new PPBanner();
                    }
                }
            }
            return instance;
        }
    }

    /**
     * 점검 배너를 확인합니다. When the app is under maintenance the notice is shown, and the
     * callback gets the maintenance info once the user closes it; otherwise it gets the info at
     * once (with "maintenance" false).
     */
    public void checkMaintenanceBanner(final Activity activity, final PPCallback<Map<String, Object>> callback) {
        logger.i("checkMaintenanceBanner");

        // The TypeToken fixes the decoded type: a JsonResult around one untyped map.
        PPRequest request = new PPRequest(HttpScheme.HTTPS, HttpMethod.GET, "/apps/{app_id}/banners/maintenance",
                new TypeToken<JsonResult<Map<String, Object>>>() {
                }, false);
        request.addParam("app_id", PPApp.getAppId());
        request.addParam("locale", PPDeviceUtil.getLocale());

        PPNetwork.requestCallback(request, new PPCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> info) {
                // Nothing is shown for a null body, a flag that isTrue rejects, or a missing or
                // finishing activity; for example {"maintenance":"N"} goes to the callback at
                // once.
                if (info == null || !isTrue(info.get(KEY_MAINTENANCE))
                        || activity == null || activity.isFinishing()) {
                    callback.onSuccess(info);
                    return;
                }
                // Here the callback is deferred until the dialog closes.
                showMaintenanceDialog(activity, info, callback);
            }

            @Override
            public void onFail(PPException e) {
                logger.w("checkMaintenanceBanner fail", e);
                // Failures pass through unchanged and no dialog is shown.
                callback.onFail(e);
            }
        });
    }

    /**
     * 프로모션 배너를 띄웁니다. The banners for the promotion are shown one after another; a tap
     * opens the banner's link. The callback gets the banners that were shown (an empty list when
     * there are none).
     */
    public void openPromotionBanner(final Activity activity, String promotion, final PPCallback<List<Map<String, Object>>> callback) {
        logger.i("openPromotionBanner, promotion : %s", promotion);

        PPRequest request = new PPRequest(HttpScheme.HTTPS, HttpMethod.GET, "/apps/{app_id}/banners/promotion",
                new TypeToken<JsonResult<List<Map<String, Object>>>>() {
                }, false);
        request.addParam("app_id", PPApp.getAppId());
        request.addParam("locale", PPDeviceUtil.getLocale());
        // A null or empty promotion omits the parameter entirely.
        if (!TextUtils.isEmpty(promotion)) {
            request.addParam("promotion", promotion);
        }

        PPNetwork.requestCallback(request, new PPCallback<List<Map<String, Object>>>() {
            @Override
            public void onSuccess(List<Map<String, Object>> banners) {
                // A new list per response; showBanner appends to it across the whole chain of
                // dialogs.
                List<Map<String, Object>> shown = new ArrayList<Map<String, Object>>();
                // The callback gets an empty list, never null, when nothing is shown.
                if (banners == null || banners.isEmpty() || activity == null || activity.isFinishing()) {
                    callback.onSuccess(shown);
                    return;
                }
                // The chain starts at index 0; each later step is started by the previous dialog's
                // dismiss listener.
                showBanner(activity, banners, 0, shown, callback);
            }

            @Override
            public void onFail(PPException e) {
                logger.w("openPromotionBanner fail", e);
                callback.onFail(e);
            }
        });
    }

    private void showMaintenanceDialog(final Activity activity, final Map<String, Object> info, final PPCallback<Map<String, Object>> callback) {
        // Read once; the confirm listener closes over this value.
        final String linkUrl = getString(info, KEY_LINK_URL);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(getString(info, KEY_MESSAGE))
                .setPositiveButton(R.string.pp_btn_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // AlertDialog buttons dismiss the dialog after their listener runs, so
                        // this also leads to onDismiss below.
                        PPWebUtil.openUrlView(activity, linkUrl);
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Dismiss fires however the dialog closes (confirm, back or an outside
                        // touch), so the callback gets the info once per shown dialog.
                        callback.onSuccess(info);
                    }
                });
        String title = getString(info, KEY_TITLE);
        // The title is set only when non-empty; otherwise the dialog shows just the message.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.show();
    }

    /**
     * Shows banners[index] and, on its dismissal, recurses with index + 1. With two banners: index
     * 0 is shown, closing it shows index 1, closing that reaches index 2 >= size and reports [b0,
     * b1].
     */
    private void showBanner(final Activity activity, final List<Map<String, Object>> banners, final int index,
                            final List<Map<String, Object>> shown, final PPCallback<List<Map<String, Object>>> callback) {
        // A finishing activity also ends the chain, reporting only the banners shown so far.
        if (index >= banners.size() || activity.isFinishing()) {
            callback.onSuccess(shown);
            return;
        }
        final Map<String, Object> banner = banners.get(index);

        final Dialog dialog = new Dialog(activity);
        // Window features must be requested before content is set, hence before setContentView
        // below.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);

        PPTitleBar titleBar = new PPTitleBar(activity);
        titleBar.setCloseImageListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel also dismisses, so closing a banner moves on to the next one.
                dialog.cancel();
            }
        });
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView image = new ImageView(activity);
        image.setAdjustViewBounds(true);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PPWebUtil.openUrlView(activity, getString(banner, KEY_LINK_URL));
                // Dismissing after opening the link advances the chain the same way as closing.
                dialog.dismiss();
            }
        });
        root.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // plain display: a rounded drawable has no size of its own, and this view takes the picture's height
        PPImageUtil.getImageLoader().displayImage(getString(banner, KEY_IMG_URL), image);

        dialog.setContentView(root);
        // The listener both ends this banner and starts the next, so every closed dialog moves the
        // index forward exactly once.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                showBanner(activity, banners, index + 1, shown, callback);
            }
        });
        // Added before show, so the list counts every banner whose dialog was opened.
        shown.add(banner);
        dialog.show();
    }

    /**
     * Accepts Boolean true or the strings "Y" and "true" in any case; "y" gives true, while "N",
     * null (as "null") or a number give false.
     */
    private static boolean isTrue(Object value) {
        return Boolean.TRUE.equals(value) || "Y".equalsIgnoreCase(String.valueOf(value))
                || "true".equalsIgnoreCase(String.valueOf(value));
    }

    /**
     * Null when the key is absent or its value is null; any other value gives its toString form.
     */
    private static String getString(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value == null ? null : value.toString();
    }
}
