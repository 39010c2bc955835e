/*
 * Static entry points for the server calls behind the cross features: initialization, the
 * more-games banner, the full-screen banner, the ending banner and event tracking. Each gets a
 * typed request Executor from NetworkClient.getApi() and passes it with the caller's Callback to
 * NetworkClient.getInstance().request, so each result reaches the caller only through that
 * callback; none of these methods returns a value or holds state.
 */
package com.fendabex.adiscope.util;

import com.fendabex.adiscope.core.network.NetworkClient;
import com.fendabex.adiscope.model.cross.CrossInit;
import com.fendabex.adiscope.model.cross.EndingBanner;
import com.fendabex.adiscope.model.cross.FullScreenBanner;
import com.fendabex.adiscope.model.cross.MoreGamesBanner;
import com.fendabex.adiscope.util.nrest.Callback;
import com.fendabex.adiscope.util.nrest.Executor;

public class ServerCallUsingAdiscope {

    public static void crossInit(Callback callback){
        Executor<CrossInit> executor = NetworkClient.getApi().getCrossInit();
        NetworkClient.getInstance().request(executor,callback);
    }

    public static void getMoreGames(Callback callback){
        Executor<MoreGamesBanner> executor = NetworkClient.getApi().getMoreGamesBanner();
        NetworkClient.getInstance().request(executor,callback);
    }

    //fullscreen 형태의 배너 api
    public static void getFullScreenPopup(Callback callback){
        Executor<FullScreenBanner> executor = NetworkClient.getApi().getFullScreenBanner();
        NetworkClient.getInstance().request(executor,callback);
    }

    public static void getEndingPopup(Callback callback) {
        Executor<EndingBanner> executor = NetworkClient.getApi().getEndingBanner();
        NetworkClient.getInstance().request(executor,callback);
    }

    /**
     * The arguments go to trackCrossEvent unchanged and in the same order. The Executor is typed
     * Void, so no response model is bound for this call.
     */
    public static void postTracking(String app_id
            , String event_code
            , String event_message
            , boolean invalidate
            , int invalidate_limit_sec
            , Callback callback) {
        Executor<Void> executor = NetworkClient
                .getApi()
                .trackCrossEvent(app_id,
                        event_code,
                        event_message,
                        invalidate,
                        invalidate_limit_sec);
        NetworkClient.getInstance().request(executor,callback);

    }

}
