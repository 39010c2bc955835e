// Stand-in for Band's auth server (/oauth2/) and third-party API server (/3rd/) as the Band SDK calls them.
// It keeps apps, users, tokens, bands, posts and chats in memory; every answer comes from that state.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one lazily made, shared instance that registers itself with LocalServer for the /oauth2/
 * and /3rd/ paths. The query and form body of each request are merged into one parameter map, and
 * the bearer token comes from the Authorization header or else an access_token parameter; route
 * then dispatches under the instance lock. Authorize hands out a code, and the token step
 * exchanges a code or refresh token after an HMAC signature check. The /3rd/ calls other than game
 * configs need a live access token. Replies use the result_code envelope, 4xx errors carry
 * WWW-Authenticate, and game configs come back AES-encrypted.
 */
public final class BandServer {
    private static BandServer instance;

    private int expiresIn = 3600;
    static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    static final String DEFAULT_REDIRECT = "bandsdkinapp://authorize/app";
    static final String CONFIG_IV = "d99a97626a03da41";
    /** Per user, app and day. */
    static final int POST_LIMIT = 10, INVITATION_LIMIT = 20, MESSAGE_LIMIT = 50;

    static final int INVALID_USER_KEY = 60100, NOT_BAND_MEMBER = 60102, NOT_CONNECTED_USER = 60103,
            ALREADY_CONNECTED_USER = 60104, INVALID_BAND_KEY = 60200, NOT_ALLOWED_MESSAGE = 60300;

    static final class Client {
        final String id;
        String secret;
        boolean detectEnabled = true, blockCheating = true, blockFaking = true;
        String fanBandKey;

        Client(String id, String secret) {
            this.id = id;
            this.secret = secret;
        }
    }

    static final class User {
        final String key, name;
        /**
         * Always true in this stub, so NOT_ALLOWED_MESSAGE is never returned, while Band reports
         * message_allowed per user.
         */
        final boolean messageAllowed = true;

        User(String key, String name) {
            this.key = key;
            this.name = name;
        }
    }

    /** A code, access token or refresh token: whose it is and for which app. */
    static final class Grant {
        final String clientId, userKey, scope;
        final long session, serial;
        long expiresAt = Long.MAX_VALUE;

        Grant(String clientId, String userKey, String scope, long session, long serial) {
            this.clientId = clientId;
            this.userKey = userKey;
            this.scope = scope;
            this.session = session;
            this.serial = serial;
        }
    }

    static final class Band {
        final String key, name, leader, fanOf;
        final long id;
        final Set<String> members = new LinkedHashSet<>();
        final Set<String> joinRequests = new LinkedHashSet<>();

        Band(String key, long id, String name, String leader, String fanOf) {
            this.key = key;
            this.id = id;
            this.name = name;
            this.leader = leader;
            this.fanOf = fanOf;
        }
    }

    /** A post, invitation or message someone sent through an app. */
    static final class Sent {
        final String kind, clientId, from, to;
        final long day;
        final JSONObject content;

        Sent(String kind, String clientId, String from, String to, long day, JSONObject content) {
            this.kind = kind;
            this.clientId = clientId;
            this.from = from;
            this.to = to;
            this.day = day;
            this.content = content;
        }
    }

    static final class Reply {
        final int status;
        final String body, contentType;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Client> clients = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> deviceUsers = new HashMap<>();
    private final Set<String> connections = new LinkedHashSet<>();
    private final Map<String, Grant> codes = new HashMap<>();
    private final Map<String, Grant> accessTokens = new HashMap<>();
    private final Map<String, Grant> refreshTokens = new HashMap<>();
    private final Map<String, Band> bands = new LinkedHashMap<>();
    private final List<Sent> sent = new ArrayList<>();
    private long sessions, serials, nextBandId = 1001;

    public static synchronized BandServer get() {
        if (instance == null) {
            BandServer s = new BandServer();
            LocalServer local = LocalServer.get();
            local.handle("/oauth2/", s::serve);
            local.handle("/3rd/", s::serve);
            instance = s;
        }
        return instance;
    }

    private BandServer() {
    }

    // ---- set-up for tests ----

    /** An app registered on the developer console. */
    public synchronized void registerClient(String clientId, String secret) {
        Client c = clients.get(clientId);
        if (c == null) {
            clients.put(clientId, new Client(clientId, secret));
        } else {
            c.secret = secret;
        }
    }

    public synchronized void setMobileSecurity(String clientId, boolean detectEnabled, boolean blockCheating, boolean blockFaking) {
        Client c = clients.get(clientId);
        if (c == null) throw new IllegalArgumentException("unknown client " + clientId);
        c.detectEnabled = detectEnabled;
        c.blockCheating = blockCheating;
        c.blockFaking = blockFaking;
    }

    /** How long access tokens issued from now on last, in seconds. */
    public synchronized void setTokenLifetime(int seconds) {
        expiresIn = seconds;
    }

    /** Ends the user's access tokens now, as their expiry would; refresh tokens stay. */
    public synchronized void expireAccessTokens(String userKey) {
        for (Grant g : accessTokens.values()) if (g.userKey.equals(userKey)) g.expiresAt = now();
    }

    /** Makes another Band user and returns its user_key. */
    public synchronized String addUser(String name) {
        return newUser(name).key;
    }

    /** The user signed in on the device with this key hash, or null. */
    public synchronized String userFor(String keyHash) {
        return deviceUsers.get(keyHash);
    }

    /**
     * As if the user signed in to the app on a device of their own: connects the user to the app
     * and returns a fresh access token of theirs.
     */
    public synchronized String accessTokenFor(String clientId, String userKey) {
        if (!clients.containsKey(clientId) || !users.containsKey(userKey)) throw new IllegalArgumentException();
        return issue(clientId, userKey, null, ++sessions).optString("access_token");
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String raw = readBody(ex.getRequestBody());
            if (raw.isEmpty() && ex.getRequestURI().getRawQuery() != null) raw = ex.getRequestURI().getRawQuery();
            Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
            p.putAll(parse(raw));
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : p.get("access_token");
            synchronized (this) {
                reply = route(ex.getRequestURI().getPath(), p, raw, token);
            }
        } catch (Exception e) {
            reply = new Reply(500, "{\"error\":\"server_error\",\"error_description\":" + JSONObject.quote(String.valueOf(e)) + "}", "application/json");
        }
        try {
            byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", reply.contentType + ";charset=utf-8");
            for (Map.Entry<String, String> h : reply.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
            ex.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(bytes);
                }
            }
        } finally {
            ex.close();
        }
    }

    private Reply route(String path, Map<String, String> p, String raw, String token) throws Exception {
        switch (path) {
            case "/oauth2/authorize": return authorize(p);
            case "/oauth2/token": return token(p, raw);
            case "/oauth2/invalidate_refresh_token": return invalidateRefreshToken(p);
            case "/3rd/v1/game/configs": return gameConfigs(p);
            default: break;
        }
        if (!path.startsWith("/3rd/")) return notFound(path);
        Grant g = token == null ? null : accessTokens.get(token);
        if (g != null && now() >= g.expiresAt) {
            accessTokens.remove(token);
            g = null;
        }
        if (g == null) return httpError(401, "invalid_token", "access token is missing, unknown, revoked or expired");
        switch (path) {
            case "/3rd/v1/profile": return profile(g, p);
            case "/3rd/v1/check_access_token": return checkAccessToken(g);
            case "/3rd/v1/disconnect": return disconnect(g);
            case "/3rd/v1/bands": return listBands(g);
            case "/3rd/v1/band/members": return bandMembers(g, p);
            case "/3rd/v1/members": return members(g);
            case "/3rd/v1/me/quota": return quota(g);
            case "/3rd/v1/band/post": return post(g, p);
            case "/3rd/v1/chat/invite": return chat(g, p, "invitation");
            case "/3rd/v1/chat/message": return chat(g, p, "message");
            case "/3rd/v1/band/create": return createBand(g, p);
            case "/3rd/v1/band/invite": return approve(g, p);
            case "/3rd/v1/band/request_joining": return requestJoining(g, p);
            case "/3rd/v2/band/fan/is_member": return fanBand(g, false);
            case "/3rd/v2/band/fan/join": return fanBand(g, true);
            case "/3rd/v1/band/fan_band": return fanBand(g, false);
            case "/3rd/v1/me/inviter": return inviter(g);
            default: return notFound(path);
        }
    }

    // ---- /oauth2/ ----

    private Reply authorize(Map<String, String> p) {
        String redirect = p.getOrDefault("redirect_uri", DEFAULT_REDIRECT);
        String sep = redirect.contains("?") ? "&" : "?";
        String clientId = p.get("client_id");
        if (clientId == null || !clients.containsKey(clientId)) {
            return redirect(redirect + sep + "error=invalid_client&error_description=" + enc("unknown client_id: " + clientId));
        }
        if (!"code".equals(p.get("response_type"))) {
            return redirect(redirect + sep + "error=unsupported_response_type&error_description=" + enc("response_type must be code"));
        }
        String keyHash = p.getOrDefault("key_hash", "");
        // No sign-in page is shown here: the user is picked, or made, from key_hash alone, where
        // Band's authorize page has the user sign in.
        String userKey = deviceUsers.get(keyHash);
        if (userKey == null) {
            userKey = newUser("Band user " + (users.size() + 1)).key;
            deviceUsers.put(keyHash, userKey);
        }
        String code = randomKey(24);
        codes.put(code, new Grant(clientId, userKey, p.get("scope"), ++sessions, ++serials));
        return redirect(redirect + sep + "code=" + enc(code));
    }

    private Reply token(Map<String, String> p, String raw) throws JSONException {
        Client c = clients.get(p.get("client_id"));
        if (c == null) return httpError(400, "invalid_client", "unknown client_id");
        if (!signatureMatches(raw, c.secret)) return httpError(400, "invalid_client", "signature does not match");
        String grantType = p.get("grant_type");
        if ("authorization_code".equals(grantType)) {
            Grant code = codes.remove(p.getOrDefault("code", ""));
            if (code == null || !code.clientId.equals(c.id)) return httpError(400, "invalid_grant", "unknown or used code");
            return json(200, issue(c.id, code.userKey, code.scope, code.session));
        }
        if ("refresh_token".equals(grantType)) {
            Grant old = refreshTokens.get(p.getOrDefault("refresh_token", ""));
            if (old == null || !old.clientId.equals(c.id)) return httpError(400, "invalid_grant", "expired_refresh_token");
            accessTokens.values().removeIf(a -> a.session == old.session);
            return json(200, issue(c.id, old.userKey, old.scope, old.session));
        }
        return httpError(400, "unsupported_grant_type", "grant_type " + grantType);
    }

    /**
     * Called with the refresh token now in use: the older refresh tokens of its sign-in are
     * dropped. Called with an older one, only that one is dropped.
     */
    private Reply invalidateRefreshToken(Map<String, String> p) throws JSONException {
        Grant g = refreshTokens.get(p.getOrDefault("refresh_token", ""));
        if (g == null) return httpError(400, "invalid_grant", "unknown refresh token");
        long newest = 0;
        for (Grant r : refreshTokens.values()) if (r.session == g.session) newest = Math.max(newest, r.serial);
        int before = refreshTokens.size();
        if (g.serial == newest) {
            refreshTokens.values().removeIf(r -> r.session == g.session && r != g);
        } else {
            refreshTokens.values().remove(g);
        }
        return json(200, new JSONObject().put("invalidated", before - refreshTokens.size()));
    }

    private JSONObject issue(String clientId, String userKey, String scope, long session) {
        connections.add(clientId + " " + userKey);
        String access = randomKey(32), refresh = randomKey(32);
        Grant a = new Grant(clientId, userKey, scope, session, ++serials);
        a.expiresAt = now() + expiresIn * 1000L;
        accessTokens.put(access, a);
        refreshTokens.put(refresh, new Grant(clientId, userKey, scope, session, ++serials));
        try {
            JSONObject o = new JSONObject().put("access_token", access).put("token_type", "bearer")
                    .put("expires_in", expiresIn).put("refresh_token", refresh).put("user_key", userKey);
            if (scope != null) o.put("scope", scope);
            return o;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** BandProtocols.sign: Base64 HMAC-SHA256 over "/oauth2/token?" and the parameters before the signature. */
    private static boolean signatureMatches(String raw, String secret) {
        int at = raw.indexOf("&signature=");
        if (at < 0 || secret == null) return false;
        try {
            String given = URLDecoder.decode(raw.substring(at + 11).split("&", 2)[0], "UTF-8");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] expected = mac.doFinal(("/oauth2/token?" + raw.substring(0, at)).getBytes(StandardCharsets.UTF_8));
            return MessageDigest.isEqual(expected, Base64.getMimeDecoder().decode(given.trim()));
        } catch (Exception e) {
            return false;
        }
    }

    // ---- /3rd/ ----

    private Reply gameConfigs(Map<String, String> p) throws Exception {
        Client c = clients.get(p.getOrDefault("client_id", ""));
        if (c == null) return httpError(400, "invalid_client", "unknown client_id");
        JSONObject security = new JSONObject().put("detect_enabled", c.detectEnabled)
                .put("block_cheating", c.blockCheating).put("block_faking", c.blockFaking);
        String plain = envelope(1, new JSONObject().put("mobile_security", security));
        // AesResponseCipher: the key is the secret padded with spaces, or cut, to 16 characters.
        byte[] key = String.format("%1$-16s", c.secret).substring(0, 16).getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(CONFIG_IV.getBytes(StandardCharsets.UTF_8)));
        String body = Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        return new Reply(200, body, "text/plain");
    }

    private Reply profile(Grant g, Map<String, String> p) throws JSONException {
        String key = p.get("user_key");
        User u = users.get(key == null || key.isEmpty() ? g.userKey : key);
        if (u == null) return fail(INVALID_USER_KEY, "invalid user_key");
        return ok(member(u, g.clientId));
    }

    private Reply checkAccessToken(Grant g) throws JSONException {
        return ok(new JSONObject().put("user_key", g.userKey).put("client_id", g.clientId)
                .put("expires_in", Math.max(0, (g.expiresAt - now()) / 1000)));
    }

    private Reply disconnect(Grant g) throws JSONException {
        accessTokens.values().removeIf(a -> a.clientId.equals(g.clientId) && a.userKey.equals(g.userKey));
        refreshTokens.values().removeIf(r -> r.clientId.equals(g.clientId) && r.userKey.equals(g.userKey));
        codes.values().removeIf(c -> c.clientId.equals(g.clientId) && c.userKey.equals(g.userKey));
        connections.remove(g.clientId + " " + g.userKey);
        return ok(new JSONObject().put("user_key", g.userKey));
    }

    private Reply listBands(Grant g) throws JSONException {
        JSONArray list = new JSONArray();
        for (Band b : bands.values()) if (b.members.contains(g.userKey)) list.put(band(b));
        return ok(new JSONObject().put("bands", list));
    }

    private Reply bandMembers(Grant g, Map<String, String> p) throws JSONException {
        JSONArray out = new JSONArray();
        for (String key : p.getOrDefault("band_key", "").split(",")) {
            Band b = bands.get(key);
            if (b == null) return fail(INVALID_BAND_KEY, "invalid band_key");
            if (!b.members.contains(g.userKey)) return fail(NOT_BAND_MEMBER, "not band member");
            JSONArray members = new JSONArray();
            for (String m : b.members) members.put(member(users.get(m), g.clientId));
            out.put(new JSONObject().put("band_key", b.key).put("members", members));
        }
        return ok(new JSONObject().put("members_of_bands", out));
    }

    private Reply members(Grant g) throws JSONException {
        Set<String> keys = new LinkedHashSet<>();
        for (Band b : bands.values()) if (b.members.contains(g.userKey)) keys.addAll(b.members);
        JSONArray out = new JSONArray();
        for (String k : keys) out.put(member(users.get(k), g.clientId));
        return ok(new JSONObject().put("members", out));
    }

    private Reply quota(Grant g) throws JSONException {
        return ok(new JSONObject()
                .put("post", quotaOf(g, "post", POST_LIMIT))
                .put("invitation", quotaOf(g, "invitation", INVITATION_LIMIT))
                .put("message", quotaOf(g, "message", MESSAGE_LIMIT)));
    }

    private JSONObject quotaOf(Grant g, String kind, int limit) throws JSONException {
        int used = usedToday(g, kind);
        return new JSONObject().put("limit", limit).put("used", used).put("remaining", Math.max(0, limit - used));
    }

    private Reply post(Grant g, Map<String, String> p) throws JSONException {
        Band b = bands.get(p.getOrDefault("band_key", ""));
        if (b == null) return fail(INVALID_BAND_KEY, "invalid band_key");
        if (!b.members.contains(g.userKey)) return fail(NOT_BAND_MEMBER, "not band member");
        if (empty(p.get("body"))) return httpError(400, "invalid_request", "body is required");
        if (usedToday(g, "post") >= POST_LIMIT) return httpError(429, "quota_exceeded", "daily post quota used up");
        String postKey = randomKey(12);
        JSONObject content = new JSONObject().put("post_key", postKey).put("band_key", b.key).put("author_key", g.userKey);
        for (String f : new String[]{"body", "image_url", "sub_title", "sub_text", "custom_url"}) content.put(f, p.get(f));
        sent.add(new Sent("post", g.clientId, g.userKey, b.key, today(), content));
        return ok(new JSONObject().put("band_key", b.key).put("post_key", postKey));
    }

    private Reply chat(Grant g, Map<String, String> p, String kind) throws JSONException {
        User to = users.get(p.getOrDefault("receiver_key", ""));
        if (to == null) return fail(INVALID_USER_KEY, "invalid user_key");
        boolean connected = connections.contains(g.clientId + " " + to.key);
        if ("invitation".equals(kind) && connected) return fail(ALREADY_CONNECTED_USER, "already connected user");
        if ("message".equals(kind) && !connected) return fail(NOT_CONNECTED_USER, "not connected user");
        if (!to.messageAllowed) return fail(NOT_ALLOWED_MESSAGE, "not allowed message");
        int limit = "invitation".equals(kind) ? INVITATION_LIMIT : MESSAGE_LIMIT;
        if (usedToday(g, kind) >= limit) return httpError(429, "quota_exceeded", "daily " + kind + " quota used up");
        JSONObject content = new JSONObject().put("sender_key", g.userKey).put("receiver_key", to.key);
        for (String f : new String[]{"message", "title", "image_url", "custom_url"}) content.put(f, p.get(f));
        sent.add(new Sent(kind, g.clientId, g.userKey, to.key, today(), content));
        return ok(new JSONObject().put("receiver_key", to.key));
    }

    private Reply createBand(Grant g, Map<String, String> p) throws JSONException {
        String name = p.get("band_name");
        if (empty(name)) return httpError(400, "invalid_request", "band_name is required");
        Band b = newBand(name, g.userKey, null);
        b.members.add(g.userKey);
        return ok(new JSONObject().put("band_key", b.key).put("band_id", b.id).put("name", b.name));
    }

    /** approveMember: the leader lets in a user who asked to join. */
    private Reply approve(Grant g, Map<String, String> p) throws JSONException {
        Band b = bands.get(p.getOrDefault("band_key", ""));
        if (b == null) return fail(INVALID_BAND_KEY, "invalid band_key");
        if (!b.members.contains(g.userKey)) return fail(NOT_BAND_MEMBER, "not band member");
        if (!g.userKey.equals(b.leader)) return httpError(403, "forbidden", "only the band leader approves members");
        User invitee = users.get(p.getOrDefault("invitee_key", ""));
        if (invitee == null) return fail(INVALID_USER_KEY, "invalid user_key");
        if (!b.members.contains(invitee.key)) {
            if (!b.joinRequests.remove(invitee.key)) return httpError(400, "invalid_request", "the user has not asked to join this band");
            b.members.add(invitee.key);
        }
        return ok(new JSONObject().put("band_key", b.key).put("user_key", invitee.key).put("member_count", b.members.size()));
    }

    private Reply requestJoining(Grant g, Map<String, String> p) throws JSONException {
        Band b = bands.get(p.getOrDefault("band_key", ""));
        if (b == null) return fail(INVALID_BAND_KEY, "invalid band_key");
        boolean member = b.members.contains(g.userKey);
        if (!member) b.joinRequests.add(g.userKey);
        return ok(new JSONObject().put("band_key", b.key).put("is_member", member).put("requested", !member));
    }

    /** The app's fan band, made on first use; with join, the user joins it. */
    private Reply fanBand(Grant g, boolean join) throws JSONException {
        Client c = clients.get(g.clientId);
        Band b = c.fanBandKey == null ? null : bands.get(c.fanBandKey);
        if (b == null) {
            b = newBand("Fan band of " + c.id, null, c.id);
            c.fanBandKey = b.key;
        }
        if (join) {
            b.members.add(g.userKey);
            b.joinRequests.remove(g.userKey);
        }
        return ok(new JSONObject().put("fan_band", band(b).put("is_member", b.members.contains(g.userKey))));
    }

    private Reply inviter(Grant g) throws JSONException {
        for (int i = sent.size() - 1; i >= 0; i--) {
            Sent s = sent.get(i);
            if ("invitation".equals(s.kind) && s.clientId.equals(g.clientId) && s.to.equals(g.userKey)) {
                return ok(new JSONObject().put("inviter", member(users.get(s.from), g.clientId)));
            }
        }
        return ok(new JSONObject().put("inviter", JSONObject.NULL));
    }

    // ---- state helpers ----

    private User newUser(String name) {
        String key;
        do key = randomKey(12); while (users.containsKey(key));
        User u = new User(key, name);
        users.put(key, u);
        return u;
    }

    private Band newBand(String name, String leader, String fanOf) {
        String key;
        do key = randomKey(16); while (bands.containsKey(key));
        Band b = new Band(key, nextBandId++, name, leader, fanOf);
        bands.put(key, b);
        return b;
    }

    private JSONObject member(User u, String clientId) throws JSONException {
        // The profile image is always an empty string in this stub, unlike Band, which gives each
        // user's image URL.
        return new JSONObject().put("user_key", u.key).put("name", u.name).put("profile_image_url", "")
                .put("is_app_member", connections.contains(clientId + " " + u.key))
                .put("message_allowed", u.messageAllowed);
    }

    private static JSONObject band(Band b) throws JSONException {
        return new JSONObject().put("band_key", b.key).put("name", b.name).put("cover_image_url", "")
                .put("member_count", b.members.size()).put("is_guild_band", b.fanOf == null)
                .put("is_school_band", false).put("band_id", b.id);
    }

    private int usedToday(Grant g, String kind) {
        long day = today();
        int n = 0;
        for (Sent s : sent) if (s.kind.equals(kind) && s.day == day && s.clientId.equals(g.clientId) && s.from.equals(g.userKey)) n++;
        return n;
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static long today() {
        return now() / DAY_MILLIS;
    }

    private String randomKey(int length) {
        final String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return sb.toString();
    }

    // ---- replies ----

    private static String envelope(int code, JSONObject data) throws JSONException {
        return new JSONObject().put("result_code", code).put("result_data", data).toString();
    }

    private static Reply ok(JSONObject data) throws JSONException {
        return new Reply(200, envelope(1, data), "application/json");
    }

    /** An API error: HTTP 200 with result_code and result_data.message. */
    private static Reply fail(int code, String message) throws JSONException {
        return new Reply(200, envelope(code, new JSONObject().put("message", message)), "application/json");
    }

    private static Reply json(int status, JSONObject o) {
        return new Reply(status, o.toString(), "application/json");
    }

    /** The SDK reads a 4xx as result_code 10000 + status, the message from WWW-Authenticate error="...". */
    private static Reply httpError(int status, String error, String description) throws JSONException {
        Reply r = json(status, new JSONObject().put("error", error).put("error_description", description));
        r.headers.put("WWW-Authenticate", "Bearer realm=\"band\", error=\"" + error + "\"");
        return r;
    }

    private static Reply notFound(String path) throws JSONException {
        return json(404, new JSONObject().put("error", "not_found").put("error_description", path));
    }

    private static Reply redirect(String location) {
        Reply r = new Reply(302, "", "text/plain");
        r.headers.put("Location", location);
        return r;
    }

    // ---- parsing ----

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (form == null) return map;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            map.put(k, v);
        }
        return map;
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
