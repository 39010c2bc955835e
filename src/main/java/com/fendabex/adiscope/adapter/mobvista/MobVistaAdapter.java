/*
 * Adapts the Mintegral rewarded-video SDK to the mediation base class. initialize checks app_id
 * and app_key from the bundle, reporting SERVER_SETTING_ERROR and stopping if either is empty. It
 * then clears old or oversized video cache folders, starts the SDK and reports success.
 * loadPlacement creates one MTGRewardVideoHandler per unit id, wires it to the forwarder's shared
 * listener and keeps it in mRewardVideoMap, which isLoaded uses afterwards. Cache cleanup renames
 * a folder on the calling thread and deletes its files on a new thread.
 */
package com.fendabex.adiscope.adapter.mobvista;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.model.UnitInfo;
import com.fendabex.adiscope.mediation.AbsMediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.mediation.reward.IMediationRewardedVideoAdListener;
import com.fendabex.adiscope.util.OpenLogger;

import java.io.File;
import java.util.Map;

public class MobVistaAdapter extends AbsMediationRewardedVideoAdAdapter<MobVistaMediationEventForwarder,
        MTGRewardVideoHandler> {

    /**
     * Empty, so no runtime permissions are requested.
     */
    private final String[] dangerousPermissions = new String[] {};

    /**
     * APP_ID and APP_KEY are read from the init bundle; the other keys are read from each
     * NetworkMeta's server parameters.
     */
    private static final String APP_ID = "app_id";
    private static final String APP_KEY = "app_key";
    private static final String UNIT_ID = "unit_id";
    private static final String PLACEMENT_ID = "placement_id";
    private static final String REWARD_ID = "reward_id";

    /**
     * Cache limit in bytes: 30 * 1024 * 1024 = 31,457,280; a current cache folder larger than this
     * is cleared during initialize.
     */
    long CACHE_MAX_SIZE = 30 * 1024 * 1024;

    @Override
    protected MobVistaMediationEventForwarder getMediationEventForwarder() {
        return new MobVistaMediationEventForwarder(mActivity);
    }

    @Override
    public void initialize(Activity activity, String placementId,
                           IMediationRewardedVideoAdListener listener,
                           Bundle bundle) {
        // Base setup runs first, so the failure and success reports below go through the listener
        // it was given.
        super.initialize(activity, placementId, listener, bundle);

        // TextUtils.isEmpty treats null and "" alike; a failure on either credential reports once
        // and returns before any SDK call or cache work, leaving initialized unchanged.
        String appId = bundle.getString(APP_ID);
        if (TextUtils.isEmpty(appId)) {
            mMediationRewardedVideoAdListener.onInitializationFailed(
                    this, AdiscopeError.SERVER_SETTING_ERROR);
            return;
        }

        String apiKey = bundle.getString(APP_KEY);
        if (TextUtils.isEmpty(apiKey)) {
            mMediationRewardedVideoAdListener.onInitializationFailed(
                    this, AdiscopeError.SERVER_SETTING_ERROR);
            return;
        }

        // old version cache remove
        removeMobvistaOldVersionCacheAsync(activity);
        // cache cleanup process
        checkCacheSizeAndClearAsync(activity);

        // Builds the SDK configuration from the two credentials and applies the user-info setting
        // before init; success is reported as soon as init returns, not from an SDK callback.
        MIntegralSDK mIntegralSDK = MIntegralSDKFactory.getMIntegralSDK();
        Map<String, String> map = mIntegralSDK.getMTGConfigurationMap(
                appId, apiKey);
        mIntegralSDK.setUserPrivateInfoType(activity,
                "authority_all_info",
                1);
        mIntegralSDK.init(map, activity);

        initialized = true;

        mMediationRewardedVideoAdListener.onInitializationSucceeded(this);
    }

    @Override
    protected void loadPlacement(UnitInfo.NetworkMeta meta) {
        // The handler is built from both placement_id and unit_id but stored under unit_id, the
        // key getPlacementIdKey returns.
        String unitId = (String) meta.getServerParameters().get(UNIT_ID);
        String placementId = (String) meta.getServerParameters().get(PLACEMENT_ID);

        final MTGRewardVideoHandler rewardVideoHandler =
                new MTGRewardVideoHandler(mActivity, placementId, unitId);
        // The listener is attached before load is called, so the load result reaches the
        // forwarder.
        rewardVideoHandler.setRewardVideoListener(mForwarder.getNetworkLoadListener());
        rewardVideoHandler.load();

        // A later load for the same unit id replaces the stored handler.
        mRewardVideoMap.put(unitId, rewardVideoHandler);
        startLoadEventWaiter(meta);
    }

    @Override
    protected void showPlacement(final MTGRewardVideoHandler handler, String placementId,
                                 UnitInfo.NetworkMeta meta) {
        // The reward_id server parameter and the base class's trace id are passed to the SDK at
        // show time.
        String rewardPlacementId = (String) meta.getServerParameters().get(REWARD_ID);
        handler.show(rewardPlacementId, mAdiscopeTraceId);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public String[] getRequiredPermissions() {
        return dangerousPermissions;
    }

    @Override
    public boolean isLoaded(UnitInfo.NetworkMeta meta) {
        // Looks up by unit_id; the result is false when no handler or a null handler is stored,
        // and otherwise it is whatever the handler's isReady reports.
        String placementId = (String) meta.getServerParameters().get(UNIT_ID);
        if (mRewardVideoMap.containsKey(placementId)) {
            MTGRewardVideoHandler handler = mRewardVideoMap.get(placementId);
            if (handler != null) {
                return handler.isReady();
            }
        }

        return false;
    }

    /**
     * Any Throwable is caught and logged, so a cache problem cannot stop initialize.
     */
    private void removeMobvistaOldVersionCacheAsync(Activity context) {
        try {
            String folderPath = getMobvistaOldCachePath(context);
            if (!TextUtils.isEmpty(folderPath)) {
                File folder = new File(folderPath);
                // Only an existing directory is renamed and queued for deletion; a missing folder
                // or empty path does nothing.
                if (folder.exists() && folder.isDirectory()) {
                    OpenLogger.logw("MobvistaOldVersion.clearCache");
                    MobVistaAdapter.clearVideoCacheAsync(renamePath(folderPath));
                }
            }
        } catch (Throwable e) {
            OpenLogger.loge("MobvistaOldVersion.removeMobvistaOldVersionCacheAsync error : " + e);
        }
    }

    private void checkCacheSizeAndClearAsync(Activity context) {
        try {
            String folderPath = getMobvistaCachePath(context);
            if (!TextUtils.isEmpty(folderPath)) {
                File folder = new File(folderPath);
                if (folder.exists() && folder.isDirectory()) {
                    // The size is measured on the calling thread; only the deletion runs in the
                    // background. For example, a 40 MB folder (41,943,040 bytes) exceeds
                    // 31,457,280 and is cleared, while one of exactly 31,457,280 bytes is kept.
                    long folderSize = folderSize(folder);
                    if (CACHE_MAX_SIZE < folderSize) {
                        OpenLogger.logw("Mobvista.clearCache : " + folderSize);
                        MobVistaAdapter.clearVideoCacheAsync(renamePath(folderPath));
                    }
                }
            }
        } catch (Throwable e) {
            OpenLogger.loge("Mobvista.checkCacheSizeAndClear error : " + e);
        }
    }

    private String getMobvistaCachePath(Activity context) {
        String path = "";
        try {
            // A path inside the app's folder under external storage; if building it throws, the
            // empty string is returned and callers treat that as nothing to clean.
            path = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/Android/data/" + context.getPackageName()
                    + "/files" + "/res/Movies/res/.Mintegral_VC";
        }
        catch (Throwable e) {
        }
        return path;
    }



    private String getMobvistaOldCachePath(Activity context) {
        String path = "";
        try {
            // Same construction as getMobvistaCachePath but for the older folder location.
            path = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/Android/data/" + context.getPackageName()
                    + "/files" + "/Movies/.Mintegral_VC";
        }
        catch (Throwable e) {
        }
        return path;
    }

    private long folderSize(File directory) {
        long length = 0;
        // Sums file lengths, recursing into subdirectories.
        for (File file : directory.listFiles()) {
            if (file.isFile())
                length += file.length();
            else
                length += folderSize(file);
        }
        return length;
    }

    // cache folder rename, so it can be deleted in the background
    private String renamePath(String path) {
        // For example, ".../.Mintegral_VC" becomes ".../.Mintegral_VC_temp380", and that new path
        // is what gets deleted in the background.
        String realPath = path + "_temp380";
        new File(path).renameTo(new File(realPath));
        return realPath;
    }

    private static void clearVideoCacheAsync(final String dataDirectoryPath) {
        (new Thread(new Runnable() {
            // Each call starts its own thread, and any exception from clearData is discarded
            // there.
            public void run() {
                try {
                    MobVistaAdapter.clearData(dataDirectoryPath);
                } catch (Exception e) {
                }

            }
        })).start();
    }

    private static void clearData(String dataDirectoryPath) {
        try {
            File dataDirectory = new File(dataDirectoryPath);
            // Deletes only plain files directly inside the folder, then the folder itself;
            // File.delete does not remove a directory that still has entries, so a folder holding
            // subdirectories stays.
            if (dataDirectory.exists() && dataDirectory.isDirectory()) {
                File[] children = getFileListOfTheFolder(dataDirectoryPath);
                int count = children.length;

                for (int index = 0; index < count; ++index) {
                    File child = children[index];
                    if (child.exists() && child.isFile()) {
                        child.delete();
                    }
                }

                dataDirectory.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static File[] getFileListOfTheFolder(String dirPath) {
        File[] fileList = null;

        try {
            File dir = new File(dirPath);
            if (dir.exists()) {
                // Returns null when the folder does not exist or listing it throws.
                fileList = dir.listFiles();
            }
        } catch (Exception e) {
        }

        return fileList;
    }

    @Override
    public String getName() {
        return "mobvista";
    }

    @Override
    public String getPlacementIdKey() {
        return UNIT_ID;
    }

    @Override
    public String getVersionName() {
        return "15.4.31.3";
    }

}
