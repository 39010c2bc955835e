/*
 * A Unity player activity that first lets the Unity player handle each activity result, then
 * forwards it to PPCallbackManager so SDK flows started from the Unity screen receive their
 * results. The boolean that PPCallbackManager returns leads to no further action.
 */
package com.brareno.unity3d;

import android.content.Intent;

import com.brareno.base.manager.PPCallbackManager;
import com.unity3d.player.UnityPlayerActivity;

public class PPUnityCallbackActivity extends UnityPlayerActivity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //유니티에서는 intent를 start시킬때 SDK쪽이면 forwarding을 해야함
        if (PPCallbackManager.onActivityResult(requestCode, resultCode, data)) {
        }
    }
}
