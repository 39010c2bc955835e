/*
 * Runs the SDK's tampering and cheat checks for an activity. runIntegrityAndCheatChecks reads the
 * mobile_security settings from the game config, decrypting the response with AesResponseCipher.
 * If detection is enabled, it updates a LitmusBand checker, then runs an integrity check followed
 * by a cheat-app check. A failed check with blocking enabled shows a non-cancelable dialog whose
 * only button kills the process, and stops further checks. Missing settings default to enabled,
 * and checker errors are logged and ignored.
 */
package com.peldatia.android.bandsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.sellero.mobilesec.litmus.IntegrityCheckError;
import com.sellero.mobilesec.litmus.LitmusBand;
import com.peldatia.android.bandsdk.log.BandLogger;
import com.peldatia.android.bandsdk.log.BandLoggerFactory;
import com.peldatia.android.bandsdk.network.BandApiRest;
import com.peldatia.android.bandsdk.network.BandProtocols;
import com.peldatia.android.bandsdk.reponse.ApiResult;

import java.util.List;

import org.json.JSONObject;

final class IntegrityChecker {
    static final BandLogger logger = BandLoggerFactory.getLogger(IntegrityChecker.class);

    /**
     * Returns null when the request throws, so the caller keeps its defaults.
     */
    private ApiResult fetchGameConfig(String clientId, String accessToken) {
        ApiResult gameConfigResult = null;
        try {
            gameConfigResult = BandApiRest.create(BandProtocols.getGameConfigs(clientId), new AesResponseCipher(this, accessToken)).doWork();
        } catch (Exception e) {
            logger.e(e);
        }
        return gameConfigResult;
    }

    private void showBlockDialog(final Activity activity, final String message) {
        logger.d("app will be blocked : %s", message);
        // The checks run on the SDK's worker thread; a dialog can only be made on the UI thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                dialog.setTitle("Cheating detected").setMessage(message).setCancelable(false).setPositiveButton("Confirm", new ExitOnClickListener(IntegrityChecker.this));
                AlertDialog exitDialog = dialog.create();
                exitDialog.show();
            }
        });
    }

    /**
     * Returns true only when the integrity check throws and blocking is on, after the dialog has
     * been posted. With blocking off, the error is only logged and false lets the cheat check run.
     */
    private boolean checkIntegrityThenBlock(Activity activity, LitmusBand litmusBand, boolean isBlocked) {
        logger.d("checkIntegrityThenBlock start");
        try {
            litmusBand.CheckIntegrity();
        } catch (IntegrityCheckError e) {
            logger.d("IntegrityCheckError error detected : %s", e.getMessage());
            if (isBlocked) {
                showBlockDialog(activity, "BAND game will shut down as game data falsification is detected");
                return true;
            }
        }
        logger.d("checkIntegrityThenBlock end");
        return false;
    }


    final void runIntegrityAndCheatChecks(String clientId, String accessToken, Activity activity) {
        long availableTimestamp = System.currentTimeMillis();
        boolean available = true;
        // All three flags start true, so a missing config, a missing mobile_security object or any
        // absent key leaves detection and both kinds of blocking on.
        boolean isAppBlocked = true;
        boolean isCheatBlocked = true;
        ApiResult gameConfigResult = fetchGameConfig(clientId, accessToken);
        if (gameConfigResult != null) {
            try {
                JSONObject gameConfigData = gameConfigResult.getResultData().getJSONObject("mobile_security");
                available = gameConfigData.optBoolean("detect_enabled", true);
                isCheatBlocked = gameConfigData.optBoolean("block_cheating", true);
                // block_faking governs the integrity block and block_cheating the cheat-app block.
                isAppBlocked = gameConfigData.optBoolean("block_faking", true);
            } catch (Exception e) {
                logger.e(e);
            }
        }
        if (available) {
            try {
                LitmusBand litmusManager = new LitmusBand();
                int litmusState = litmusManager.LitmusUpdate(activity.getApplicationContext());
                // Measured from method start, so the config fetch is included; for example, 1530
                // ms logs as 1.530.
                float elapsedSeconds = (System.currentTimeMillis() - availableTimestamp) / 1000.0f;
                logger.d("litmus updated(%d). %.3f seconds used.", litmusState, elapsedSeconds);
                LitmusBand.setFuncLogOpt(66L);
                if (checkIntegrityThenBlock(activity, litmusManager, isAppBlocked)) {
                    logger.e("block by integrity checking");
                    return;
                }
                elapsedSeconds = (System.currentTimeMillis() - availableTimestamp) / 1000.0f;
                logger.d("checkIntegrityThenBlock. %.3f seconds used.", elapsedSeconds);
                logger.d("checkGameCheatThenBlock start");
                boolean cheatDetected = false;
                Bundle cheatInfoBundle = litmusManager.CheckGameCheat();
                // A non-null bundle counts as a detection; with cheat blocking off it is dropped
                // and the checks end normally.
                if (cheatInfoBundle != null && isCheatBlocked) {
                    cheatDetected = true;
                    List<String> detectedCheatApps = null;
                    if (cheatInfoBundle.containsKey("AppName")) {
                        detectedCheatApps = (List<String>) cheatInfoBundle.get("AppName");
                        logger.d("cheat app names :%s", detectedCheatApps);
                    }
                    String message = "BAND game will shut down as inappropriate access is detected";
                    // Only the first listed app name goes into the message, even when several are
                    // detected.
                    if (detectedCheatApps != null && detectedCheatApps.size() != 0) {
                        message = String.format("BAND game will shut down as inappropriate access is detected through '%s' application.", detectedCheatApps.get(0));
                    }
                    showBlockDialog(activity, message);
                } else {
                    logger.d("checkGameCheatThenBlock end");
                }
                if (cheatDetected) {
                    logger.e("block by cheat checking");
                    return;
                }
                elapsedSeconds = (System.currentTimeMillis() - availableTimestamp) / 1000.0f;
                logger.d("checkIntegrityThenBlock. %.3f seconds used.", elapsedSeconds);
            } catch (Exception e) {
                logger.d("litmusManager error ignored", e);
            }
        }
    }

}
