// Stand-in for the Unity Ads 3.x SDK: player metadata (the server id sent with server-side reward
// callbacks). commit() keeps the values as the current ones; nothing is sent.
package com.unity3d.ads.metadata;

import android.content.Context;

public class PlayerMetaData {
    private static String sCommittedServerId;

    private String mServerId;

    public PlayerMetaData(Context context) {
    }

    public void setServerId(String serverId) {
        mServerId = serverId;
    }

    public void commit() {
        sCommittedServerId = mServerId;
    }
}
