/*
 * Builds the member-profile and friend HTTP calls and starts them. Each static method constructs
 * an HTTPS request, mostly a PPRequestAuth, from an HTTP verb, a server path and a Gson TypeToken
 * for the JsonResult-wrapped reply. It then adds parameters or multipart parts and passes the
 * request with the caller's callback to PPNetwork.requestCallback. The AsyncTask that call returns
 * is handed straight back, so callers can keep it to cancel or track the call. No fields exist, so
 * nothing is shared between calls and each method builds a fresh request.
 */
package com.brareno.member.api;

import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.brareno.app.PPApp;
import com.brareno.auth.request.PPRequestAuth;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.util.PPFileUtil;
import com.brareno.member.api.model.AppPublisher;
import com.brareno.member.api.model.AreaItem;
import com.brareno.member.api.model.FriendsCheck;
import com.brareno.member.api.model.Member;
import com.brareno.member.api.model.MyArea;
import com.brareno.member.api.model.ProfileAll;
import com.brareno.member.request.PPRequestComposite;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.multipart.PPFilePart;
import com.brareno.network.multipart.PPStringPart;
import com.brareno.network.request.PPRequest;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PPMemberApi {

    /**
     * Bundles three authenticated GETs into one PPRequestComposite: the signed-in member's info,
     * the friend check and the current app's publisher. A single callback then receives a
     * Map<String, Object>. The sub-requests are stored under the keys memberInfo, friendsCheck and
     * publisher.
     */
    public static AsyncTask<?, ?, ?> requestFriendCheckAndMemberInfoAndSsoToken(
            PPCallback<Map<String, Object>> callback) {
        Map<String, PPRequest> requests = new HashMap<String, PPRequest>();
        PPRequest request;

        // The one request variable is reassigned for each sub-request, so each must be put into
        // the map before the next assignment. Keys must stay distinct, since a repeated HashMap
        // key would replace the earlier request.
        request = new PPRequestAuth<JsonResult<Member>>(HttpScheme.HTTPS, HttpMethod.GET, "/members/@self",
                new TypeToken<JsonResult<Member>>() {
                });
        request.addParam("app_id", PPApp.getAppId());
        requests.put("memberInfo", request);

        request = new PPRequestAuth<JsonResult<FriendsCheck>>(HttpScheme.HTTPS, HttpMethod.GET, "/friends/check",
                new TypeToken<JsonResult<FriendsCheck>>() {
                });
        requests.put("friendsCheck", request);

        // The path carries an {app_id} placeholder, and the parameter added below uses that same
        // name.
        request = new PPRequestAuth<JsonResult<AppPublisher>>(HttpScheme.HTTPS, HttpMethod.GET,
                "/apps/{app_id}/publisher", new TypeToken<JsonResult<AppPublisher>>() {
                });
        request.addParam("app_id", PPApp.getAppId());
        requests.put("publisher", request);

        PPRequest requestComposite = new PPRequestComposite(requests);
        return PPNetwork.requestCallback(requestComposite, callback);
    }

    /**
     * The TypeToken's inner type, here ProfileAll, equals the callback's type parameter. This
     * pairing holds in every single-request method here, so change both together.
     */
    public static AsyncTask<?, ?, ?> requestProfile(PPCallback<ProfileAll> callback) {
        PPRequest request = new PPRequestAuth<JsonResult<ProfileAll>>(HttpScheme.HTTPS, HttpMethod.GET,
                "/members/profile/selectAll", new TypeToken<JsonResult<ProfileAll>>() {
                });
        return PPNetwork.requestCallback(request, callback);
    }

    /**
     * Nickname and gender come back as a string-to-string map rather than a typed model.
     */
    public static AsyncTask<?, ?, ?> requestNickname(PPCallback<Map<String, String>> callback) {
        PPRequest request = new PPRequestAuth<JsonResult<Map<String, String>>>(HttpScheme.HTTPS, HttpMethod.GET,
                "/members/profile/nickname/select", new TypeToken<JsonResult<Map<String, String>>>() {
                });
        return PPNetwork.requestCallback(request, callback);
    }

    /**
     * Sends the new nickname as a POST parameter, and the callback is typed for the Boolean in the
     * reply.
     */
    public static AsyncTask<?, ?, ?> requestNicknameUpdate(String nickname, PPCallback<Boolean> callback) {
        PPRequest request = new PPRequestAuth<JsonResult<Boolean>>(HttpScheme.HTTPS, HttpMethod.POST,
                "/members/profile/nickname/update", new TypeToken<JsonResult<Boolean>>() {
                });
        request.addParam("nickname", nickname);
        return PPNetwork.requestCallback(request, callback);
    }

    public static AsyncTask<?, ?, ?> requestGender(PPCallback<Map<String, String>> callback) {
        PPRequest request = new PPRequestAuth<JsonResult<Map<String, String>>>(HttpScheme.HTTPS, HttpMethod.GET,
                "/members/profile/gender/select", new TypeToken<JsonResult<Map<String, String>>>() {
                });
        return PPNetwork.requestCallback(request, callback);
    }

    public static AsyncTask<?, ?, ?> requestGenderUpdate(String gender, PPCallback<Boolean> callback) {
        PPRequest request = new PPRequestAuth<JsonResult<Boolean>>(HttpScheme.HTTPS, HttpMethod.POST,
                "/members/profile/gender/update", new TypeToken<JsonResult<Boolean>>() {
                });
        request.addParam("gender", gender);
        return PPNetwork.requestCallback(request, callback);
    }

    /**
     * Lists the areas at the given depth under the given parent code, both sent as request
     * parameters.
     */
    public static AsyncTask<?, ?, ?> requestAreaList(int depth, long code, PPCallback<List<AreaItem>> callback) {
        PPRequest request = new PPRequestAuth<JsonResult<List<AreaItem>>>(HttpScheme.HTTPS, HttpMethod.GET,
                "/members/profile/geo/list", new TypeToken<JsonResult<List<AreaItem>>>() {
                });
        request.addParam("depth", depth);
        request.addParam("code", code);
        return PPNetwork.requestCallback(request, callback);
    }

    public static AsyncTask<?, ?, ?> requestArea(PPCallback<MyArea> callback) {
        PPRequest request = new PPRequestAuth<JsonResult<MyArea>>(HttpScheme.HTTPS, HttpMethod.GET,
                "/members/profile/geo/select", new TypeToken<JsonResult<MyArea>>() {
                });
        return PPNetwork.requestCallback(request, callback);
    }

    /**
     * Saves the member's area as two serials, sent as district_srl and county_srl.
     */
    public static AsyncTask<?, ?, ?> requestAreaUpdate(long districtSrl, long countySrl, PPCallback<Boolean> callback) {
        PPRequest request = new PPRequestAuth<JsonResult<Boolean>>(HttpScheme.HTTPS, HttpMethod.POST,
                "/members/profile/geo/update", new TypeToken<JsonResult<Boolean>>() {
                });
        request.addParam("district_srl", districtSrl);
        request.addParam("county_srl", countySrl);
        return PPNetwork.requestCallback(request, callback);
    }

    /**
     * Unlike its neighbours, this builds a plain PPRequest instead of PPRequestAuth and passes
     * false as the constructor's last argument.
     */
    public static AsyncTask<?, ?, ?> requestImageList(PPCallback<List<String>> callback) {
        PPRequest request = new PPRequest(HttpScheme.HTTPS, HttpMethod.GET, "/members/profile/imgs",
                new TypeToken<JsonResult<List<String>>>() {
                }, false);
        return PPNetwork.requestCallback(request, callback);
    }

    public static AsyncTask<?, ?, ?> requestImageUpdate(String url, PPCallback<Boolean> callback) {
        PPRequest request = new PPRequestAuth<JsonResult<Boolean>>(HttpScheme.HTTPS, HttpMethod.POST,
                "/members/profile/img/url", new TypeToken<JsonResult<Boolean>>() {
                });
        request.addParam("url", url);
        return PPNetwork.requestCallback(request, callback);
    }

    /**
     * Uploads a profile image as a multipart POST to an accounts path rather than the members
     * paths used elsewhere. The local is typed as PPRequestAuth, and addPart is called on it.
     */
    public static AsyncTask<?, ?, ?> requestImageFileUpdate(File file, PPCallback<Map<String, String>> callback) {
        PPRequestAuth<JsonResult<Map<String, String>>> request = new PPRequestAuth<JsonResult<Map<String, String>>>(
                HttpScheme.HTTPS, HttpMethod.POST, "/accounts/profile/2/update", new TypeToken<JsonResult<Map<String, String>>>() {
        });

        // file must be non-null, because the next line reads its name.
        request.addPart(new PPFilePart("file", file));
        // The format part is the file's extension upper-cased with the default locale. For
        // photo.jpg, if getFileExt yields jpg, the part is JPG. Casing follows the device locale,
        // so letters such as i can map differently under some locales.
        request.addPart(new PPStringPart("format", PPFileUtil.getFileExt(file.getName()).toUpperCase(Locale.getDefault())));
        return PPNetwork.requestCallback(request, callback);
    }

    /**
     * Sets or clears a block on one friend with a GET. memberId is added under member_id, the same
     * name as the path's placeholder, and block is sent as a boolean parameter.
     */
    public static AsyncTask<?, ?, ?> requestFriendBlock(long memberId, boolean block, PPCallback<Boolean> callback) {
        PPRequest request = new PPRequestAuth<JsonResult<Boolean>>(HttpScheme.HTTPS, HttpMethod.GET,
                "/contact/friends/{member_id}/setBlock", new TypeToken<JsonResult<Boolean>>() {
        });
        request.addParam("member_id", memberId);
        request.addParam("block", block);
        return PPNetwork.requestCallback(request, callback);
    }
}
