package com.fendabex.adiscope.core.offerwall;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.fendabex.adiscope.core.AdiscopeSdk;

import java.util.ArrayList;

/**
 * Transparent step between the controller and the offerwall screen: asks for any missing runtime
 * permissions, then reports back by broadcast and closes.
 */
public class PermissionMgmtActivity extends Activity {
    ArrayList<String> requestedPermissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the SDK is not initialized the activity closes at once and no broadcast is sent.
        if(!AdiscopeSdk.getInstance().isInitialized()){
            finish();
            return;
        }

        Intent intent = getIntent();
        requestedPermissions = intent.getStringArrayListExtra("Permission");

        requestMissingPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        if(!AdiscopeSdk.getInstance().isInitialized()){
            finish();
            return;
        }

        // The unit id is echoed back whatever the user chose; the controller checks permissions
        // again before opening.
        Intent intent = getIntent();
        String unitId = intent.getStringExtra("BUNDLE_UNIT_ID");
        broadcastUnitId(unitId);
        finish();
    }

    void requestMissingPermissions() {
        // Below API 23 permissions are granted at install, so no dialog is shown. No result
        // callback comes, so the result is broadcast here.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            broadcastUnitId(getIntent().getStringExtra("BUNDLE_UNIT_ID"));
            finish();
            return;
        }
        ArrayList<String> missingPermissions = new ArrayList<>();
        for(String permission : requestedPermissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }
        String[] array = new String[missingPermissions.size()];
        for(int i = 0;i<missingPermissions.size();i++) {
            array[i] = missingPermissions.get(i);
        }
        // When every permission is already granted no request is made, so
        // onRequestPermissionsResult never runs and the result is broadcast here.
        if(array.length != 0) {
            requestPermissions(array, 0);
        } else {
            broadcastUnitId(getIntent().getStringExtra("BUNDLE_UNIT_ID"));
            finish();
        }
    }

    // Tells the controller that the permission request has finished.
    void broadcastUnitId(String unitId) {
        // The action is the controller's class name and the package is set, so only this app's
        // receiver registered for that action gets it.
        Intent intent = new Intent(com.fendabex.adiscope.core.offerwall.OfferwallController.class.getName());
        intent.setPackage(getPackageName());
        intent.putExtra("BUNDLE_UNIT_ID", unitId);
        sendBroadcast(intent);
    }
}
