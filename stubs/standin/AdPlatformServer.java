// A stand-in for the ad platform's servers that the com.fendabex.adiscope SDK talks to (edge API and
// FAN bidding API; the real ones are not rebuilt). Point the SDK's base URL at LocalServer.get().url():
// both hosts share it, so the paths are exactly those of core/network/ApiService.java.
// Media, their units and waterfalls are declared by a test; sessions, video tokens, view statistics,
// rewards (also those re-sent by the transaction reporter), analytics reports, bid requests and
// cross-promotion events live in memory, and every answer is built from them and from the request.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers are the JSON the SDK's Nson maps onto core/model/** and model/** (HTTP 200). The SDK has no
 * error envelope of its own (it reads only the status code and logs the error body), so errors are
 * HTTP 4xx with {"code":status,"message":..}: 401 for a bad init signature, an unknown media or a
 * missing/unknown "Authorization: Bearer sessionKey" (the SDK takes 401 as "not initialized"),
 * 400 for a bad reward token, 404 for an unknown unit or path, 405 for a wrong method.
 */
public final class AdPlatformServer {
    private static AdPlatformServer instance;

    /** First path segments of ApiService; one context each on the shared server. */
    static final String[] PREFIXES = {"/session/", "/video/", "/video-v2/", "/interstitial/", "/analytics/",
            "/bks/", "/cross/", "/offerwall/"};

    /** One declared unit: its kind and ordered network waterfall. */
    static final class Unit {
        final String id;
        final boolean interstitial;
        final List<String> networks;
        boolean live = true, active = true, timeLimited = false;
        String rewardUnit = "coin";
        long rewardAmount = 10;

        Unit(String id, boolean interstitial, List<String> networks) {
            this.id = id;
            this.interstitial = interstitial;
            this.networks = networks;
        }
    }

    static final class Media {
        final String id, secret;
        final Map<String, Unit> units = new LinkedHashMap<>();
        final Map<String, boolean[]> offerwallUnits = new LinkedHashMap<>();   // unitId -> {live, active}
        final List<JSONObject> crossAds = new ArrayList<>();
        int rvLoadTimeoutSecond = 30;

        Media(String id, String secret) {
            this.id = id;
            this.secret = secret;
        }
    }

    private final Map<String, Media> media = new LinkedHashMap<>();
    private final Map<String, String> sessions = new LinkedHashMap<>();      // sessionKey -> mediaId
    private final Map<String, String> videoTokens = new HashMap<>();         // token -> unitId
    private final Map<String, String> rewardedTokens = new HashMap<>();      // token -> transactionId
    private final Map<String, Integer> counts = new LinkedHashMap<>();       // path -> requests
    private final List<Map<String, String>> views = new ArrayList<>();
    private final List<Map<String, String>> rewards = new ArrayList<>();
    private int rewardOutages;
    private final List<String> analyticsReports = new ArrayList<>();
    private final List<String> bidRequests = new ArrayList<>();
    private final List<Map<String, String>> crossEvents = new ArrayList<>();
    private float fanBidPrice = 1.5f;
    private int seq;

    public static synchronized AdPlatformServer get() {
        if (instance == null) {
            AdPlatformServer s = new AdPlatformServer();
            for (String p : PREFIXES) {
                LocalServer.get().handle(p, s::serve);
            }
            instance = s;
        }
        return instance;
    }

    private AdPlatformServer() {
    }

    /** The base URL to give the SDK (edge and bidding API alike). */
    public String url() {
        return LocalServer.get().url();
    }

    // ---------------------------------------------------------------- set-up

    /** Registers a media id and the secret its init signature (HMAC-SHA256) must be made with. */
    public synchronized void registerMedia(String mediaId, String secret) {
        Media old = media.get(mediaId);
        Media m = new Media(mediaId, secret);
        if (old != null) {
            m.units.putAll(old.units);
            m.offerwallUnits.putAll(old.offerwallUnits);
            m.crossAds.addAll(old.crossAds);
        }
        media.put(mediaId, m);
    }

    /**
     * Declares a rewarded-video unit and an interstitial unit of a registered media, each with its
     * waterfall of network names in order (rewarded: admob, applovin, fan, mobvista, tapjoy, unityads,
     * vungle; interstitial: admanager, admob, ...). Either unit id may be null to skip it.
     */
    public synchronized void setUnits(String mediaId, String rewardedUnitId, List<String> rewardedNetworks,
                                      String interstitialUnitId, List<String> interstitialNetworks) {
        Media m = need(mediaId);
        if (rewardedUnitId != null) {
            m.units.put(rewardedUnitId, new Unit(rewardedUnitId, false, new ArrayList<>(rewardedNetworks)));
        }
        if (interstitialUnitId != null) {
            m.units.put(interstitialUnitId, new Unit(interstitialUnitId, true, new ArrayList<>(interstitialNetworks)));
        }
    }

    /** Changes the flags a declared unit reports in its status and info. */
    public synchronized void setUnitState(String mediaId, String unitId, boolean live, boolean active, boolean timeLimited) {
        Unit u = need(mediaId).units.get(unitId);
        if (u == null) throw new IllegalArgumentException("unknown unit " + unitId);
        u.live = live;
        u.active = active;
        u.timeLimited = timeLimited;
    }

    /** Reward type and amount of a declared rewarded unit (default "coin", 10). */
    public synchronized void setReward(String mediaId, String unitId, String rewardUnit, long rewardAmount) {
        Unit u = need(mediaId).units.get(unitId);
        if (u == null) throw new IllegalArgumentException("unknown unit " + unitId);
        u.rewardUnit = rewardUnit;
        u.rewardAmount = rewardAmount;
    }

    /** An offerwall unit, answered only by the unit-status fallback path. */
    public synchronized void setOfferwallUnit(String mediaId, String unitId, boolean live, boolean active) {
        need(mediaId).offerwallUnits.put(unitId, new boolean[]{live, active});
    }

    /** Price of the FAN bid (default 1.5); the rewarded waterfall's eCPMs are N, N-1, ..., 1 in order. */
    /** The next n reward requests fail with 503, as during an outage of the reward service. */
    public synchronized void failNextRewards(int n) {
        rewardOutages = n;
    }

    public synchronized void setFanBidPrice(float price) {
        fanBidPrice = price;
    }

    /** A cross-promotion ad of a media: listed by moreGames, fullScreenPopup, cross/init, endingPopup (first). */
    public synchronized void addCrossAd(String mediaId, int itemId, String title, String packageId, String imageUrl) {
        JSONObject ad = new JSONObject();
        try {
            ad.put("itemId", itemId);
            ad.put("sourceMediaId", parseIntOr(mediaId, 0));
            ad.put("storeType", "GOOGLE");
            ad.put("adType", "IMAGE");
            ad.put("title", title);
            ad.put("verticalImageUrl", imageUrl);
            ad.put("horizontalImageUrl", imageUrl);
            ad.put("link", "market://details?id=" + packageId);
            ad.put("packageId", packageId);
            ad.put("referrer", "standin");
            ad.put("priority", need(mediaId).crossAds.size() + 1);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        need(mediaId).crossAds.add(ad);
    }

    // ---------------------------------------------------------------- read-back

    /** Requests received whose path (without query) ends with pathSuffix, e.g. "/session/init" or "/view". */
    public synchronized int count(String pathSuffix) {
        int n = 0;
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            if (e.getKey().endsWith(pathSuffix)) n += e.getValue();
        }
        return n;
    }

    public synchronized int sessionsIssued() {
        return sessions.size();
    }

    /** View statistics: kind (video/interstitial), unitId, network, instanceName, userId. */
    public synchronized List<Map<String, String>> views() {
        return new ArrayList<>(views);
    }

    /** Accepted rewards: unitId, network, instanceName, token, userId, transactionId, duplicate. */
    public synchronized List<Map<String, String>> rewards() {
        return new ArrayList<>(rewards);
    }

    /** Raw analytics report bodies (AnalyticsReport JSON). */
    public synchronized List<String> analyticsReports() {
        return new ArrayList<>(analyticsReports);
    }

    /** Raw bid request bodies. */
    public synchronized List<String> bidRequests() {
        return new ArrayList<>(bidRequests);
    }

    /** Cross-promotion tracking events: the form fields sent. */
    public synchronized List<Map<String, String>> crossEvents() {
        return new ArrayList<>(crossEvents);
    }

    /** Forgets sessions, tokens, counters and records (declared media and units stay). */
    public synchronized void reset() {
        sessions.clear();
        videoTokens.clear();
        rewardedTokens.clear();
        counts.clear();
        views.clear();
        rewards.clear();
        analyticsReports.clear();
        bidRequests.clear();
        crossEvents.clear();
    }

    // ---------------------------------------------------------------- serving

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            String raw = readBody(ex);
            synchronized (this) {
                counts.merge(path, 1, Integer::sum);
                Object[] r = route(ex.getRequestMethod(), path, query, raw,
                        ex.getRequestHeaders().getFirst("Authorization"));
                status = (Integer) r[0];
                body = (String) r[1];
            }
        } catch (Exception e) {
            status = 500;
            body = error(500, String.valueOf(e));
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Object[] route(String method, String path, Map<String, String> query, String raw, String auth) throws Exception {
        String[] seg = path.substring(1).split("/");
        boolean post = "POST".equals(method), get = "GET".equals(method);

        if (path.equals("/session/init")) {
            return post ? initSession(parseForm(raw)) : notAllowed();
        }

        // every other call needs the session key from init
        String mediaId = null;
        if (auth != null && auth.startsWith("Bearer ")) {
            mediaId = sessions.get(auth.substring("Bearer ".length()).trim());
        }
        if (mediaId == null) return err(401, "invalid or missing session");
        Media m = media.get(mediaId);

        // /video/status/unit/{unitId}?mediaId=
        if (seg.length == 4 && path.startsWith("/video/status/unit/")) {
            if (!get) return notAllowed();
            if (query.containsKey("mediaId") && !mediaId.equals(query.get("mediaId"))) return err(404, "unknown media");
            Unit u = m.units.get(seg[3]);
            if (u == null) return err(404, "unknown unit " + seg[3]);
            return ok(new JSONObject().put("live", u.live).put("active", u.active));
        }
        // fallback: /offerwall/v1/status/unit/{unitId}?mediaId=
        if (seg.length == 5 && path.startsWith("/offerwall/v1/status/unit/")) {
            if (!get) return notAllowed();
            if (query.containsKey("mediaId") && !mediaId.equals(query.get("mediaId"))) return err(404, "unknown media");
            boolean[] st = m.offerwallUnits.get(seg[4]);
            if (st == null) return err(404, "unknown unit " + seg[4]);
            return ok(new JSONObject().put("live", st[0]).put("active", st[1]));
        }
        if (path.equals("/video-v2/v5/info/media")) {
            return get ? ok(mediaInfo(m)) : notAllowed();
        }
        // /video-v2/v4/info/unit/{unitId}
        if (seg.length == 5 && path.startsWith("/video-v2/v4/info/unit/")) {
            if (!get) return notAllowed();
            Unit u = m.units.get(seg[4]);
            if (u == null || u.interstitial) return err(404, "unknown rewarded unit " + seg[4]);
            return ok(unitInfo(u, query.get("childYN")));
        }
        // /interstitial/info/unit/{unitId}
        if (seg.length == 4 && path.startsWith("/interstitial/info/unit/")) {
            if (!get) return notAllowed();
            Unit u = m.units.get(seg[3]);
            if (u == null || !u.interstitial) return err(404, "unknown interstitial unit " + seg[3]);
            return ok(interstitialInfo(u, query.get("childYN")));
        }
        // /video-v2/statistics/unit/{unitId}/network/{networkId}/instance/{instanceName}/view
        if (seg.length == 9 && seg[0].equals("video-v2") && seg[1].equals("statistics") && seg[8].equals("view")) {
            if (!post) return notAllowed();
            return view(m, "video", seg[3], seg[5], seg[7], parseForm(raw));
        }
        // /interstitial/statistics/unit/{unitId}/network/{networkId}/view
        if (seg.length == 7 && seg[0].equals("interstitial") && seg[1].equals("statistics") && seg[6].equals("view")) {
            if (!post) return notAllowed();
            return view(m, "interstitial", seg[3], seg[5], "", parseForm(raw));
        }
        // /video-v2/reward/{unitId}/{network}/{instanceName}
        if (seg.length == 5 && seg[0].equals("video-v2") && seg[1].equals("reward")) {
            if (!post) return notAllowed();
            return reward(m, decode(seg[2]), decode(seg[3]), decode(seg[4]), parseForm(raw));
        }
        if (path.equals("/analytics/v2/report")) {
            if (!post) return notAllowed();
            analyticsReports.add(raw);
            int n = 0;
            try {
                JSONArray reports = new JSONObject(raw).optJSONArray("reports");
                n = reports == null ? 0 : reports.length();
            } catch (Exception ignored) {
            }
            return ok(new JSONObject().put("received", n));
        }
        if (path.equals("/bks/auction")) {
            return post ? bid(raw) : notAllowed();
        }
        if (path.startsWith("/cross/")) {
            return cross(m, method, path, raw);
        }
        return err(404, "no such path " + path);
    }

    private Object[] initSession(Map<String, String> f) throws Exception {
        Media m = media.get(f.get("mediaId"));
        if (m == null) return err(401, "unknown media " + f.get("mediaId"));
        String sig = f.getOrDefault("signature", "");
        // the SDK formats "mediaId:udid:adid:time" with %s, so a null adid/udid is signed as "null"
        // but sent as an empty field
        boolean valid = false;
        for (String udid : variants(f.get("udid"))) {
            for (String adid : variants(f.get("adid"))) {
                String data = m.id + ":" + udid + ":" + adid + ":" + f.getOrDefault("time", "");
                if (hmac(m.secret, data).equals(sig)) valid = true;
            }
        }
        if (!valid) return err(401, "invalid signature");
        String key = "standin-session-" + (++seq) + "-" + UUID.randomUUID();
        sessions.put(key, m.id);
        return ok(new JSONObject().put("sessionKey", key));
    }

    private JSONObject mediaInfo(Media m) throws Exception {
        JSONObject unitInfo = new JSONObject();
        Map<String, List<String>> netUnits = new LinkedHashMap<>();
        for (Unit u : m.units.values()) {
            JSONObject nets = new JSONObject();
            for (String n : u.networks) {
                nets.put(n, new JSONObject(unitParams(u, n)));
                netUnits.computeIfAbsent(n, k -> new ArrayList<>()).add(placement(u, n));
            }
            unitInfo.put(u.id, nets);
        }
        JSONObject networks = new JSONObject();
        for (Map.Entry<String, List<String>> e : netUnits.entrySet()) {
            String n = e.getKey();
            JSONObject params = new JSONObject()
                    .put("app_id", "standin-" + n + "-app-" + m.id)
                    .put("app_key", "standin-" + n + "-key-" + m.id)
                    .put("placement_ids", String.join(";", e.getValue()));
            JSONArray instances = new JSONArray();
            for (String p : e.getValue()) {
                instances.put(new JSONObject().put("activated", true).put("instanceName", n + "-" + p).put("placement", p));
            }
            networks.put(n, new JSONObject().put("serverParameters", params).put("instanceList", instances)
                    .put("networkTimeout", 10000));
        }
        return new JSONObject().put("live", true).put("rvLoadTimeoutSecond", m.rvLoadTimeoutSecond)
                .put("unitInfo", unitInfo).put("networks", networks);
    }

    private JSONObject unitInfo(Unit u, String childYn) throws Exception {
        String token = "standin-token-" + (++seq) + "-" + UUID.randomUUID();
        videoTokens.put(token, u.id);
        JSONArray nets = new JSONArray();
        int i = 0;
        for (String n : u.networks) {
            boolean bidding = n.equals("fan");
            JSONObject params = new JSONObject(unitParams(u, n)).put("child_yn", childYn == null ? "" : childYn);
            if (bidding) params.put("networkType", "true");
            nets.put(new JSONObject()
                    .put("name", n)
                    .put("instanceName", n + "-" + placement(u, n))
                    .put("unitName", u.id)
                    .put("ecpm", String.valueOf((float) (u.networks.size() - i)))
                    .put("adiscopeTraceId", "trace-" + u.id + "-" + n + "-" + seq)
                    .put("networkType", bidding)
                    .put("clientReward", true)
                    .put("serverParameters", params));
            i++;
        }
        return new JSONObject().put("live", u.live).put("active", u.active).put("timeLimited", u.timeLimited)
                .put("rewardUnit", u.rewardUnit).put("rewardAmount", u.rewardAmount)
                .put("token", token).put("guid", UUID.randomUUID().toString())
                .put("xb3TraceId", Long.toHexString(System.nanoTime()))
                .put("networks", nets);
    }

    private JSONObject interstitialInfo(Unit u, String childYn) throws Exception {
        JSONArray nets = new JSONArray();
        for (String n : u.networks) {
            nets.put(new JSONObject().put("name", n).put("adiscopeTraceId", "trace-" + u.id + "-" + n + "-" + (++seq))
                    .put("serverParameters", new JSONObject(unitParams(u, n)).put("child_yn", childYn == null ? "" : childYn)));
        }
        return new JSONObject().put("active", u.active).put("live", u.live).put("networks", nets);
    }

    /** Per-unit server parameters: every placement key the adapters read, all set to one placement id. */
    private static Map<String, String> unitParams(Unit u, String network) {
        String p = placement(u, network);
        Map<String, String> params = new LinkedHashMap<>();
        params.put("placement_id", p);
        params.put("unit_id", p);
        params.put("ad_unit_id", p);
        params.put("reward_id", p);
        params.put("child_yn", "N");
        return params;
    }

    private static String placement(Unit u, String network) {
        return u.id + "_" + network;
    }

    private Object[] view(Media m, String kind, String unitId, String network, String instance, Map<String, String> f) throws Exception {
        Unit u = m.units.get(decode(unitId));
        if (u == null) return err(404, "unknown unit " + unitId);
        Map<String, String> rec = new LinkedHashMap<>();
        rec.put("kind", kind);
        rec.put("unitId", u.id);
        rec.put("network", decode(network));
        rec.put("instanceName", decode(instance));
        rec.put("userId", f.getOrDefault("userId", ""));
        views.add(rec);
        return ok(new JSONObject().put("count", views.size()));
    }

    private Object[] reward(Media m, String unitId, String network, String instance, Map<String, String> f) throws Exception {
        if (rewardOutages > 0) {
            rewardOutages--;
            return err(503, "reward service unavailable");
        }
        String token = f.getOrDefault("token", "");
        String tokenUnit = videoTokens.get(token);
        if (tokenUnit == null || !tokenUnit.equals(unitId) || !m.units.containsKey(unitId)) {
            return err(400, "invalid video token for unit " + unitId);
        }
        // one reward per token: a repeat (client reward then transaction retry) gets the same id
        String txId = rewardedTokens.get(token);
        boolean duplicate = txId != null;
        if (!duplicate) {
            txId = "tx-" + (++seq) + "-" + UUID.randomUUID();
            rewardedTokens.put(token, txId);
        }
        Map<String, String> rec = new LinkedHashMap<>();
        rec.put("unitId", unitId);
        rec.put("network", network);
        rec.put("instanceName", instance);
        rec.put("token", token);
        rec.put("userId", f.getOrDefault("userId", ""));
        rec.put("transactionId", txId);
        rec.put("duplicate", String.valueOf(duplicate));
        rewards.add(rec);
        Unit u = m.units.get(unitId);
        return ok(new JSONObject().put("transactionId", txId).put("rewardUnit", u.rewardUnit)
                .put("rewardAmount", u.rewardAmount).put("duplicate", duplicate));
    }

    private Object[] bid(String raw) throws Exception {
        bidRequests.add(raw);
        String requestId = "";
        try {
            requestId = new JSONObject(raw).optString("id", "");
        } catch (Exception ignored) {
        }
        JSONObject bidObj = new JSONObject().put("price", (double) fanBidPrice)
                .put("sdk_rendering_data", new JSONObject().put("bid_payload",
                        "standin-fan-payload-" + (++seq) + (requestId.isEmpty() ? "" : "-" + requestId)));
        return ok(new JSONObject().put("bids", new JSONArray().put(bidObj)));
    }

    private Object[] cross(Media m, String method, String path, String raw) throws Exception {
        boolean post = "POST".equals(method), get = "GET".equals(method);
        switch (path) {
            case "/cross/init": {
                if (!post) return notAllowed();
                JSONArray images = new JSONArray();
                for (JSONObject ad : m.crossAds) {
                    images.put(new JSONObject().put("itemId", ad.getInt("itemId"))
                            .put("verticalImageUrl", ad.optString("verticalImageUrl"))
                            .put("horizontalImageUrl", ad.optString("horizontalImageUrl")));
                }
                return ok(new JSONObject().put("images", images));
            }
            case "/cross/moreGames":
            case "/cross/fullScreenPopup":
                if (!get) return notAllowed();
                return ok(new JSONObject().put("displayAdList", new JSONArray(m.crossAds)));
            case "/cross/endingPopup":
                if (!get) return notAllowed();
                return ok(m.crossAds.isEmpty() ? new JSONObject() : new JSONObject().put("displayAd", m.crossAds.get(0)));
            case "/cross/tracking":
                if (!post) return notAllowed();
                crossEvents.add(parseForm(raw));
                return ok(new JSONObject().put("count", crossEvents.size()));
            default:
                return err(404, "no such path " + path);
        }
    }

    // ---------------------------------------------------------------- helpers

    private Media need(String mediaId) {
        Media m = media.get(mediaId);
        if (m == null) throw new IllegalArgumentException("media not registered: " + mediaId);
        return m;
    }

    private static List<String> variants(String v) {
        return v == null || v.isEmpty() ? Arrays.asList("", "null") : Collections.singletonList(v);
    }

    /** As the SDK's HmacSha256Util.hmacSha256Base64: URL-safe Base64 without padding. */
    static String hmac(String secret, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getUrlEncoder().withoutPadding()
                    .encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object[] ok(JSONObject o) throws Exception {
        return new Object[]{200, o.toString()};
    }

    private static Object[] err(int status, String message) throws Exception {
        return new Object[]{status, error(status, message)};
    }

    private static Object[] notAllowed() throws Exception {
        return err(405, "method not allowed");
    }

    private static String error(int status, String message) {
        try {
            return new JSONObject().put("code", status).put("message", message).toString();
        } catch (Exception e) {
            return "{\"code\":" + status + "}";
        }
    }

    private static int parseIntOr(String s, int d) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return d;
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(decode(k), decode(v));
        }
        return m;
    }

    private static String readBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
        }
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }
}
