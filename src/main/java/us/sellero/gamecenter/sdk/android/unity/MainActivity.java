/*
 * Connects a Unity game to the BandManager SDK: each public method forwards one request to the
 * singleton BandManager, and each SDK callback sends its result to one Unity GameObject as JSON
 * text through bandExcute. Options and custom links arrive as JSON strings and are converted into
 * SDK objects first; if conversion fails, the matching failure callback fires and no SDK call is
 * made. Login results return through onActivityResult, which hands them to the listener that
 * login() stored. A login success or an access-token success starts a one-time profile check,
 * guarded by the shared isLogin flag.
 */
package us.sellero.gamecenter.sdk.android.unity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;

import com.peldatia.android.bandsdk.BandManager;
import com.peldatia.android.bandsdk.BandManagerFactory;
import com.peldatia.android.bandsdk.constant.BandAuthScope;
import com.peldatia.android.bandsdk.constant.BandConstants.ResultCode;
import com.peldatia.android.bandsdk.listener.BandJsonListener;
import com.peldatia.android.bandsdk.listener.BandLoginListener;
import com.peldatia.android.bandsdk.option.Domain;
import com.peldatia.android.bandsdk.option.ListOption;
import com.peldatia.android.bandsdk.option.SortingOrder;
import com.tortara.games.NwAndroidPlugin.NwActivity;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.sellero.gamecenter.sdk.android.unity.task.CheckProfileTask;

public class MainActivity extends NwActivity {
    /**
     * The Unity GameObject that receives every callback. Each method name passed to bandExcute
     * must match a method on that object's scripts, or the message is dropped on the Unity side.
     */
    private static final String GAME_OBJECT_NAME = "BandSDK.BandManager";

    /**
     * Taken from BandManagerFactory.getSingleton() in onCreate. Every bridge method dereferences
     * it, so none of them may be called before onCreate has run.
     */
    private BandManager bandManager;
    /**
     * Stays null until login() runs. While it is null, onActivityResult does not forward results
     * to the SDK. The field is replaced on each call to login().
     */
    private BandLoginListener bandLoginListener;
    /**
     * Becomes true just before the first profile check starts, and the shown code never resets it.
     * The check therefore runs at most once per activity instance, however many logins or token
     * fetches succeed.
     */
    private boolean isLogin = false;
    private Context ctx;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The parent activity has to finish its own setup before the SDK singleton is fetched.
        super.onCreate(savedInstanceState);

        bandManager = BandManagerFactory.getSingleton();
        ctx = this;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        Log.d("BAND", ">>>>> onActivityResult - reqCode:" + reqCode + ", resultCode:" + resultCode);

        // When the parent's handler reports that it consumed the result, this method returns at
        // once. Neither the standard handling nor the SDK login handling runs in that case.
        if(super.onPPActivityResult(reqCode, resultCode, data)) {
            return;
        }

        super.onActivityResult(reqCode, resultCode, data);

        // Results that arrive before any login() call are ignored, because the SDK needs a login
        // listener to report to.
        if (null == bandLoginListener) {
            return;
        }

        try {
            // Exceptions from the SDK are printed and swallowed. If this call fails, Unity
            // receives neither didLogin nor didFailToLogin.
            bandManager.onActivityResult(this, reqCode, resultCode, data, bandLoginListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Unity
     */
    private void bandExcute(String methodName, String jsonResult) {
        Log.d("BAND", ">>>>> bandExcute - Obj:" + GAME_OBJECT_NAME + ", method:" + methodName + ", params:" + jsonResult);
        // The payload is always a string. A success that carries no data, such as didLogin, sends
        // an empty string and not JSON.
        UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, methodName, jsonResult);
    }

    /**
     * The scopes argument is a comma-separated list of BandAuthScope constant names, for example
     * "A,B", which becomes a two-element list.
     */
    public void init(String appId, String appSecret, String scopes) {
        Log.d("BAND", ">>>>> init - clientId:" + appId + ", scope:" + scopes);

        List<BandAuthScope> scopeList = new ArrayList<BandAuthScope>();

        // The limit of -1 keeps empty tokens. Any token that does not exactly match a constant
        // name, including an empty one, makes valueOf throw IllegalArgumentException before init
        // is reached.
        String[] arr = scopes.split(",", -1);
        for (String scope : arr) {
            scopeList.add(BandAuthScope.valueOf(scope));
        }

        bandManager.init(this, appId, appSecret, scopeList);
    }

    public void login() {
        Log.d("BAND", ">>>>> login");

        // The listener is stored in the field so onActivityResult can pass it to the SDK when the
        // login result comes back.
        this.bandLoginListener = new BandLoginListener() {
            @Override
            public void onSuccess() {
                bandExcute("didLogin", "");
                // On the first successful login, a background profile check starts. Later
                // successes only send didLogin.
                if (!isLogin) excuteCheckProfileTask();
            }

            @Override
            public void onFail(JSONObject jsonObject) {
                bandExcute("didFailToLogin", jsonObject.toString());
            }

            @Override
            public void onCancel() {
                // A user cancel is reported through the same didFailToLogin callback as a real
                // failure. Its payload is built locally with the BAND_APP_AUTH_FAILURE code and
                // the description "canceled by user".
                String errorJson = createErrorResult(ResultCode.BAND_APP_AUTH_FAILURE, "canceled by user");
                bandExcute("didFailToLogin", errorJson);
            }
        };
        bandManager.login(this, bandLoginListener);
    }

    public void logout() {
        bandManager.logout(new BandJsonListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                bandExcute("didLogout", jsonObject.toString());
            }

            @Override
            public void onError(JSONObject jsonObject) {
                bandExcute("didFailToLogout", jsonObject.toString());
            }
        });
    }

    public void disconnect() {
        bandManager.disconnect(new BandJsonListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                bandExcute("didDisconnect", jsonObject.toString());
            }
            @Override
            public void onError(JSONObject jsonObject) {
                bandExcute("didFailToDisconnect", jsonObject.toString());
            }
        });
    }

    public void getAccessToken() {
        bandManager.getAccessToken(new BandJsonListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                bandExcute("didGetAccessToken", jsonObject.toString());

                // A successful token fetch can also start the one-time profile check, so the check
                // also runs when the session is restored without calling login().
                if (!isLogin) excuteCheckProfileTask();
            }

            @Override
            public void onError(JSONObject jsonObject) {
                bandExcute("didFailToGetAccessToken", jsonObject.toString());
            }
        });
    }

    public void myProfile() {
        Log.d("BAND", ">>>>> myProfile");

        bandManager.getProfile(new BandJsonListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                bandExcute("didGetMyProfile", jsonObject.toString());
            }

            @Override
            public void onError(JSONObject jsonObject) {
                bandExcute("didFailToGetMyProfile", jsonObject.toString());
            }
        });
    }

    /**
     * Starts CheckProfileTask with a listener whose success branch does nothing, so Unity only
     * hears about this check when it fails, through didFailToCheckProfile.
     */
    private void excuteCheckProfileTask() {
        // The flag is set before the task is started. A second success that arrives while the task
        // is still running therefore does not start another task.
        isLogin = true;
        (new CheckProfileTask(bandManager, new BandJsonListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
            }
            @Override
            public void onError(JSONObject jsonObject) {
                bandExcute("didFailToCheckProfile", jsonObject.toString());
            }
        })).execute();
    }
    /**
     * Looks up another user by key but reports through the same didGetMyProfile and
     * didFailToGetMyProfile callbacks as myProfile, so Unity cannot tell the two replies apart by
     * method name.
     */
    public void profile(String userKey) {
        Log.d("BAND", ">>>>> profile : " + userKey);

        bandManager.getProfile(userKey, new BandJsonListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                bandExcute("didGetMyProfile", jsonObject.toString());
            }

            @Override
            public void onError(JSONObject jsonObject) {
                bandExcute("didFailToGetMyProfile", jsonObject.toString());
            }
        });
    }

    public void listBands(String optionJsonString) {
        // Conversion uses the BAND domain, so sorting and filter attributes are interpreted for
        // bands.
        ListOption option = convertJsonStringToListOption(Domain.BAND, optionJsonString);
        if (null == option) {
            // An option string that cannot be converted is reported as UNKNOWN_SDK_ERROR. The raw
            // string goes in the description so the bad input can be seen on the Unity side.
            bandExcute("didFailToListBands", createErrorResult(ResultCode.UNKNOWN_SDK_ERROR, "convert fail : " + optionJsonString));
            return;
        }

        bandManager.listBands(new BandJsonListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                bandExcute("didListBands", jsonObject.toString());
            }

            @Override
            public void onError(JSONObject jsonObject) {
                bandExcute("didFailToListBands", jsonObject.toString());
            }
        },option);
    }

    public void listBandMembers(String optionJsonString) {
        ListOption option = convertJsonStringToListOption(Domain.MEMBER, optionJsonString);
        if (null == option) {
            bandExcute("didFailToListBandMembers", createErrorResult(ResultCode.UNKNOWN_SDK_ERROR, "convert fail : " + optionJsonString));
            return;
        }

        bandManager.listBandMembers(new BandJsonListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                bandExcute("didListBandMembers", jsonObject.toString());
            }

            @Override
            public void onError(JSONObject jsonObject) {
                bandExcute("didFailToListBandMembers", jsonObject.toString());
            }
        },option);
    }

    /**
     * Uses the same MEMBER-domain conversion and the same Unity callbacks as listBandMembers, but
     * passes bandKey to the SDK.
     */
    public void listOneBandMembers(String bandKey, String optionJsonString) {
        ListOption option = convertJsonStringToListOption(Domain.MEMBER, optionJsonString);
        if (null == option) {
            bandExcute("didFailToListBandMembers", createErrorResult(ResultCode.UNKNOWN_SDK_ERROR, "convert fail : " + optionJsonString));
            return;
        }

        bandManager.listBandMembers(bandKey, new BandJsonListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                bandExcute("didListBandMembers", jsonObject.toString());
            }

            @Override
            public void onError(JSONObject jsonObject) {
                bandExcute("didFailToListBandMembers", jsonObject.toString());
            }
        },option);
    }

    /**
     * Builds a ListOption from JSON text. It returns null whenever the text is not a JSON object,
     * the sort order is unknown, or any filter is malformed.
     */
    private ListOption convertJsonStringToListOption(Domain domain, String jsonString) {
        try{
            ListOption option;

            JSONObject jsonObject = new JSONObject(jsonString);
            // Missing keys fall back to a page size of 100 and page 1. For example, {"page":2}
            // gives a page size of 100 on page 2, with no sorting and no filters.
            int pageSize = jsonObject.optInt("pageSize", 100);
            int page = jsonObject.optInt("page", 1);
            option = new ListOption(pageSize);
            option.setPage(page);

            // With a null fallback, a missing key yields null, which the check below relies on.
            String orderBy = jsonObject.optString("orderBy", null);
            String order = jsonObject.optString("order", null);
            // Sorting is applied only when both keys are present. SortingOrder.valueOf throws on a
            // name that is not one of its constants, and the catch block below turns that into a
            // null result.
            if (null != orderBy && null != order) {
                option.setSorting(domain, orderBy, SortingOrder.valueOf(order));
            }

            if (jsonObject.has("filter")) {
                // When "filter" exists but is not an array, optJSONArray returns null and all
                // filters are silently skipped instead of failing.
                JSONArray filterArray = jsonObject.optJSONArray("filter");
                if (null != filterArray) {
                    for (int i = 0; i < filterArray.length(); i++) {
                        // getJSONObject throws when an element is not an object, so a single bad
                        // element makes the whole conversion return null.
                        JSONObject filterObject = filterArray.getJSONObject(i);

                        String attribute = filterObject.optString("attribute", null);
                        Object value = filterObject.opt("value");

                        // A filter without an attribute or a value rejects the whole option.
                        // Filters added earlier in the loop are discarded along with it.
                        if (null == attribute || null == value) {
                            return null;
                        }

                        option.addFilter(domain, attribute, value);
                    }
                }
            }

            return option;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("band-unity", jsonString, e);

            // Every exception is logged with the offending JSON text. Callers then treat null as a
            // conversion failure and report it to Unity.
            return null;
        }
    }

    public void getCacheInfo() {
        bandManager.getCacheInfo(new BandJsonListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                bandExcute("didGetCacheInfo", jsonObject.toString());
            }

            @Override
            public void onError(JSONObject jsonObject) {
                bandExcute("didFailToGetCacheInfo", jsonObject.toString());
            }
        });
    }

    public void getQuota() {
        bandManager.getQuota(new BandJsonListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                bandExcute("didGetQuota", jsonObject.toString());
            }

            @Override
            public void onError(JSONObject jsonObject) {
                bandExcute("didFailToGetQuota", jsonObject.toString());
            }
        });
    }

    public void writePost(String bandKey, String imagePath, String song, String title, String link, String customLinkJsonString) {
        // The custom-link JSON has to be an object whose keys and values become link parameters.
        // Text that is not a JSON object stops the post before the SDK is called.
        Map<String, String> customLinkMap = covertCustomUrlJsonStringToMap(customLinkJsonString);
        if (null == customLinkMap) {
            // The JSON text is appended directly after "json error" with no separator.
            bandExcute("didFailToWritePost", createErrorResult(ResultCode.UNKNOWN_SDK_ERROR, "json error" + customLinkJsonString));
            return;
        }

        bandManager.writePost(bandKey, imagePath, song, title, link, customLinkMap, new BandJsonListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                bandExcute("didWritePost", jsonObject.toString());
            }

            @Override
            public void onError(JSONObject jsonObject) {
                bandExcute("didFailToWritePost", jsonObject.toString());
            }
        });
    }

    public void sendInvitation(String bandKey, String phoneNumber, String text, String imagePath, String customLinkJsonString) {
        // Uses the same custom-link conversion as writePost, and the same rejection when the text
        // cannot be parsed.
        Map<String,String> customLinkMap = covertCustomUrlJsonStringToMap(customLinkJsonString);
        if (null == customLinkMap) {
            bandExcute("didFailToSendInvitation", createErrorResult(ResultCode.UNKNOWN_SDK_ERROR, "json error" + customLinkJsonString));
            return;
        }

        bandManager.sendInvitation(bandKey, phoneNumber, text, imagePath, customLinkMap, new BandJsonListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                bandExcute("didSendInvitation", jsonObject.toString());
            }

            @Override
            public void onError(JSONObject jsonObject) {
                bandExcute("didFailToSendInvitation", jsonObject.toString());
            }
        });
    }

    public void sendMessage(String userKey, String phoneNumber, String text, String imagePath, String customLinkJsonString) {
        // Same flow as sendInvitation, except that the first argument is a user key.
        Map<String,String> customLinkMap = covertCustomUrlJsonStringToMap(customLinkJsonString);
        if (null == customLinkMap) {
            bandExcute("didFailToSendMessage", createErrorResult(ResultCode.UNKNOWN_SDK_ERROR, "json error" + customLinkJsonString));
            return;
        }

        bandManager.sendMessage(userKey, phoneNumber, text, imagePath, customLinkMap, new BandJsonListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                bandExcute("didSendMessage", jsonObject.toString());
            }

            @Override
            public void onError(JSONObject jsonObject) {
                bandExcute("didFailToSendMessage", jsonObject.toString());
            }
        });
    }

    /**
     * Turns a flat JSON object into a string map. It returns null only when the text cannot be
     * parsed as a JSON object.
     */
    private Map<String,String> covertCustomUrlJsonStringToMap(String customUrlJsonString) {
        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject(customUrlJsonString);
        }catch(JSONException e) {
            return null;
        }

        Map<String,String> customMap = new HashMap<String, String>();
        // A HashMap is used, so the order of keys in the JSON text is not kept.
        Iterator<String> keyIterator = jsonObject.keys();
        while(keyIterator.hasNext()) {
            Object key = keyIterator.next();
            // optString turns non-string values into text; for example, {"a":5} gives "a" mapped
            // to "5".
            customMap.put(key.toString(), jsonObject.optString(key.toString(), null));
        }

        return customMap;
    }

    public void createGuildBand(String guildBandName) {
        bandManager.createGuildBand(guildBandName, new BandJsonListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                bandExcute("didCreateGuildBand", jsonObject.toString());
            }

            @Override
            public void onError(JSONObject jsonObject) {
                bandExcute("didFailToCreateGuildBand", jsonObject.toString());
            }
        });
    }

    public void moveToGuildBand(String guildBandKey) {
        // The activity is passed because this SDK call needs a context, unlike createGuildBand
        // above.
        bandManager.moveToGuildBand(this, guildBandKey, new BandJsonListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                bandExcute("didMoveToGuildBand", jsonObject.toString());
            }

            @Override
            public void onError(JSONObject jsonObject) {
                bandExcute("didFailToMoveToGuildBand", jsonObject.toString());
            }
        });
    }

    public void approveMember(String bandKey, String userKey) {
        bandManager.approveMember(bandKey, userKey, new BandJsonListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                bandExcute("didApproveMember", jsonObject.toString());
            }

            @Override
            public void onError(JSONObject jsonObject) {
                bandExcute("didFailToApproveMember", jsonObject.toString());
            }
        });
    }

    public void requestJoining(String bandKey) {
        bandManager.requestJoining(bandKey, new BandJsonListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                bandExcute("didRequestJoining", jsonObject.toString());
            }

            @Override
            public void onError(JSONObject jsonObject) {
                bandExcute("didFailToRequestJoining", jsonObject.toString());
            }
        });
    }

    public void moveToFanBand() {
        bandManager.moveToFanBand(this, new BandJsonListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                bandExcute("didMoveToFanBand", jsonObject.toString());
            }

            @Override
            public void onError(JSONObject jsonObject) {
                bandExcute("didFailToMoveToFanBand", jsonObject.toString());
            }
        });
    }

    public void joinFanBand() {
        bandManager.joinFanBand(new BandJsonListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                bandExcute("didJoinFanBand", jsonObject.toString());
            }

            @Override
            public void onError(JSONObject jsonObject) {
                bandExcute("didFailToJoinFanBand", jsonObject.toString());
            }
        });
    }

    public void checkIsFanBandMember() {
        bandManager.checkIsFanBandMember(new BandJsonListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                bandExcute("didCheckIsFanBandMember", jsonObject.toString());
            }

            @Override
            public void onError(JSONObject jsonObject) {
                bandExcute("didFailToCheckIsFanBandMember", jsonObject.toString());
            }
        });
    }

    public void getInviter() {
        bandManager.getInviter(new BandJsonListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                bandExcute("didGetInviter", jsonObject.toString());
            }

            @Override
            public void onError(JSONObject jsonObject) {
                bandExcute("didFailToGetInviter", jsonObject.toString());
            }
        });
    }

    public void moveToInstallBand() {
        // No listener is passed, so Unity gets no callback for this call.
        bandManager.moveToInstallBand(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each time the activity resumes, the profile is fetched again. Success is ignored, and
        // only a failure reaches Unity, as didFailToCheckProfile, the same callback the one-time
        // check uses.
        BandJsonListener bandJsonListener = new BandJsonListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
            }

            @Override
            public void onError(JSONObject jsonObject) {
                bandExcute("didFailToCheckProfile", jsonObject.toString());
            }
        };

        bandManager.getProfile(bandJsonListener);
    }


    /**
     * Builds a failure payload shaped like {"result_code": n, "result_data": {"message": ...,
     * "description": ...}} from the result code's number and message, so local errors look like
     * the SDK's own error objects.
     */
    private String createErrorResult(ResultCode resultCode, String description) {
        Map<String, String> resultData = new HashMap<String, String>();
        resultData.put("message", resultCode.getMessage());
        resultData.put("description", description);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result_code", resultCode.getNo());
            jsonObject.put("result_data", new JSONObject(resultData));
        } catch (JSONException e) {
            e.printStackTrace();
            // If building the JSON fails, a hand-written string with code 40000 is returned
            // instead. It keeps the same top-level shape but carries only the exception message,
            // which is inserted without escaping.
            return "{\"result_code\":40000, \"result_data\":{\"message\":\"" + e.getMessage() + "\"}}";
        }

        return jsonObject.toString();
    }
}
