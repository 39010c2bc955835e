package com.brareno.member;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.brareno.base.callback.PPCallback;
import com.brareno.member.api.model.ProfileAll;
import com.brareno.member.internal.PPMemberImpl;
import com.brareno.member.model.PPAccount;

import java.util.Map;

/**
 * Member component: login, account screens, profile and contacts.
 */
public interface PPMember {

    /**
     * A lazily created singleton, built like PPAuth.Factory.
     */
    public static class Factory {
        private static volatile PPMember instance;

        public static PPMember getInstance() {
            if (instance == null) {
                synchronized (PPMember.class) {
                    if (instance == null) {
                        instance = new PPMemberImpl();
                    }
                }
            }
            return instance;
        }
    }

    /**
     * Logs in by device; a device the server does not know gets a new anonymous member.
     */
    public void login(Activity activity, PPCallback<PPAccount> callback);

    /**
     * Logs in again with the token of the last login; fails when there was none.
     */
    public void autoLogin(Activity activity, PPCallback<PPAccount> callback);

    /**
     * Moves the logged-in anonymous member into an account the user logs in to.
     */
    public void merge(Activity activity, PPCallback<PPAccount> callback);

    public AsyncTask<?, ?, ?> logout(Activity activity, PPCallback<Boolean> callback);

    /**
     * Deletes the logged-in anonymous member and logs out.
     */
    public void unregisterAnonymous(Activity activity, PPCallback<Boolean> callback);

    /**
     * Checks that the account is certified for the event, opening the person certification when
     * it is not yet.
     */
    public void certifyValidAccount(Activity activity, String eventCode, PPCallback<Boolean> callback);

    /**
     * Opens the account dashboard; a logout or merge there comes back as a PPAccount.
     */
    public void openDashboard(Activity activity, PPCallback<PPAccount> callback);

    /**
     * Shares the invitation text, or with isReview opens this app's store page.
     */
    public void shareInvitation(Activity activity, boolean isReview, PPCallback<Boolean> callback);

    /**
     * Opens the editor of one profile item: a ProfileType name, or ALBUM / CAMERA for a new
     * profile picture.
     */
    public void openProfile(Activity activity, String profileType, PPCallback<Map<String, String>> callback);

    public void getProfile(PPCallback<ProfileAll> callback);

    /**
     * One profile item (a ProfileType name) as a string map.
     */
    public void getProfile(String profileType, PPCallback<Map<String, String>> callback);

    /**
     * Uploads the address book when it changed since the last upload (0 when unchanged). Needs
     * the READ_CONTACTS permission.
     */
    public AsyncTask<?, ?, ?> exportContacts(Context context, PPCallback<Long> callback);

    /**
     * Asks for the READ_CONTACTS permission, then exports the contacts.
     */
    public void checkDeviceContacts(Activity activity, PPCallback<Long> callback);
}
