// A stand-in for the ad platform's servers that the com.fendabex.adiscope SDK talks to (edge API and
// FAN bidding API; the real ones are not rebuilt). Point the SDK's base URL at LocalServer.get().url():
// both hosts share it, so the paths are exactly those of core/network/ApiService.java.
// Media, their units and waterfalls, offerwall campaigns and sponsorship items are declared by a test;
// sessions, video tokens, view statistics, rewards (also those re-sent by the transaction reporter),
// analytics reports, bid requests, cross-promotion events, offerwall participations and inquiries live
// in memory, and every answer is built from them and from the request.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
 * 400 for a bad reward token, 404 for an unknown unit or path, 405 for a wrong method. Offerwall
 * refusals the SDK shows to the user come as HTTP 200 with the model's own result/code fields.
 * Landing pages and images under /offerwall/standin/ are served without a session, as to a browser.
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

    /** An offerwall unit: its flags, theme (BLUE/RED/BLACK) and whether child-directed users may see it. */
    static final class OfferwallUnit {
        boolean live, active, childAllowed;
        String theme;
    }

    /** An offerwall campaign (groupId) or a sponsorship item (itemId) and how far it may be joined. */
    static final class Offer {
        int id, creativesId, totalLimit, dailyLimit;        // limits: participations of all users, 0 = none
        String adType, title, rewardUnit, packageName;
        long rewardAmount;
        boolean sponsorship, active = true, expired;
    }

    /** One user's participation in an offer: attend and done times in seconds (done 0 while ongoing). */
    static final class Participation {
        final Offer offer;
        final String userId, attendUri;
        final long attendTime;
        long doneTime;

        Participation(Offer offer, String userId, String attendUri) {
            this.offer = offer;
            this.userId = userId;
            this.attendUri = attendUri;
            this.attendTime = System.currentTimeMillis() / 1000;
        }
    }

    static final class Media {
        final String id, secret;
        final Map<String, Unit> units = new LinkedHashMap<>();
        final Map<String, OfferwallUnit> offerwallUnits = new LinkedHashMap<>();
        final Map<Integer, Offer> campaigns = new LinkedHashMap<>(), sponsorships = new LinkedHashMap<>();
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
    private final List<Participation> participations = new ArrayList<>();
    private final List<Map<String, String>> inquiries = new ArrayList<>();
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
            m.campaigns.putAll(old.campaigns);
            m.sponsorships.putAll(old.sponsorships);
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

    /** An offerwall unit with the BLUE theme that child-directed users may see. */
    public synchronized void setOfferwallUnit(String mediaId, String unitId, boolean live, boolean active) {
        setOfferwallUnit(mediaId, unitId, live, active, "BLUE", true);
    }

    /**
     * An offerwall unit: its status (unit-status fallback), theme BLUE/RED/BLACK and whether the Google
     * family policy allows it for a child-directed user (childYN=Y); an inactive unit is not shown.
     */
    public synchronized void setOfferwallUnit(String mediaId, String unitId, boolean live, boolean active,
                                              String theme, boolean childAllowed) {
        OfferwallUnit u = new OfferwallUnit();
        u.live = live;
        u.active = active;
        u.theme = theme;
        u.childAllowed = childAllowed;
        need(mediaId).offerwallUnits.put(unitId, u);
    }

    /** An offerwall campaign of type CPI, CPE, CPA or CPS (packageName: the app a CPI installs, or null). */
    public synchronized void addCampaign(String mediaId, int groupId, String adType, String title,
                                        long rewardAmount, String rewardUnit, String packageName) {
        offer(need(mediaId).campaigns, groupId, adType, title, rewardAmount, rewardUnit, false).packageName = packageName;
    }

    /** A sponsorship item of type SP_CPA or SP_CPS with its creative. */
    public synchronized void addSponsorship(String mediaId, int itemId, int creativesId, String adType,
                                           String advertiserName, long rewardAmount, String rewardUnit) {
        offer(need(mediaId).sponsorships, itemId, adType, advertiserName, rewardAmount, rewardUnit, true).creativesId = creativesId;
    }

    /**
     * Changes a sponsorship item (or, when there is no item of that id, a campaign group): inactive and
     * expired offers are no longer listed and are refused; the limits count the participations of all
     * users in total and today (0 = no limit).
     */
    public synchronized void setOfferState(String mediaId, int id, boolean active, boolean expired, int totalLimit, int dailyLimit) {
        Offer o = need(mediaId).sponsorships.containsKey(id) ? need(mediaId).sponsorships.get(id) : need(mediaId).campaigns.get(id);
        if (o == null) throw new IllegalArgumentException("unknown offer " + id);
        o.active = active;
        o.expired = expired;
        o.totalLimit = totalLimit;
        o.dailyLimit = dailyLimit;
    }

    /**
     * The advertiser reports that the user did what the offer asks (a campaign group or a sponsorship
     * item id): the user's ongoing participation moves to the done list.
     */
    public synchronized void postback(String userId, int id) {
        // A participation is completed only by this call or by completeOffer; no advertiser ever
        // calls in.
        for (Participation p : participations) {
            if (p.userId.equals(userId) && p.offer.id == id && p.doneTime == 0) p.doneTime = System.currentTimeMillis() / 1000;
        }
    }

    /** Price of the FAN bid (default 1.5); the rewarded waterfall's eCPMs are N, N-1, ..., 1 in order. */
    /** The next n reward requests fail with 503, as during an outage of the reward service. */
    public synchronized void failNextRewards(int n) {
        // Only the reward path uses this count; each refused reward request uses up one outage.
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

    /** Offerwall inquiries received: the 14 form fields sent. */
    public synchronized List<Map<String, String>> inquiries() {
        return new ArrayList<>(inquiries);
    }

    /** Forgets sessions, tokens, counters and records (declared media, units and offers stay). */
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
        participations.clear();
        inquiries.clear();
    }

    // ---------------------------------------------------------------- serving

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        Object body;
        String type = "application/json; charset=UTF-8";
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            String raw = readBody(ex);
            synchronized (this) {
                counts.merge(path, 1, Integer::sum);
                Object[] r = route(ex.getRequestMethod(), path, query, raw,
                        ex.getRequestHeaders().getFirst("Authorization"));
                status = (Integer) r[0];
                body = r[1];
                if (r.length > 2) type = (String) r[2];
            }
        } catch (Exception e) {
            status = 500;
            body = error(500, String.valueOf(e));
        }
        byte[] out = body instanceof byte[] ? (byte[]) body : ((String) body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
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
        if (path.startsWith("/offerwall/standin/")) {   // what a browser opens: no session
            return get ? standinPage(seg, query) : notAllowed();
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
            OfferwallUnit ou = m.offerwallUnits.get(seg[4]);
            if (ou == null) return err(404, "unknown unit " + seg[4]);
            return ok(new JSONObject().put("live", ou.live).put("active", ou.active));
        }
        if (path.startsWith("/offerwall/")) {
            return offerwall(m, method, seg, path, query, parseForm(raw));
        }
        if (path.equals("/video-v2/v5/info/media")) {
            return get ? ok(mediaInfo(m)) : notAllowed();
        }
        // /video-v2/v4/info/unit/{unitId}
        if (seg.length == 5 && path.startsWith("/video-v2/v4/info/unit/")) {
            if (!get) return notAllowed();
            Unit u = m.units.get(seg[4]);
            if (u == null || u.interstitial) return err(404, "unknown rewarded unit " + seg[4]);
            return ok(unitInfo(u, query.getOrDefault("childYN", "")));
        }
        // /interstitial/info/unit/{unitId}
        if (seg.length == 4 && path.startsWith("/interstitial/info/unit/")) {
            if (!get) return notAllowed();
            Unit u = m.units.get(seg[3]);
            if (u == null || !u.interstitial) return err(404, "unknown interstitial unit " + seg[3]);
            return ok(interstitialInfo(u, query.getOrDefault("childYN", "")));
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
            // Reports are stored raw and only counted, and their content is not checked.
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
                // The time field is only signed and never compared with the clock, so any
                // timestamp passes once the signature matches.
                String data = m.id + ":" + udid + ":" + adid + ":" + f.getOrDefault("time", "");
                if (hmac(m.secret, data).equals(sig)) valid = true;
            }
        }
        if (!valid) return err(401, "invalid signature");
        // Session keys never expire and last until reset, so a key issued early in a test stays
        // valid for every later call.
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
                nets.put(n, new JSONObject(unitParams(u, n, "N")));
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
            // Every network gets the same fixed networkTimeout of 10000, and every instance is
            // activated.
            networks.put(n, new JSONObject().put("serverParameters", params).put("instanceList", instances)
                    .put("networkTimeout", 10000));
        }
        // live is always true here, and rvLoadTimeoutSecond stays at its default of 30 because no
        // set-up method changes it; the app ids and keys above are made up from the network name
        // and media id.
        return new JSONObject().put("live", true).put("rvLoadTimeoutSecond", m.rvLoadTimeoutSecond)
                .put("unitInfo", unitInfo).put("networks", networks);
    }

    private JSONObject unitInfo(Unit u, String childYn) throws Exception {
        // A new token is made on each info request and stays valid until reset, so tokens build up
        // over a test.
        String token = "standin-token-" + (++seq) + "-" + UUID.randomUUID();
        videoTokens.put(token, u.id);
        JSONArray nets = new JSONArray();
        int i = 0;
        for (String n : u.networks) {
            boolean bidding = n.equals("fan");
            JSONObject params = new JSONObject(unitParams(u, n, childYn));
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
                    .put("serverParameters", new JSONObject(unitParams(u, n, childYn))));
        }
        return new JSONObject().put("active", u.active).put("live", u.live).put("networks", nets);
    }

    /** Per-unit server parameters: every placement key the adapters read, all set to one placement id, and the child flag. */
    private static Map<String, String> unitParams(Unit u, String network, String childYn) {
        String p = placement(u, network);
        Map<String, String> params = new LinkedHashMap<>();
        params.put("placement_id", p);
        params.put("unit_id", p);
        params.put("ad_unit_id", p);
        params.put("reward_id", p);
        params.put("child_yn", childYn);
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
        // The token is checked against the unit only; the network, instance name and userId are
        // recorded but not checked.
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
        // The reward type and amount come from the unit's set-up, whatever network the request
        // names.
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
        // The price is the fixed fanBidPrice whatever the request asks for; of the request, only
        // its id, if any, reaches the payload.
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
                // Any form fields are accepted and recorded as they come.
                crossEvents.add(parseForm(raw));
                return ok(new JSONObject().put("count", crossEvents.size()));
            default:
                return err(404, "no such path " + path);
        }
    }

    private Object[] offerwall(Media m, String method, String[] seg, String path, Map<String, String> q,
                               Map<String, String> f) throws Exception {
        boolean post = "POST".equals(method);
        String user = q.getOrDefault("userId", "");
        // /offerwall/v2/info/unit/{unitId}?childYN&userId
        if (seg.length == 5 && path.startsWith("/offerwall/v2/info/unit/")) {
            if (post) return notAllowed();
            OfferwallUnit u = m.offerwallUnits.get(decode(seg[4]));
            if (u == null) return err(404, "unknown offerwall unit " + seg[4]);
            int cpa = 0, cpe = 0;
            for (Offer o : m.campaigns.values()) {
                if (o.adType.equals("CPA")) cpa++;
                if (o.adType.equals("CPE")) cpe++;
            }
            JSONArray tabs = new JSONArray(), best = new JSONArray();
            String[] names = {"RECOMMEND", "CPE", "CPA", "CPS"};
            for (int i = 0; i < names.length; i++) {
                tabs.put(new JSONObject().put("name", names[i]).put("order", i + 1).put("defaultTab", i == 0));
                // The tab layout is fixed: four tabs with RECOMMEND as the default, and three
                // exposures for each of the other three in the best-ads config.
                if (i > 0) best.put(new JSONObject().put("name", names[i]).put("order", i).put("exposureCount", 3));
            }
            // monetized is always true, and offerwallListTop, cpaListTop and selectedTab are fixed
            // whatever the unit.
            return ok(new JSONObject().put("monetized", true).put("unitActive", u.live && u.active)
                    .put("allowedFamilyPolicy", u.childAllowed || !"Y".equals(q.get("childYN")))
                    .put("apiOfferwallThemeType", u.theme).put("cpaCount", cpa).put("cpeCount", cpe)
                    .put("offerwallListTop", false).put("cpaListTop", false).put("selectedTab", "recommendTab")
                    .put("guid", UUID.randomUUID().toString()).put("offerwallDefaultConfig", tabs).put("bestAdsConfig", best));
        }
        Set<String> excluded = new HashSet<>();
        for (String t : q.getOrDefault("excludeAdType", "").split(",")) excluded.add(t.trim().toUpperCase());
        if (path.equals("/offerwall/v4/sponsorship/info") || path.equals("/offerwall/v4/offerwalls")) {
            if (post) return notAllowed();
            boolean sp = path.contains("sponsorship");
            JSONArray list = new JSONArray();
            for (Offer o : (sp ? m.sponsorships : m.campaigns).values()) {
                if (o.active && !o.expired && !excluded.contains(o.adType)) list.put(sp ? sponsorshipJson(o) : campaignJson(o));
            }
            return ok(new JSONObject().put(sp ? "items" : "campaignList", list));
        }
        if (path.equals("/offerwall/v4/offerwalls/done")) {
            if (post) return notAllowed();
            JSONArray attend = new JSONArray(), done = new JSONArray();
            for (Participation p : participations) {
                if (!p.userId.equals(user) || !m.campaigns.containsValue(p.offer) && !m.sponsorships.containsValue(p.offer)) continue;
                JSONObject o = p.offer.sponsorship ? campaignJson(p.offer).put("sponsorshipItem", sponsorshipJson(p.offer))
                        : campaignJson(p.offer);
                (p.doneTime == 0 ? attend : done).put(o.put("attendUri", p.attendUri).put("attendTime", p.attendTime).put("doneTime", p.doneTime));
            }
            return ok(new JSONObject().put("attendOfferwallList", attend).put("doneOfferwallList", done));
        }
        if (path.equals("/offerwall/v2/requestJoin") || path.equals("/offerwall/v2/completeOffer/v2")) {
            boolean join = path.endsWith("requestJoin");
            if (join == post) return notAllowed();
            Map<String, String> p = join ? q : f;
            user = p.getOrDefault("userId", "");
            Offer o = m.campaigns.get(parseIntOr(p.get("groupId"), -1));
            Participation mine = null;
            for (Participation x : participations) if (x.offer == o && x.userId.equals(user)) mine = x;
            int code = o == null || !key(o).equals(p.get("campaignKey")) || refusal(o, null) != 0 ? 6100
                    : mine != null && mine.doneTime > 0 ? 3100 : !join && mine == null ? 4100 : 0;
            JSONObject r = new JSONObject().put("result", code == 0).put("code", code)
                    .put("message", code == 0 ? "ok" : code == 6100 ? "campaign ended" : code == 3100 ? "already done" : "not attended");
            if (!join) {
                if (code == 0) mine.doneTime = System.currentTimeMillis() / 1000;
                return ok(r);
            }
            if (code == 6100) {
                r.put("campaignRemove", true);
                for (Offer other : m.campaigns.values()) {   // another open campaign of the same type, not yet joined
                    boolean joined = false;
                    for (Participation x : participations) joined |= x.offer == other && x.userId.equals(user);
                    if (o != null && other != o && other.adType.equals(o.adType) && refusal(other, null) == 0 && !joined) {
                        r.put("refreshCampaign", campaignJson(other));
                        break;
                    }
                }
            } else if (code == 0) {
                String url = url() + "/offerwall/standin/landing?campaignKey=" + key(o) + "&userId=" + URLEncoder.encode(user, "UTF-8");
                if (mine == null) participations.add(new Participation(o, user, url));
                r.put("actionUrl", url);
            }
            return ok(r);
        }
        // /offerwall/v2/sponsorship/validate/item/{itemId}/creatives/{creativesId}/user?userId
        if (seg.length == 9 && path.startsWith("/offerwall/v2/sponsorship/validate/item/") && seg[6].equals("creatives")) {
            if (post) return notAllowed();
            Offer o = m.sponsorships.get(parseIntOr(seg[5], -1));
            int code = o == null || o.creativesId != parseIntOr(seg[7], -1) ? 1001 : refusal(o, user);
            return ok(new JSONObject().put("valid", code == 0).put("errorCode", code).put("errorReason", code == 0 ? null : REFUSALS.get(code)));
        }
        if (path.equals("/offerwall/v2/inquire")) {
            if (!post) return notAllowed();
            for (String k : new String[]{"adName", "attendDate", "content", "name", "email"}) {
                // An inquiry is checked only for the presence of these fields and for a simple
                // email pattern; the attend date is not parsed.
                if (f.getOrDefault(k, "").trim().isEmpty()) return err(400, "missing " + k);
            }
            if (!f.get("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return err(400, "invalid email");
            if (!f.getOrDefault("groupId", "").isEmpty() && !m.campaigns.containsKey(parseIntOr(f.get("groupId"), -1))
                    || !f.getOrDefault("itemId", "").isEmpty() && !m.sponsorships.containsKey(parseIntOr(f.get("itemId"), -1))) {
                return err(400, "unknown campaign");
            }
            inquiries.add(f);
            return ok(new JSONObject().put("inquiryId", inquiries.size()));
        }
        return err(404, "no such path " + path);
    }

    static final Map<Integer, String> REFUSALS = new HashMap<>();

    static {
        String[] reasons = {"item not found", "item inactive", "item expired", "all items given out",
                "today's items given out", "already participated"};
        for (int i = 0; i < reasons.length; i++) REFUSALS.put(1001 + i, reasons[i]);
    }

    /** Why an offer can't be joined now (1002-1006 as the sponsorship validation codes), or 0; userId null: by anyone. */
    private int refusal(Offer o, String userId) {
        int total = 0, today = 0;
        long dayStart = System.currentTimeMillis() / 1000 / 86400 * 86400;
        boolean done = false;
        for (Participation p : participations) {
            if (p.offer != o) continue;
            total++;
            if (p.attendTime >= dayStart) today++;
            done |= p.userId.equals(userId) && p.doneTime > 0;
        }
        return !o.active ? 1002 : o.expired ? 1003 : o.totalLimit > 0 && total >= o.totalLimit ? 1004
                : o.dailyLimit > 0 && today >= o.dailyLimit ? 1005 : done ? 1006 : 0;
    }

    /** The pages a browser gets: images, a campaign's landing, a sponsorship's landing (which records the participation). */
    private Object[] standinPage(String[] seg, Map<String, String> q) throws Exception {
        if (seg.length == 4 && seg[2].equals("img")) {
            // Images are 16x16 PNGs generated from the hash of the file name, not stored pictures.
            return new Object[]{200, PlatformServer.png(16, 16, seg[3].hashCode()), "image/png"};
        }
        String text = "Campaign " + q.get("campaignKey");
        if (seg[2].equals("sponsorship")) {
            Media m = media.get(q.get("mediaId"));
            Offer o = m == null ? null : m.sponsorships.get(parseIntOr(q.get("itemId"), -1));
            // userId is the SDK's encoded full id: Base64(userId)|appId|unitId
            String user = new String(Base64.getDecoder().decode(q.getOrDefault("userId", "").split("\\|")[0]), StandardCharsets.UTF_8);
            int code = o == null || o.creativesId != parseIntOr(q.get("creativesId"), -1) ? 1001 : refusal(o, user);
            boolean ongoing = false;
            for (Participation p : participations) ongoing |= p.offer == o && p.userId.equals(user) && p.doneTime == 0;
            if (code == 0 && !ongoing) participations.add(new Participation(o, user, url() + "/offerwall/standin/sponsorship"));
            text = code == 0 ? "Sponsorship " + o.title : "Refused: " + REFUSALS.get(code);
        } else if (!seg[2].equals("landing")) {
            return err(404, "no such page");
        }
        // A landing page is a single heading with no link or form; the participation is already
        // recorded by the time it is served.
        return new Object[]{200, "<html><body><h1>" + text + "</h1></body></html>", "text/html; charset=UTF-8"};
    }

    /** Declares (or declares again, keeping its participations) an offer in offers. */
    private static Offer offer(Map<Integer, Offer> offers, int id, String adType, String title, long rewardAmount,
                               String rewardUnit, boolean sponsorship) {
        Offer o = offers.computeIfAbsent(id, k -> new Offer());
        o.id = id;
        o.active = true;
        o.expired = false;
        o.totalLimit = o.dailyLimit = 0;
        o.adType = adType.toUpperCase();
        o.title = title;
        o.rewardAmount = rewardAmount;
        o.rewardUnit = rewardUnit;
        o.sponsorship = sponsorship;
        return o;
    }

    private static String key(Offer o) {
        return "campaign-" + o.id;
    }

    private static String action(String adType) {
        switch (adType.replace("SP_", "")) {
            case "CPI": return "Install and open the app";
            case "CPE": return "Install and reach the first goal";
            case "CPA": return "Sign up";
            default: return "Make a purchase";
        }
    }

    private String image(String name) {
        return url() + "/offerwall/standin/img/" + name + ".png";
    }

    /** OfferwallItem (and, with attend/done times, CampaignDone); a sponsorship one as OfferwallItem(SponsorshipItem) builds it. */
    private JSONObject campaignJson(Offer o) throws Exception {
        JSONObject j = new JSONObject().put("adType", o.adType).put("title", o.title).put("actionDescription", action(o.adType))
                .put("rewardAmount", o.rewardAmount).put("rewardUnit", o.rewardUnit).put("rewardCount", 1)
                .put("iconUrl", image((o.sponsorship ? "s" : "c") + o.id)).put("adiscopeTraceId", "trace-" + o.adType + "-" + o.id);
        if (o.sponsorship) return j.put("network", "");
        return j.put("groupId", o.id).put("campaignKey", key(o)).put("packageName", o.packageName).put("network", "standin")
                .put("description", o.title + ": " + action(o.adType) + " to get " + o.rewardAmount + " " + o.rewardUnit)
                .put("priority", o.id).put("rejoinable", false);
    }

    private JSONObject sponsorshipJson(Offer o) throws Exception {
        return new JSONObject().put("itemId", o.id).put("creativesId", o.creativesId).put("adType", o.adType)
                .put("landingUrl", "/offerwall/standin/sponsorship").put("advertiserName", o.title)
                .put("attendInstruction", action(o.adType) + " on the advertiser's page").put("paymentCondition", action(o.adType))
                .put("attention", "One reward per user").put("eventDetail", o.title + " event")
                .put("mainImgUrl", image("s" + o.id + "-main")).put("iconImgUrl", image("s" + o.id))
                .put("rewardAmount", o.rewardAmount).put("rewardUnit", o.rewardUnit).put("rewardCount", 1)
                .put("reAttendAvailable", false).put("hideBigBanner", false).put("priority", o.id)
                .put("adiscopeTraceId", "trace-" + o.adType + "-" + o.id);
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
