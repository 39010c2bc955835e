/*
 * Builds, once in the constructor, a JSON bid request that wraps an OpenRTB-style request for a
 * single rewarded-video impression. getBidRequestData exposes the result, which is the shape
 * ApiService.requestBid takes. The root holds a bidder_data object with one nested bidder request
 * and an empty waterfall_entries array.
 */
package com.fendabex.adiscope.core.model.request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BidRequestData {

    // OPENRTB TYPE
    static final String ID = "id";
    static final String IMP = "imp";
    static final String APP = "app";
    static final String DEVICE = "device";
    static final String USER = "user";
    static final String TEST = "test";
    static final String AT = "at";
    static final String TMAX = "tmax";
    static final String REGS = "regs";
    static final String COPPA = "coppa";
    static final String EXT = "ext";

    // IMPRESSION
    static final String VIDEO = "video";

    // APP
    static final String BUNDLE = "bundle";
    static final String PUBLISHER = "publisher";

    // USER
    static final String BUYER_UID = "buyeruid";

    // EXT
    static final String PLATFORM_ID = "platformid";

    // ROOT KEY
    static final String BIDDER_DATA = "bidder_data";
    static final String WATERFALL_ENTRIES = "waterfall_entries";

    // VIDEO EXT
    static final String VIDEO_TYPE = "videotype";

    // FACEBOOK
    static final String FACEBOOK = "facebook";

    static final String TAG_ID = "tagid";
    static final String IP = "ip";

    /**
     * The root is assigned first in the constructor, so it is non-null even if a later put throws,
     * though it may then be only partly filled.
     */
    private JSONObject bidRequestData;

    /**
     * mediaId becomes app.publisher.id, unitId becomes the impression tagid and adid becomes
     * user.buyeruid; requestId is used both as the request id and as the single impression id.
     */
    public BidRequestData(String mediaId, String unitId, String adid, String requestId, boolean isTestMode) {
        try {
            // requestData
            bidRequestData = new JSONObject();

            // Jsonobject init
            JSONObject bidder_data = new JSONObject();
            JSONObject facebook_request_data = new JSONObject();
            JSONArray imp = new JSONArray();
            JSONObject imp_data = new JSONObject();
            JSONObject app = new JSONObject();
            JSONObject device = new JSONObject();
            JSONObject user = new JSONObject();
            JSONObject regs = new JSONObject();
            JSONObject videoExt = new JSONObject();
            JSONObject ext = new JSONObject();
            JSONObject video = new JSONObject();

            // FACEBOOK JSON FORMAT REQUEST
            facebook_request_data.put(ID, requestId);
            // Child objects are attached before they are filled; org.json keeps the reference, so
            // later puts into imp, app, user, regs and ext still appear in the final tree.
            facebook_request_data.put(IMP, imp);
            facebook_request_data.put(APP, app);
            facebook_request_data.put(DEVICE, device);
            facebook_request_data.put(USER, user);
            // test is 1 in test mode and 0 otherwise; at=1 and tmax=1500 are fixed, meaning a
            // first-price auction and a 1500 ms bid deadline under OpenRTB.
            facebook_request_data.put(TEST, isTestMode ? 1 : 0);
            facebook_request_data.put(AT, 1);
            facebook_request_data.put(TMAX, 1500);
            facebook_request_data.put(REGS, regs);
            facebook_request_data.put(EXT, ext);

            // IMP
            // id, video, tagid
            imp_data.put(ID, requestId);
            imp_data.put(VIDEO, video);
            imp_data.put(TAG_ID, unitId);
            imp.put(imp_data);

            // VIDEO
            video.put(EXT, videoExt);
            videoExt.put(VIDEO_TYPE, "rewarded");

            // APP, USER, REGS, EXT
            JSONObject device_extension = new JSONObject();
            JSONObject publisher = new JSONObject();

            publisher.put(ID, mediaId);

            app.put(BUNDLE, "");
            app.put(PUBLISHER, publisher);

            user.put(BUYER_UID, adid);

            regs.put(COPPA, 0);

            // ext.platformid always holds an empty object, because nothing is put into
            // device_extension.
            ext.put(PLATFORM_ID, device_extension);

            bidder_data.put(FACEBOOK, facebook_request_data);
            bidRequestData.put(BIDDER_DATA, bidder_data);

            JSONArray jsonArray = new JSONArray();
            bidRequestData.put(WATERFALL_ENTRIES, jsonArray);

        } catch (JSONException e) {
            // On a JSONException the stack trace is printed and construction still completes,
            // keeping whichever keys were already added.
            e.printStackTrace();
        }
    }

    public JSONObject getBidRequestData() {
        return bidRequestData;
    }

    @Override
    public String toString() {
        // Serializes the live tree, so the output includes any changes made through the object
        // that getBidRequestData returns.
        return bidRequestData.toString();
    }
}
