package com.brareno.member.api;

import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.brareno.app.PPApp;
import com.brareno.auth.request.PPRequestAuth;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.member.api.model.Contacts;
import com.brareno.member.api.model.SMSMessage;
import com.brareno.member.util.PPContactsUtil;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.request.PPRequest;

/**
 * Static wrappers around the friend and contact endpoints.
 */
public class PPFriendApi {

    /**
     * Deletes game friends, contact friends or both. Once contact friends are gone the stored
     * contacts hash is dropped, so the next export uploads the address book again.
     */
    public static AsyncTask<?, ?, ?> requestFriendsDelete(boolean game, final boolean contact,
                                                         PPCallback<Boolean> callback) {
        PPRequest request = new PPRequestAuth<JsonResult<Boolean>>(HttpScheme.HTTPS, HttpMethod.POST,
                "/friends/delete", new TypeToken<JsonResult<Boolean>>() {
                });
        request.addParam("game", game);
        request.addParam("contact", contact);
        return PPNetwork.requestCallback(request, new PPCallback<Boolean>(callback) {
            @Override
            public void onSuccess(Boolean value) {
                if (contact) {
                    PPContactsUtil.removeContactsToHash();
                }
                super.onSuccess(value);
            }
        });
    }

    /**
     * Turns contact friends back on; the hash is dropped so the following export is not skipped.
     */
    public static AsyncTask<?, ?, ?> requestFriendsRestore(PPCallback<Boolean> callback) {
        PPRequest request = new PPRequestAuth<JsonResult<Boolean>>(HttpScheme.HTTPS, HttpMethod.POST,
                "/friends/contact/restore", new TypeToken<JsonResult<Boolean>>() {
                });
        return PPNetwork.requestCallback(request, new PPCallback<Boolean>(callback) {
            @Override
            public void onSuccess(Boolean value) {
                PPContactsUtil.removeContactsToHash();
                super.onSuccess(value);
            }
        });
    }

    /**
     * Uploads the address book as one JSON param; the answer is the number of contact friends.
     */
    public static AsyncTask<?, ?, ?> requestContactsImport(Contacts contacts, PPCallback<Long> callback) {
        PPRequest request = new PPRequestAuth<JsonResult<Long>>(HttpScheme.HTTPS, HttpMethod.POST,
                "/contact/import", new TypeToken<JsonResult<Long>>() {
                });
        request.addParam("contacts", PPGsonManager.getInstance().toJson(contacts));
        return PPNetwork.requestCallback(request, callback);
    }

    /**
     * The invitation text of this app, and whether it goes out through the device's SMS app.
     */
    public static AsyncTask<?, ?, ?> requestInvitationMessage(PPCallback<SMSMessage> callback) {
        PPRequest request = new PPRequestAuth<JsonResult<SMSMessage>>(HttpScheme.HTTPS, HttpMethod.GET,
                "/friends/invitation/message", new TypeToken<JsonResult<SMSMessage>>() {
                });
        request.addParam("app_id", PPApp.getAppId());
        return PPNetwork.requestCallback(request, callback);
    }
}
