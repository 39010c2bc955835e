// Stand-in for the Mintegral (Mobvista) ad SDK factory: hands out one shared MIntegralSDK.
package com.mintegral.msdk.out;

import com.mintegral.msdk.MIntegralSDK;

public class MIntegralSDKFactory {
    private static MIntegralSDK sSdk;

    public static synchronized MIntegralSDK getMIntegralSDK() {
        if (sSdk == null) {
            sSdk = new MIntegralSDK();
        }
        return sSdk;
    }
}
