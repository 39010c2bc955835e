/*
 * A lazily created singleton that wraps the REST client and the ApiService implementation and owns
 * the session. init, or a later retry, starts a background SessionInitTask. The task signs
 * mediaId, the device ids and the current time with the secret key, calls initSession and stores
 * "Bearer " plus the returned session key as authToken. An interceptor then adds that token and a
 * JSON user agent to every connection. request either runs an Executor at once or, while init runs
 * or no token exists, queues it; when a task ends, queued requests run and the queue is cleared,
 * whether or not init succeeded.
 */
package com.fendabex.adiscope.core.network;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.fendabex.adiscope.core.AdiscopeSdk;
import com.fendabex.adiscope.core.analytics.AnalyticsReporter;
import com.fendabex.adiscope.core.device.AdiscopeLogger;
import com.fendabex.adiscope.core.device.AdvertisingIdUtil;
import com.fendabex.adiscope.core.device.DevInitInfoReader;
import com.fendabex.adiscope.core.device.DeviceUtil;
import com.fendabex.adiscope.core.device.HmacSha256Util;
import com.fendabex.adiscope.core.model.SessionInit;
import com.fendabex.adiscope.core.model.UserAgent;
import com.fendabex.adiscope.listener.AdiscopeInitializeListener;
import com.fendabex.adiscope.util.Utils;
import com.fendabex.adiscope.util.nrest.Callback;
import com.fendabex.adiscope.util.nrest.ConnectionInterceptor;
import com.fendabex.adiscope.util.nrest.Executor;
import com.fendabex.adiscope.util.nrest.NRest;
import com.fendabex.adiscope.util.nrest.Response;
import com.fendabex.adiscope.util.nrest.ResponseBodyConverter;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NetworkClient {
    private static NetworkClient instance;
    private final NRest restClient;
    private final ApiService apiService;
    /**
     * Queued request runners; request adds them, and notifyInitialized drains them on the main
     * thread after a session task ends.
     */
    private final ArrayList<Runnable> pendingRequests;
    private Activity activity;
    private Boolean initialized;
    /**
     * The most recent session task; request checks its status to decide whether to queue, and each
     * new init replaces it.
     */
    private SessionInitTask initTask;
    /**
     * Either null or "Bearer " plus a session key; it is written from SessionInitTask's background
     * thread and read by the interceptor and by request.
     */
    private String authToken;
    /**
     * mediaId and secretKey are kept from init so that retryInit and request can start new
     * sessions with the same credentials.
     */
    private String mediaId;
    private String secretKey;

    public NetworkClient() {
        initialized = true;
        pendingRequests = new ArrayList<>();

        restClient = new NRest();
        restClient.setShowDebugLog(true);
        // A dev server file, when present, selects the dev edge host; getApi repeats this choice
        // each time it is called.
        if (DevInitInfoReader.hasDevServerFile()) {
            restClient.setBaseUrl(DevInitInfoReader.devServerUrl("https://edge-dev.ad-platform.example"));
        } else {
            restClient.setBaseUrl("https://edge.ad-platform.example");

        }

        restClient.addDefaultHeader("Content-Type", "application/x-www-form-urlencoded");

        // json parsing model
        ResponseBodyConverter converter = new ResponseBodyConverter() {
            @Override
            public Object convert(Class type, String responseBody) {
                // Parses each response body into the Executor's type argument using the shared
                // JSON helper from Utils.
                return Utils.getNson().fromJson(responseBody, type);
            }
        };
        restClient.setBodyConverter(converter);

        // set authorization and user-agent headers
        ConnectionInterceptor interceptor = new ConnectionInterceptor() {
            @Override
            public void intercept(HttpURLConnection connection) {
                // The token is read on every connection, so requests sent after init succeeds
                // carry it without rebuilding the client.
                if (!TextUtils.isEmpty(authToken)) {
                    connection.setRequestProperty("Authorization", authToken);
                }
                // The user-agent header is a JSON form of UserAgent built from the SDK's current
                // activity; it is left out when no activity is set.
                if(AdiscopeSdk.getInstance().getActivity() != null) {
                    UserAgent userAgent = Utils.getUserAgent(AdiscopeSdk.getInstance().getActivity());
                    connection.setRequestProperty("user-agent", Utils.getNson().toJson(userAgent));
                }
            }
        };
        restClient.setConnectionInterceptor(interceptor);
        // getApi and getBiddingApi return this same object after changing restClient's base URL.
        apiService = restClient.create(ApiService.class);
    }

    public static NetworkClient getInstance() {
        if (instance == null) {
            instance = new NetworkClient();
        }
        return instance;
    }

    public static ApiService getApi() {
        if (DevInitInfoReader.hasDevServerFile()) {
            // Each call resets the shared base URL to the edge host, dev or live, which replaces
            // any earlier setUseCdn choice or getBiddingApi switch.
            getInstance().restClient.setBaseUrl(DevInitInfoReader.devServerUrl("https://edge-dev.ad-platform.example"));
        } else {
            getInstance().restClient.setBaseUrl("https://edge.ad-platform.example");
        }
        return getInstance().apiService;
    }

    public static ApiService getBiddingApi() {
        if (DevInitInfoReader.hasDevServerFile()) {
            // Moves the same shared client to the bidding host; later calls go there until getApi
            // or setUseCdn changes the URL again.
            getInstance().restClient.setBaseUrl(DevInitInfoReader.devServerUrl("https://fan-bidding-server-dev1.ad-platform.example"));
        } else {
            getInstance().restClient.setBaseUrl("https://fan-bidding-server-dev.ad-platform.example");
        }
        return getInstance().apiService;
    }


    public String getBaseUrl() {
        return restClient.getBaseUrl();
    }

    public void init(Activity activity, String mediaId, String secretKey, AdiscopeInitializeListener listener) {
        // These are stored before the task starts so that retryInit and request can build a new
        // task later.
        this.mediaId = mediaId;
        this.secretKey = secretKey;
        this.activity = activity;
        initTask = new SessionInitTask(activity, mediaId, secretKey, listener);
        initTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public boolean retryInit() {
        // Returns false without starting anything until init has stored an activity and a
        // non-empty mediaId and secretKey; the retried task has no listener.
        if (activity == null || TextUtils.isEmpty(mediaId) || TextUtils.isEmpty(secretKey)) {
            return false;
        }
        initTask = new SessionInitTask(activity, mediaId, secretKey, null);
        initTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }

    public void request(final Executor executor, final Callback callback) {
        // A task that is pending or running counts as in progress: the request waits in
        // pendingRequests and runs when that task posts its result.
        if (initTask != null && initTask.getStatus() != AsyncTask.Status.FINISHED) {
            // 초기화가 진행중일 경우 세션 초기화 완료 후 요청
            pendingRequests.add(new Runnable() {
                @Override
                public void run() {
                    executor.executeAsync(callback);
                }
            });
        } else {
            // 초기화가 되지 않았거나 실패했을 경우 세션 초기화를 다시 시도한 후 요청
            if (TextUtils.isEmpty(authToken)) {
                pendingRequests.add(new Runnable() {
                    @Override
                    public void run() {
                        executor.executeAsync(callback);
                    }
                });
                initTask = new SessionInitTask(activity, mediaId, secretKey, null);
                initTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                executor.executeAsync(callback);
            }
        }
    }

    boolean isLiveServer() {
        // True only for the exact live edge URL; the CDN, dev and bidding hosts all give false.
        return restClient.getBaseUrl().equals("https://edge.ad-platform.example");
    }

    public String getAuthToken() {
        return authToken;
    }


    public void setUseCdn(boolean use) {
        if (!DevInitInfoReader.hasDevServerFile()) {
            if (use) {
                // Does nothing when a dev server file exists; otherwise it switches between the
                // CDN and live edge hosts, until a later getApi call sets the live host again.
                restClient.setBaseUrl("https://edge-cf.ad-platform.example");
            } else {
                restClient.setBaseUrl("https://edge.ad-platform.example");
            }
        }
    }

    /**
     * One attempt to open a session: doInBackground does the blocking work, and onPostExecute
     * notifies the listener and flushes the queue on the main thread.
     */
    private class SessionInitTask extends AsyncTask<Void, Void, Boolean> {

        private final AdiscopeInitializeListener listener;
        private final Context context;
        private final String mediaId;
        private final String secretKey;

        private SessionInitTask(Context context, String mediaId, String secretKey, AdiscopeInitializeListener listener) {
            this.context = context;
            this.mediaId = mediaId;
            this.secretKey = secretKey;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return initSession(params);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // success is false both when signing fails and when the init call fails; the queued
            // requests run in either case.
            notifyInitialized(success);
        }

        /**
         * @return {@code true} if succeeded.
         */
        protected Boolean initSession(Void... params) {
            // 0. udid 수집
            String udid = DeviceUtil.getDeviceToken(context);

            // 1. init값을 가져오기
            String initPackageName;
            String packageName = context.getPackageName();

            // 값파일 수집
            if (DevInitInfoReader.hasDevInitInfoFile()) {
                // A readable init info file overrides the package name sent to the server; if the
                // file gives an empty value, the app's own package name is used.
                String value = DevInitInfoReader.readInitInfoFromMediaStore(context);
                if (value.isEmpty()) {
                    initPackageName = packageName;
                } else {
                    initPackageName = value;
                }
            } else {
                initPackageName = packageName;
            }

            // 2. adid 수집
            String adid = AdvertisingIdUtil.getAdvertisingId(context);
            // A missing advertising id is only logged; the session is still attempted, with that
            // value in the headers and in the signed text.
            if(TextUtils.isEmpty(adid)) {
                AdiscopeLogger.error("google adid is empty");
            }

            // 3. headers에 마킹
            restClient.addDefaultHeader("udid", udid);
            restClient.addDefaultHeader("adid", adid);

            // 4. AdiscopeSdk에 멤버 변수 마킹
            AdiscopeSdk.getInstance().setUdid(udid);
            AdiscopeSdk.getInstance().setAdid(adid);


            // 5. 시간 설정
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            // Local time to the second; the same string is sent as the time parameter and placed
            // last in the signed text.
            String time = format.format(new Date());

            //6. hmac-sha256 signature (mediaId:udid:adid:time)
            String appKey = String.format("%s:%s:%s:%s", this.mediaId, udid, adid, time);
            // 서명 검증을 위한 값 설정
            String result = "";
            try {
                // Any Throwable is logged and leaves result empty, which ends the attempt with
                // false before any network call.
                result = HmacSha256Util.hmacSha256Base64(this.secretKey, appKey);
            } catch (Throwable t) {
                AdiscopeLogger.errorWithThrowable("generating signature failed: ", t);
            }
            if (TextUtils.isEmpty(result)) return false;

            // init api 호출
            Executor<SessionInit> initExecutor =
                    getApi().initSession(this.mediaId, udid, adid, time, result, initPackageName);
            try {
                // execute blocks this background thread; the executor came from getApi, which
                // reset the base URL to the edge host just before.
                Response<SessionInit> res = initExecutor.execute();
                // The token is stored before true is returned, so it is in place when
                // onPostExecute runs the queued requests; success also queues a successInit
                // analytics event.
                if (res.isSuccessful()) {
                    // 성공시 authToken 마킹
                    authToken = "Bearer " + res.body().getSessionKey();
                    // 세션 초기화 성공 이벤트 기록
                    AnalyticsReporter.getInstance().enqueue("successInit", null);
                    return true;
                }
                AdiscopeLogger.error("sessionInit is failed: " + res.errorBody());
            } catch (Exception error) {
                AdiscopeLogger.errorWithThrowable("sessionInit onFailure: ", error);
            }

            return false;
        }

        protected void notifyInitialized(Boolean success) {

            if (listener != null) {
                listener.onInitialized(success);
            }

            // Each queued Runnable only starts its executor asynchronously, so this loop does not
            // block; after a failed init they run without a token.
            for (Runnable request : pendingRequests) {
                request.run();
            }
            pendingRequests.clear();
        }
    }
}
