// Stand-in for the game platform's API server that the com.brareno SDK calls (api_server "local"); the real one is not rebuilt.
// Apps, members and their devices, access tokens, profiles, friends and contacts, push settings, tracking counts and
// purchases live in memory; every answer is built from the request and from what earlier requests left.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers in the SDK's envelope (network/api/model/JsonResult): HTTP 200 with
 * {"result_code":"000","result_msg":..,"value":..} on success, or a result code of ErrorCode with
 * result_msg, error_host, error_message, error_message_detail, error_params and error_timestamp.
 * A missing, unknown or ended access token (header "access_token") gives code 120, which the SDK
 * takes as a logout. An unknown path answers HTTP 404 and a wrong method HTTP 405, both in the
 * envelope with code 400.
 */
public final class PlatformServer {
    private static PlatformServer instance;

    /** Top-level path prefixes of the SDK's calls; one context each on the shared server. */
    static final String[] PREFIXES = {"/auth", "/members", "/apps", "/friends", "/contact", "/composite",
            "/accounts", "/push", "/tracking", "/iap", "/login"};

    // Result codes, as com.brareno.network.exception.model.ErrorCode names them.
    static final String OK = "000", ERR_APP = "100", ERR_MEMBER = "110", ERR_TOKEN = "120", ERR_VALIDATION = "121",
            ERR_DUP_NICKNAME = "202", ERR_EXEC = "300", ERR_PATH = "400", ERR_DOWN = "500",
            ERR_INVALID_RECEIPT = "260", ERR_DUP_RECEIPT = "261", ERR_NO_TRANSACTION = "2006",
            ERR_NEED_VERIFY = "20022", ERR_ILLEGAL_EMAIL = "10100", ERR_ILLEGAL_PASSWORD = "10120",
            ERR_PASSWORD_MIN = "10121", ERR_NICKNAME = "10140", ERR_NICKNAME_MIN = "10141", ERR_NICKNAME_MAX = "10142";

    static final String HOST = "standin-platform";
    static final int NICKNAME_MIN = 2, NICKNAME_MAX = 12, PASSWORD_MIN = 4, PROFILE_IMAGES = 6;
    static final String STORE_GOOGLE = "GOOGLEPLAY", STORE_ONESTORE = "TSTORE";

    /** Areas the profile offers: district srl → name, and each district's counties. */
    static final Map<Long, String> DISTRICTS = new LinkedHashMap<>();
    static final Map<Long, Map<Long, String>> COUNTIES = new LinkedHashMap<>();

    static {
        district(11, "서울특별시", 11110, "종로구", 11440, "마포구", 11680, "강남구");
        district(26, "부산광역시", 26350, "해운대구", 26500, "수영구");
        district(41, "경기도", 41110, "수원시", 41130, "성남시", 41280, "고양시");
        district(36, "세종특별자치시");
    }

    private static void district(long srl, String name, Object... counties) {
        DISTRICTS.put(srl, name);
        Map<Long, String> c = new LinkedHashMap<>();
        for (int i = 0; i < counties.length; i += 2) c.put(((Number) counties[i]).longValue(), (String) counties[i + 1]);
        COUNTIES.put(srl, c);
    }

    static final class App {
        final String id;
        String key;
        boolean maintenance;
        String maintenanceTitle, maintenanceMessage, maintenanceLink;
        final List<String[]> promotions = new ArrayList<>(); // {promotion or null, img_url, link_url}
        String publisherPolicy, termsUrl, customerCenterUrl;
        String companyName, representativeName, companyAddress, companyNo, companyInfoLinkUrl, copyRight;
        final Map<String, String> topics = new LinkedHashMap<>();
        final Set<String> subscriptions = new LinkedHashSet<>();
        final Deque<String> queuedPayloads = new ArrayDeque<>();
        final Map<String, Integer> trackingCounts = new HashMap<>();

        App(String id, String key) {
            this.id = id;
            this.key = key;
        }
    }

    static final class Member {
        final long id;
        final long crtDt;
        long updDt, recentLoginDt;
        String udid;
        boolean anonymous = true;
        String email, password;
        String provider, externalUid, externalAccessToken, gender, birth;
        boolean externalRevoked;
        String nickname;
        boolean defaultNickname = true;
        final String defaultImgUrl;
        String profileImgUrl;
        long districtSrl, countySrl;
        String phoneNumber, pendingPhone, pendingCode;
        boolean contactsImported, contactFriendsOff;
        Long refreshDt;
        final Set<String> importedNumbers = new LinkedHashSet<>();
        final Set<Long> contactFriends = new LinkedHashSet<>();
        final Set<Long> gameFriends = new LinkedHashSet<>();
        final Set<Long> blocked = new LinkedHashSet<>();
        String recentAppId;
        final Set<String> apps = new LinkedHashSet<>();
        final Map<String, Long> appLoginDt = new HashMap<>();
        final Map<String, Boolean> pushAllow = new HashMap<>();
        final Map<String, String> pushTokens = new HashMap<>(); // app + "\n" + udid → token
        final Set<String> rewardedPushes = new LinkedHashSet<>();
        final Set<String> certifiedEvents = new LinkedHashSet<>();
        int uploads;

        Member(long id, long now, String defaultImgUrl) {
            this.id = id;
            this.crtDt = now;
            this.updDt = now;
            this.nickname = "guest" + id;
            this.defaultImgUrl = defaultImgUrl;
            this.profileImgUrl = defaultImgUrl;
        }
    }

    static final class Session {
        final String token, appId;
        final long memberId;

        Session(String token, long memberId, String appId) {
            this.token = token;
            this.memberId = memberId;
            this.appId = appId;
        }
    }

    /** A purchase the server prepared: ISSUED by payload, VERIFIED by verify, FINISHED by finish. */
    static final class Payment {
        final String payId, appId, store, inappId, useType, payload, userPayload;
        final long memberId;
        String state = "ISSUED";
        String purchaseToken, orderId, txid;

        Payment(String payId, String appId, long memberId, String store, String inappId, String useType,
                String payload, String userPayload) {
            this.payId = payId;
            this.appId = appId;
            this.memberId = memberId;
            this.store = store;
            this.inappId = inappId;
            this.useType = useType;
            this.payload = payload;
            this.userPayload = userPayload;
        }
    }

    static final class Part {
        final String name, filename, contentType;
        final byte[] data;

        Part(String name, String filename, String contentType, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }
    }

    static final class Req {
        final String method, path, token;
        final Map<String, String> p;
        final Map<String, Part> files;

        Req(String method, String path, Map<String, String> p, Map<String, Part> files, String token) {
            this.method = method;
            this.path = path;
            this.p = p;
            this.files = files;
            this.token = token;
        }

        String get(String key) {
            String v = p.get(key);
            return v == null ? null : v.trim();
        }

        boolean has(String key) {
            String v = get(key);
            return v != null && !v.isEmpty();
        }
    }

    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        String location;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        JSONObject json() {
            try {
                return new JSONObject(new String(body, StandardCharsets.UTF_8));
            } catch (Exception e) {
                return null;
            }
        }
    }

    interface Handler {
        Reply handle(Req r) throws Exception;
    }

    interface AuthHandler {
        Reply handle(Req r, Session s, Member m, App app) throws Exception;
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, App> apps = new LinkedHashMap<>();
    private final Map<Long, Member> members = new LinkedHashMap<>();
    private final Map<String, Long> devices = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Payment> payments = new LinkedHashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private long nextMemberId = 100001, nextPayId = 1;

    public static synchronized PlatformServer get() {
        if (instance == null) {
            PlatformServer s = new PlatformServer();
            LocalServer local = LocalServer.get();
            for (String prefix : PREFIXES) local.handle(prefix, s::serve);
            instance = s;
        }
        return instance;
    }

    private PlatformServer() {
    }

    // ---- set-up for tests ----

    /** An app of the platform: its id (PPApp's pp_app_id) and the key its logins send (pp_app_key); true when it is new. */
    public synchronized boolean registerApp(String appId, String appKey) {
        App a = apps.get(appId);
        if (a == null) apps.put(appId, new App(appId, appKey));
        else a.key = appKey;
        return a == null;
    }

    /** Puts the app under maintenance: the maintenance banner says so and logins are refused (code 500). */
    public synchronized void setMaintenance(String appId, String title, String message) {
        setMaintenance(appId, title, message, null);
    }

    public synchronized void setMaintenance(String appId, String title, String message, String linkUrl) {
        App a = app(appId);
        a.maintenance = true;
        a.maintenanceTitle = title;
        a.maintenanceMessage = message;
        a.maintenanceLink = linkUrl;
    }

    public synchronized void clearMaintenance(String appId) {
        App a = app(appId);
        a.maintenance = false;
        a.maintenanceTitle = a.maintenanceMessage = a.maintenanceLink = null;
    }

    /** A promotion banner shown whatever promotion the app asks for. */
    public synchronized void addPromotion(String appId, String imgUrl, String linkUrl) {
        addPromotion(appId, null, imgUrl, linkUrl);
    }

    /** A promotion banner of the named promotion only. */
    public synchronized void addPromotion(String appId, String promotion, String imgUrl, String linkUrl) {
        app(appId).promotions.add(new String[] {promotion, imgUrl, linkUrl});
    }

    public synchronized void setPublisherPolicy(String appId, String text) {
        app(appId).publisherPolicy = text;
    }

    public synchronized void setTermsUrl(String appId, String url) {
        app(appId).termsUrl = url;
    }

    /** The customer centre page; the answer adds app_id, locale, category and member_id to it. */
    public synchronized void setCustomerCenterUrl(String appId, String url) {
        app(appId).customerCenterUrl = url;
    }

    /** The publisher facts of the app, shown on the account dashboard. */
    public synchronized void setPublisher(String appId, String companyName, String representativeName, String companyAddress,
                                          String companyNo, String companyInfoLinkUrl, String copyRight) {
        App a = app(appId);
        a.companyName = companyName;
        a.representativeName = representativeName;
        a.companyAddress = companyAddress;
        a.companyNo = companyNo;
        a.companyInfoLinkUrl = companyInfoLinkUrl;
        a.copyRight = copyRight;
    }

    /** A push topic of the app; members who allow push are subscribed to it. */
    public synchronized void addPushTopic(String appId, String topic, String name) {
        app(appId).topics.put(topic, name);
    }

    /** The product is a subscription (use_type SUBSCRIPTION); other products are CONSUMABLE. */
    public synchronized void setSubscription(String appId, String inappId) {
        app(appId).subscriptions.add(inappId);
    }

    /**
     * The next payload the app's payload call issues (otherwise a random one), so a test can queue the
     * store purchase that carries it: Google purchaseToken, ONE store receipt.
     */
    public synchronized void queuePayload(String appId, String payload) {
        app(appId).queuedPayloads.add(payload);
    }

    /** The member passed person certification for the event (/members/certify/valid answers true). */
    public synchronized void setCertified(long memberId, String eventCode) {
        Member m = members.get(memberId);
        if (m == null) throw new IllegalArgumentException("unknown member " + memberId);
        m.certifiedEvents.add(eventCode);
    }

    /** Another person, a member with a confirmed phone number; returns the member id. */
    public synchronized long addMemberWithNumber(String nickname, String phoneNumber) {
        Member m = newMember();
        m.nickname = nickname;
        m.phoneNumber = normalizeNumber(phoneNumber);
        return m.id;
    }

    /** The member plays the app too: found in an address book, the member is a game friend. */
    public synchronized void addAppUser(long memberId, String appId) {
        members.get(memberId).apps.add(app(appId).id);
    }

    /** The member's confirmed phone number, as a phone auth would set it. */
    public synchronized void setPhoneNumber(long memberId, String phoneNumber) {
        members.get(memberId).phoneNumber = normalizeNumber(phoneNumber);
    }

    /** The last auth code sent by SMS to the number (/contact/phone/auth), or null. */
    public synchronized String phoneAuthCode(String phoneNumber) {
        return smsCodes.get(normalizeNumber(phoneNumber));
    }

    /** The push tokens that the member's devices registered (/push/token/register). */
    public synchronized List<String> pushTokens(long memberId) {
        return new ArrayList<>(members.get(memberId).pushTokens.values());
    }

    /** How many tracking events of the category the app has sent. */
    public synchronized int trackingEventCount(String appId, String category) {
        Integer n = app(appId).trackingCounts.get(category);
        return n == null ? 0 : n;
    }

    private App app(String appId) {
        App a = apps.get(appId);
        if (a == null) throw new IllegalArgumentException("unknown app " + appId + " (registerApp first)");
        return a;
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = readRequest(ex);
            synchronized (this) {
                reply = route(r);
            }
        } catch (Exception e) {
            reply = envelopeError(500, ERR_EXEC, "server error", String.valueOf(e), null);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
            if (reply.location != null) ex.getResponseHeaders().set("Location", reply.location);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(reply.body);
                }
            }
        } finally {
            ex.close();
        }
    }

    private static Req readRequest(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        Map<String, Part> files = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0) {
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
                parseMultipart(body, boundaryOf(type), p, files);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            }
        }
        String token = ex.getRequestHeaders().getFirst("access_token");
        return new Req(ex.getRequestMethod().toUpperCase(Locale.ROOT), ex.getRequestURI().getPath(), p, files,
                token == null || token.trim().isEmpty() ? null : token.trim());
    }

    private Reply route(Req r) throws Exception {
        String path = r.path.length() > 1 && r.path.endsWith("/") ? r.path.substring(0, r.path.length() - 1) : r.path;
        switch (path) {
            case "/auth/login": return on(r, "POST", this::login);
            case "/auth/login/token": return on(r, "POST", this::loginByToken);
            case "/auth/merge": return on(r, "POST", this::merge);
            case "/auth/logout": return authed(r, "POST", this::logout);
            case "/members/anonymous/unregister": return authed(r, "POST", this::unregisterAnonymous);
            case "/members/certify/valid": return authed(r, "GET", this::certifyValid);
            case "/members/certify/page": return on(r, "GET", this::certifyPage);
            case "/members/@self": return authed(r, "GET", (q, s, m, a) -> ok(memberJson(m, a)));
            case "/members/profile/selectAll": return authed(r, "GET", (q, s, m, a) -> ok(profileJson(m)));
            case "/members/profile/nickname/select": return authed(r, "GET", (q, s, m, a) -> ok(new JSONObject().put("nickname", m.nickname)));
            case "/members/profile/nickname/update": return authed(r, "POST", this::updateNickname);
            case "/members/profile/gender/select": return authed(r, "GET", (q, s, m, a) -> ok(new JSONObject().put("gender", m.gender)));
            case "/members/profile/gender/update": return authed(r, "POST", this::updateGender);
            case "/members/profile/geo/list": return authed(r, "GET", this::areaList);
            case "/members/profile/geo/select": return authed(r, "GET", (q, s, m, a) -> ok(profileJson(m)));
            case "/members/profile/geo/update": return authed(r, "POST", this::updateArea);
            case "/members/profile/imgs": return on(r, "GET", q -> ok(new JSONArray(profileImages())));
            case "/members/profile/img/url": return authed(r, "POST", this::updateImageUrl);
            case "/accounts/profile/2/update": return authed(r, "POST", this::uploadImage);
            case "/members/external/login": return on(r, "POST", this::externalLogin);
            case "/members/external/logout": return authed(r, "POST", (q, s, m, a) -> external(q, s, m, "logout"));
            case "/members/external/unregister": return authed(r, "POST", (q, s, m, a) -> external(q, s, m, "unregister"));
            case "/members/external/revoke": return authed(r, "POST", (q, s, m, a) -> external(q, s, m, "revoke"));
            case "/friends/check": return authed(r, "GET", (q, s, m, a) -> ok(friendsCheck(m)));
            case "/friends/delete": return authed(r, "POST", this::deleteFriends);
            case "/friends/contact/restore": return authed(r, "POST", this::restoreContactFriends);
            case "/friends/invitation/message": return authed(r, "GET", this::invitationMessage);
            case "/contact/import": return authed(r, "POST", this::importContacts);
            case "/contact/phone/auth": return authed(r, "POST", this::phoneAuth);
            case "/contact/phone/auth/confirm": return authed(r, "POST", this::phoneAuthConfirm);
            case "/login/sns/provider": return authed(r, "GET", this::snsProvider);
            case "/composite": return authed(r, "POST", this::composite);
            case "/push/allow/update": return authed(r, "POST", this::pushAllow);
            case "/push/topics": return authed(r, "GET", this::pushTopics);
            case "/push/token/register": return authed(r, "POST", this::pushToken);
            case "/push/reward": return authed(r, "POST", this::pushReward);
            case "/tracking/events": return on(r, "POST", this::tracking);
            case "/iap/google/v3/payload": return authed(r, "POST", (q, s, m, a) -> payload(q, s, a, STORE_GOOGLE));
            case "/iap/google/v3/verify": return authed(r, "POST", this::verifyGoogle);
            case "/iap/google/v3/finish": return authed(r, "POST", this::finishGoogle);
            case "/iap/onestore/payload": return authed(r, "POST", (q, s, m, a) -> payload(q, s, a, STORE_ONESTORE));
            case "/iap/onestore/verify": return authed(r, "POST", this::verifyOnestore);
            default: break;
        }
        String[] seg = path.split("/");
        if (path.startsWith("/members/profile/imgs/") && seg.length == 5) return on(r, "GET", q -> profileImage(seg[4]));
        if (path.startsWith("/accounts/profile/img/") && seg.length == 6) return on(r, "GET", q -> uploadedImage(seg[4] + "/" + seg[5]));
        if (seg.length == 5 && "contact".equals(seg[1]) && "friends".equals(seg[2]) && "setBlock".equals(seg[4])) {
            return authed(r, "GET", (q, s, m, a) -> setBlock(q, m, seg[3]));
        }
        if (seg.length >= 4 && "apps".equals(seg[1])) {
            String rest = path.substring(("/apps/" + seg[2]).length());
            App app = apps.get(seg[2]);
            switch (rest) {
                case "/publisher": return authed(r, "GET", (q, s, m, a) -> publisher(q, app));
                case "/eula/publisher": return on(r, "GET", q -> app == null ? unknownApp(q, seg[2]) : ok(nullToEmpty(app.publisherPolicy)));
                case "/eula/terms": return on(r, "GET", q -> app == null ? unknownApp(q, seg[2]) : ok(nullToEmpty(app.termsUrl)));
                case "/banners/maintenance": return on(r, "GET", q -> maintenance(q, app, seg[2]));
                case "/banners/promotion": return on(r, "GET", q -> promotion(q, app, seg[2]));
                case "/cs/url": return on(r, "GET", q -> customerCenter(q, app, seg[2]));
                default: break;
            }
        }
        return notFound(r);
    }

    private Reply on(Req r, String method, Handler h) throws Exception {
        if (!method.equals(r.method)) return wrongMethod(r, method);
        return h.handle(r);
    }

    /** Checks the access token: the session it names and that session's member and app. */
    private Reply authed(Req r, String method, AuthHandler h) throws Exception {
        if (!method.equals(r.method)) return wrongMethod(r, method);
        Session s = r.token == null ? null : sessions.get(r.token);
        Member m = s == null ? null : members.get(s.memberId);
        App a = s == null ? null : apps.get(s.appId);
        if (m == null || a == null) {
            return fail(r, ERR_TOKEN, r.token == null ? "access token is missing" : "access token is invalid or ended");
        }
        return h.handle(r, s, m, a);
    }

    // ---- login and accounts ----

    private Reply login(Req r) throws Exception {
        App app = appByKey(r.get("app_key"));
        if (app == null) return fail(r, ERR_APP, "unknown app key");
        if (app.maintenance) return fail(r, ERR_DOWN, nullToEmpty(app.maintenanceMessage));
        String udid = r.get("udid");
        if (udid == null || udid.isEmpty()) return fail(r, ERR_VALIDATION, "udid is required");
        Long id = devices.get(udid);
        Member m = id == null ? null : members.get(id);
        boolean newbie = m == null;
        if (newbie) {
            m = newMember();
            m.udid = udid;
            devices.put(udid, m.id);
        }
        Session s = issue(m, app);
        return ok(loginJson(r, s, m, app, newbie, false));
    }

    private Reply loginByToken(Req r) throws Exception {
        App app = appByKey(r.get("app_key"));
        if (app == null) return fail(r, ERR_APP, "unknown app key");
        if (app.maintenance) return fail(r, ERR_DOWN, nullToEmpty(app.maintenanceMessage));
        Session s = r.token == null ? null : sessions.get(r.token);
        Member m = s == null ? null : members.get(s.memberId);
        if (m == null || !s.appId.equals(app.id)) return fail(r, ERR_TOKEN, "access token is invalid or ended");
        touchLogin(m, app);
        return ok(loginJson(r, s, m, app, false, false));
    }

    /** Moves the guest of the token into the email account, or makes the guest that account. */
    private Reply merge(Req r) throws Exception {
        App app = appByKey(r.get("app_key"));
        if (app == null) return fail(r, ERR_APP, "unknown app key");
        Session s = r.token == null ? null : sessions.get(r.token);
        Member guest = s == null ? null : members.get(s.memberId);
        if (guest == null || !s.appId.equals(app.id)) return fail(r, ERR_TOKEN, "access token is invalid or ended");
        if (!guest.anonymous) return fail(r, ERR_VALIDATION, "only a guest member can be merged");
        String email = r.get("email");
        String password = r.p.get("password");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail(r, ERR_ILLEGAL_EMAIL, "email is not valid");
        if (password == null || password.isEmpty()) return fail(r, ERR_ILLEGAL_PASSWORD, "password is required");
        if (password.length() < PASSWORD_MIN) return fail(r, ERR_PASSWORD_MIN, "password is too short");
        Member account = null;
        for (Member m : members.values()) {
            if (email.equalsIgnoreCase(m.email)) account = m;
        }
        if (account != null && !password.equals(account.password)) return fail(r, ERR_MEMBER, "email or password does not match");
        endSessions(guest.id);
        if (account == null) {
            guest.anonymous = false;
            guest.email = email;
            guest.password = password;
            guest.updDt = now();
            account = guest;
        } else {
            account.gameFriends.addAll(guest.gameFriends);
            account.gameFriends.remove(account.id);
            if (account.phoneNumber == null) account.phoneNumber = guest.phoneNumber;
            account.apps.addAll(guest.apps);
            if (guest.udid != null) {
                account.udid = guest.udid;
                devices.put(guest.udid, account.id);
            }
            members.remove(guest.id);
        }
        Session fresh = issue(account, app);
        return ok(loginJson(r, fresh, account, app, false, true));
    }

    private Reply logout(Req r, Session s, Member m, App a) throws Exception {
        sessions.remove(s.token);
        return ok(true);
    }

    private Reply unregisterAnonymous(Req r, Session s, Member m, App a) throws Exception {
        if (!m.anonymous) return fail(r, ERR_VALIDATION, "only a guest member can be unregistered here");
        removeMember(m);
        return ok(true);
    }

    private Reply certifyValid(Req r, Session s, Member m, App a) throws Exception {
        if (!r.has("event_code")) return fail(r, ERR_VALIDATION, "event_code is required");
        return ok(m.certifiedEvents.contains(r.get("event_code")));
    }

    /**
     * The person-certification web page: the member named by the access_token parameter completes it
     * for event_code, and the page redirects to the SDK's result address with result=ok (or fail).
     */
    private Reply certifyPage(Req r) throws Exception {
        Session s = r.get("access_token") == null ? null : sessions.get(r.get("access_token"));
        Member m = s == null ? null : members.get(s.memberId);
        // Certification succeeds as soon as this page is requested with a live token and an event
        // code, with no identity check and no form to fill; the platform's person-certification
        // page has the person prove who they are before it redirects with a result.
        boolean done = m != null && r.has("event_code");
        if (done) m.certifiedEvents.add(r.get("event_code"));
        Reply reply = new Reply(302, "text/html;charset=utf-8", new byte[0]);
        reply.location = "ppsdk://cert?result=" + (done ? "ok" : "fail");
        return reply;
    }

    private Reply externalLogin(Req r) throws Exception {
        App app = appByKey(r.get("app_key"));
        if (app == null || (r.has("app_id") && !app.id.equals(r.get("app_id")))) return fail(r, ERR_APP, "unknown app key");
        if (app.maintenance) return fail(r, ERR_DOWN, nullToEmpty(app.maintenanceMessage));
        String provider = r.get("provider"), uid = r.get("external_uid"), token = r.get("external_access_token");
        if (provider == null || provider.isEmpty() || uid == null || uid.isEmpty()) {
            return fail(r, ERR_VALIDATION, "provider and external_uid are required");
        }
        if (token == null || token.isEmpty()) return fail(r, ERR_MEMBER, "external access token is required");
        Member m = null;
        for (Member x : members.values()) {
            if (provider.equalsIgnoreCase(x.provider) && uid.equals(x.externalUid)) m = x;
        }
        boolean newbie = m == null;
        if (newbie) {
            m = newMember();
            m.anonymous = false;
            m.provider = provider.toLowerCase(Locale.ROOT);
            m.externalUid = uid;
        }
        m.externalAccessToken = token;
        m.externalRevoked = false;
        if (r.has("gender")) m.gender = r.get("gender").toUpperCase(Locale.ROOT);
        if (r.has("birth")) m.birth = r.get("birth");
        Session s = issue(m, app);
        return ok(loginJson(r, s, m, app, newbie, false));
    }

    private Reply external(Req r, Session s, Member m, String action) throws Exception {
        String provider = r.get("provider");
        if (m.provider == null || provider == null || !m.provider.equalsIgnoreCase(provider)) {
            return fail(r, ERR_VALIDATION, "the member is not linked to provider " + provider);
        }
        switch (action) {
            case "logout":
                sessions.remove(s.token);
                break;
            case "unregister":
                removeMember(m);
                break;
            default:
                if (m.externalRevoked) return ok(false);
                m.externalRevoked = true;
                m.externalAccessToken = null;
        }
        return ok(true);
    }

    private Reply snsProvider(Req r, Session s, Member m, App a) throws Exception {
        JSONObject o = new JSONObject().put("account_srl", String.valueOf(m.id));
        if (m.provider != null) {
            o.put("provider", m.provider).put("sso_yn", "Y").put("provider_client_id", a.id)
                    .put("provider_access_token", m.externalRevoked ? null : m.externalAccessToken)
                    .put("is_able_to_disconnect", !m.externalRevoked);
        } else {
            o.put("provider", m.anonymous ? "guest" : "email").put("sso_yn", "N").put("is_able_to_disconnect", false);
        }
        return ok(o);
    }

    // ---- profile ----

    private Reply updateNickname(Req r, Session s, Member m, App a) throws Exception {
        String nickname = r.get("nickname");
        if (nickname == null || nickname.isEmpty()) return fail(r, ERR_NICKNAME, "nickname is required");
        int length = nickname.codePointCount(0, nickname.length());
        if (length < NICKNAME_MIN) return fail(r, ERR_NICKNAME_MIN, "nickname is too short");
        if (length > NICKNAME_MAX) return fail(r, ERR_NICKNAME_MAX, "nickname is too long");
        for (Member x : members.values()) {
            if (x != m && nickname.equalsIgnoreCase(x.nickname)) return fail(r, ERR_DUP_NICKNAME, "nickname is in use");
        }
        m.nickname = nickname;
        m.defaultNickname = false;
        m.updDt = now();
        return ok(true);
    }

    private Reply updateGender(Req r, Session s, Member m, App a) throws Exception {
        String gender = r.get("gender");
        if (gender == null || !(gender.equalsIgnoreCase("M") || gender.equalsIgnoreCase("F"))) {
            return fail(r, ERR_VALIDATION, "gender must be M or F");
        }
        m.gender = gender.toUpperCase(Locale.ROOT);
        m.updDt = now();
        return ok(true);
    }

    private Reply areaList(Req r, Session s, Member m, App a) throws Exception {
        long depth = parseLong(r.get("depth"), -1), code = parseLong(r.get("code"), 0);
        JSONArray list = new JSONArray();
        if (depth == 1) {
            for (Map.Entry<Long, String> d : DISTRICTS.entrySet()) list.put(new JSONObject().put("srl", d.getKey()).put("name", d.getValue()));
        } else if (depth == 2) {
            Map<Long, String> counties = COUNTIES.get(code);
            if (counties == null) return fail(r, ERR_VALIDATION, "unknown district " + code);
            for (Map.Entry<Long, String> c : counties.entrySet()) list.put(new JSONObject().put("srl", c.getKey()).put("name", c.getValue()));
        } else {
            return fail(r, ERR_VALIDATION, "depth must be 1 or 2");
        }
        return ok(list);
    }

    private Reply updateArea(Req r, Session s, Member m, App a) throws Exception {
        long district = parseLong(r.get("district_srl"), -1), county = parseLong(r.get("county_srl"), -1);
        Map<Long, String> counties = COUNTIES.get(district);
        if (counties == null) return fail(r, ERR_VALIDATION, "unknown district " + district);
        if (county == 0 ? !counties.isEmpty() : !counties.containsKey(county)) {
            return fail(r, ERR_VALIDATION, "county " + county + " is not in district " + district);
        }
        m.districtSrl = district;
        m.countySrl = county;
        m.updDt = now();
        return ok(true);
    }

    private Reply updateImageUrl(Req r, Session s, Member m, App a) throws Exception {
        String url = r.get("url");
        boolean known = profileImages().contains(url) || (url != null && url.equals(m.profileImgUrl));
        if (url == null || !known) return fail(r, ERR_VALIDATION, "url is not one of the profile images");
        m.profileImgUrl = url;
        m.updDt = now();
        return ok(true);
    }

    private Reply uploadImage(Req r, Session s, Member m, App a) throws Exception {
        Part file = r.files.get("file");
        String format = r.get("format");
        if (file == null || file.data.length == 0) return fail(r, ERR_VALIDATION, "file is required");
        if (format == null || !format.toUpperCase(Locale.ROOT).matches("JPG|JPEG|PNG|GIF")) {
            return fail(r, ERR_VALIDATION, "format must be JPG, JPEG, PNG or GIF");
        }
        String name = m.id + "/" + (++m.uploads) + "." + format.toLowerCase(Locale.ROOT);
        uploads.put(name, file.data);
        m.profileImgUrl = LocalServer.get().url() + "/accounts/profile/img/" + name;
        m.updDt = now();
        return ok(new JSONObject().put("profile_img_url", m.profileImgUrl));
    }

    private Reply profileImage(String file) {
        for (int i = 1; i <= PROFILE_IMAGES; i++) {
            if (file.equals(i + ".png")) return new Reply(200, "image/png", png(64, 64, imageColor(i)));
        }
        return new Reply(404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
    }

    private Reply uploadedImage(String name) {
        byte[] data = uploads.get(name);
        if (data == null) return new Reply(404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
        String ext = name.substring(name.lastIndexOf('.') + 1);
        return new Reply(200, "image/" + (ext.equals("jpg") ? "jpeg" : ext), data);
    }

    private Reply publisher(Req r, App app) throws Exception {
        if (app == null) return fail(r, ERR_APP, "unknown app");
        return ok(new JSONObject().put("company_name", app.companyName).put("representative_name", app.representativeName)
                .put("company_address", app.companyAddress).put("company_no", app.companyNo)
                .put("company_info_link_url", app.companyInfoLinkUrl).put("copy_right", app.copyRight));
    }

    // ---- friends and contacts ----

    private Reply deleteFriends(Req r, Session s, Member m, App a) throws Exception {
        boolean game = "true".equalsIgnoreCase(r.get("game")), contact = "true".equalsIgnoreCase(r.get("contact"));
        if (!game && !contact) return fail(r, ERR_VALIDATION, "game or contact must be true");
        if (game) m.gameFriends.clear();
        if (contact) {
            m.contactFriends.clear();
            m.contactFriendsOff = true;
        }
        return ok(true);
    }

    private Reply restoreContactFriends(Req r, Session s, Member m, App a) throws Exception {
        m.contactFriendsOff = false;
        mapContacts(m, a);
        return ok(true);
    }

    private Reply importContacts(Req r, Session s, Member m, App a) throws Exception {
        if (!r.has("contacts")) return fail(r, ERR_VALIDATION, "contacts is required");
        JSONObject contacts = new JSONObject(r.get("contacts"));
        JSONObject my = contacts.optJSONObject("my");
        if (my != null && m.phoneNumber == null) {
            String own = normalizeNumber(my.optString("number", ""));
            if (!own.isEmpty()) m.phoneNumber = own;
        }
        m.importedNumbers.clear();
        JSONArray friends = contacts.optJSONArray("friend");
        for (int i = 0; friends != null && i < friends.length(); i++) {
            JSONObject f = friends.optJSONObject(i);
            String n = f == null ? "" : normalizeNumber(f.optString("number", ""));
            if (!n.isEmpty()) m.importedNumbers.add(n);
        }
        m.contactsImported = true;
        m.refreshDt = now();
        mapContacts(m, a);
        return ok((long) m.contactFriends.size());
    }

    /** Contact friends: other members whose number is in the member's address book, unless turned off. */
    private void mapContacts(Member m, App a) {
        m.contactFriends.clear();
        if (m.contactFriendsOff) return;
        for (Member x : members.values()) {
            if (x != m && x.phoneNumber != null && m.importedNumbers.contains(x.phoneNumber)) {
                m.contactFriends.add(x.id);
                if (x.apps.contains(a.id)) m.gameFriends.add(x.id);
            }
        }
    }

    private JSONObject friendsCheck(Member m) throws Exception {
        return new JSONObject().put("exist_contact_friends", !existing(m.contactFriends).isEmpty())
                .put("exist_pp_friends", !existing(m.gameFriends).isEmpty());
    }

    private Reply setBlock(Req r, Member m, String friendId) throws Exception {
        long id = parseLong(friendId, -1);
        if (!existing(m.contactFriends).contains(id) && !existing(m.gameFriends).contains(id)) {
            return fail(r, ERR_VALIDATION, "member " + friendId + " is not a friend");
        }
        String block = r.get("block");
        if (!"true".equalsIgnoreCase(block) && !"false".equalsIgnoreCase(block)) return fail(r, ERR_VALIDATION, "block must be true or false");
        if ("true".equalsIgnoreCase(block)) m.blocked.add(id);
        else m.blocked.remove(id);
        return ok(true);
    }

    private Reply invitationMessage(Req r, Session s, Member m, App a) throws Exception {
        String link = LocalServer.get().url() + "/apps/" + enc(a.id) + "/invite?from=" + m.id;
        return ok(new JSONObject().put("message", m.nickname + " invites you to " + a.id + ": " + link)
                .put("use_client_sms", m.phoneNumber != null ? "Y" : "N"));
    }

    private Reply phoneAuth(Req r, Session s, Member m, App a) throws Exception {
        String number = normalizeNumber(nullToEmpty(r.get("phone_number")));
        if (number.length() < 3) return fail(r, ERR_VALIDATION, "phone_number is not valid");
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        m.pendingPhone = number;
        m.pendingCode = code;
        // The six-digit code is only stored, here and on the member, where phoneAuthCode and the
        // confirm call read it; no SMS is sent to the number, whereas the platform's phone auth
        // delivers the code by text message.
        smsCodes.put(number, code);
        return ok(true);
    }

    private Reply phoneAuthConfirm(Req r, Session s, Member m, App a) throws Exception {
        if (m.pendingCode == null) return fail(r, ERR_VALIDATION, "no auth code was sent");
        if (!m.pendingCode.equals(r.get("auth_code"))) return ok(0);
        m.phoneNumber = m.pendingPhone;
        m.pendingPhone = m.pendingCode = null;
        m.updDt = now();
        return ok(1);
    }

    // ---- composite ----

    /** Runs each GET sub-request with the caller's token; each answer goes under its req_id. */
    private Reply composite(Req r, Session s, Member m, App a) throws Exception {
        if (!"GET".equalsIgnoreCase(r.get("req_method"))) return fail(r, ERR_VALIDATION, "req_method must be GET");
        JSONArray list;
        try {
            list = new JSONArray(nullToEmpty(r.get("req")));
        } catch (Exception e) {
            return fail(r, ERR_VALIDATION, "req is not a JSON list");
        }
        JSONObject out = envelope(OK, "success");
        for (int i = 0; i < list.length(); i++) {
            JSONObject sub = list.getJSONObject(i);
            String id = sub.optString("req_id", "");
            String target = sub.optString("req_path", "");
            int q = target.indexOf('?');
            Map<String, String> p = new LinkedHashMap<>();
            if (q >= 0) parseForm(target.substring(q + 1), p);
            JSONObject params = sub.optJSONObject("params");
            if (params != null) {
                for (Iterator<String> k = params.keys(); k.hasNext(); ) {
                    String key = k.next();
                    if (!params.isNull(key)) p.put(key, String.valueOf(params.get(key)));
                }
            }
            String subPath = URLDecoder.decode(q >= 0 ? target.substring(0, q) : target, StandardCharsets.UTF_8);
            JSONObject answer = route(new Req("GET", subPath, p, new HashMap<>(), r.token)).json();
            out.put(id, answer != null ? answer : envelope(ERR_PATH, "not a JSON answer: " + subPath));
        }
        return new Reply(200, "application/json;charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- push and tracking ----

    private Reply pushAllow(Req r, Session s, Member m, App a) throws Exception {
        String yn = r.get("c2dm_notification_yn");
        if (!"Y".equalsIgnoreCase(yn) && !"N".equalsIgnoreCase(yn)) return fail(r, ERR_VALIDATION, "c2dm_notification_yn must be Y or N");
        m.pushAllow.put(a.id, "Y".equalsIgnoreCase(yn));
        return ok(pushAllowed(m, a));
    }

    private Reply pushTopics(Req r, Session s, Member m, App a) throws Exception {
        JSONArray list = new JSONArray();
        if (pushAllowed(m, a)) {
            for (Map.Entry<String, String> t : a.topics.entrySet()) list.put(new JSONObject().put("topic", t.getKey()).put("name", t.getValue()));
        }
        return ok(list);
    }

    private Reply pushToken(Req r, Session s, Member m, App a) throws Exception {
        String token = r.get("push_token");
        boolean register = token != null && !token.isEmpty();
        if (register) m.pushTokens.put(a.id + "\n" + nullToEmpty(r.get("udid")), token);
        return ok(new JSONObject().put("register", register).put("c2dm_notification_yn", pushAllowed(m, a) ? "Y" : "N"));
    }

    private Reply pushReward(Req r, Session s, Member m, App a) throws Exception {
        String pushId = r.get("push_id");
        if (pushId == null || pushId.isEmpty()) return fail(r, ERR_VALIDATION, "push_id is required");
        Object reward;
        try {
            reward = new JSONObject(nullToEmpty(r.get("reward")));
        } catch (Exception e) {
            reward = nullToEmpty(r.get("reward"));
        }
        boolean given = m.rewardedPushes.add(a.id + "\n" + pushId);
        return ok(new JSONObject().put("push_id", pushId).put("member_id", m.id).put("given", given).put("reward", reward));
    }

    private boolean pushAllowed(Member m, App a) {
        Boolean allow = m.pushAllow.get(a.id);
        return allow == null || allow;
    }

    /** Counts the event; a member token is optional, but an app is needed. */
    private Reply tracking(Req r) throws Exception {
        App a = apps.get(nullToEmpty(r.get("app_id")));
        if (a == null) return fail(r, ERR_APP, "unknown app " + r.get("app_id"));
        String category = r.get("category");
        if (category == null || category.isEmpty()) return fail(r, ERR_VALIDATION, "category is required");
        a.trackingCounts.merge(category, 1, Integer::sum);
        return ok(true);
    }

    // ---- purchases ----

    private Reply payload(Req r, Session s, App a, String store) throws Exception {
        String inappId = r.get("inapp_id");
        if (inappId == null || inappId.isEmpty()) return fail(r, ERR_VALIDATION, "inapp_id is required");
        String payId = (STORE_GOOGLE.equals(store) ? "G" : "T") + String.format(Locale.ROOT, "%010d", nextPayId++);
        String payload = a.queuedPayloads.isEmpty() ? randomKey(16) : a.queuedPayloads.poll();
        Payment p = new Payment(payId, a.id, s.memberId, store, inappId,
                a.subscriptions.contains(inappId) ? "SUBSCRIPTION" : "CONSUMABLE", payload, r.get("user_payload"));
        payments.put(payId, p);
        return ok(new JSONObject().put("pay_id", payId).put("inapp_id", inappId).put("payload", payload).put("use_type", p.useType));
    }

    /**
     * Each order's signed data must carry, as purchaseToken, a payload this server issued to the member
     * in this app for Google Play, and name that payload's product.
     */
    private Reply verifyGoogle(Req r, Session s, Member m, App a) throws Exception {
        JSONArray orders;
        try {
            orders = new JSONObject(nullToEmpty(r.get("orders"))).getJSONArray("orders");
        } catch (Exception e) {
            return fail(r, ERR_VALIDATION, "orders is not {\"orders\":[...]}");
        }
        JSONArray results = new JSONArray();
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.optJSONObject(i);
            JSONObject data;
            try {
                data = new JSONObject(order == null ? "" : order.optString("signedData", ""));
            } catch (Exception e) {
                results.put(iapError(null, null, null, ERR_INVALID_RECEIPT, "signedData is not JSON"));
                continue;
            }
            String product = data.optString("productId", null);
            String token = data.optString("purchaseToken", data.optString("token", ""));
            Payment p = null;
            for (Payment x : payments.values()) {
                if (x.store.equals(STORE_GOOGLE) && x.appId.equals(a.id) && x.memberId == m.id && x.payload.equals(token)) p = x;
            }
            if (p == null) {
                results.put(iapError(null, product, null, ERR_INVALID_RECEIPT, "purchase token matches no payload issued").put("google_purchase_token", token));
            } else if (!p.inappId.equals(product)) {
                results.put(iapError(p.payId, product, p.useType, ERR_INVALID_RECEIPT, "product " + product + " is not the product of the payload"));
            } else if ("FINISHED".equals(p.state)) {
                results.put(iapError(p.payId, product, p.useType, ERR_DUP_RECEIPT, "purchase is already finished"));
            } else if (data.optInt("purchaseState", 0) == 4) {
                results.put(iapError(p.payId, product, p.useType, ERR_NEED_VERIFY, "purchase is pending"));
            } else {
                p.state = "VERIFIED";
                p.purchaseToken = token;
                p.orderId = data.optString("orderId", null);
                results.put(new JSONObject().put("pay_id", p.payId).put("inapp_id", p.inappId).put("use_type", p.useType)
                        .put("google_purchase_token", token).put("verified", true));
            }
        }
        return ok(results);
    }

    private Reply finishGoogle(Req r, Session s, Member m, App a) throws Exception {
        Payment p = payments.get(nullToEmpty(r.get("pay_id")));
        if (p == null || !p.store.equals(STORE_GOOGLE) || !p.appId.equals(a.id) || p.memberId != m.id) {
            return fail(r, ERR_NO_TRANSACTION, "no such purchase");
        }
        if ("ISSUED".equals(p.state)) return fail(r, ERR_NEED_VERIFY, "purchase is not verified");
        if ("FINISHED".equals(p.state)) return ok(false);
        p.state = "FINISHED";
        return ok(true);
    }

    /**
     * Each purchase must name a ONE store pay id this server issued to the member in this app, its
     * product, a txid used by no other purchase, and a receipt that carries the pay id's payload (or that
     * payload as its txid).
     */
    private Reply verifyOnestore(Req r, Session s, Member m, App a) throws Exception {
        JSONArray list;
        try {
            list = new JSONArray(nullToEmpty(r.get("purchases")));
        } catch (Exception e) {
            return fail(r, ERR_VALIDATION, "purchases is not a JSON list");
        }
        JSONArray results = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            if (o == null) o = new JSONObject();
            String payId = o.optString("pay_id", ""), product = o.optString("inapp_id", null);
            String txid = o.isNull("txid") ? "" : o.optString("txid", ""), receipt = o.isNull("receipt") ? "" : o.optString("receipt", "");
            Payment p = payments.get(payId);
            if (p == null || !p.store.equals(STORE_ONESTORE) || !p.appId.equals(a.id) || p.memberId != m.id) {
                results.put(iapError(payId, product, null, ERR_NO_TRANSACTION, "no such purchase"));
                continue;
            }
            Payment other = null;
            for (Payment x : payments.values()) if (x != p && txid.equals(x.txid)) other = x;
            if (!p.inappId.equals(product)) {
                results.put(iapError(p.payId, product, p.useType, ERR_INVALID_RECEIPT, "product " + product + " is not the product of the payload"));
            } else if (txid.isEmpty() || receipt.isEmpty()) {
                results.put(iapError(p.payId, product, p.useType, ERR_INVALID_RECEIPT, "txid and receipt are required"));
            } else if (!receipt.contains(p.payload) && !txid.equals(p.payload)) {
                results.put(iapError(p.payId, product, p.useType, ERR_INVALID_RECEIPT, "receipt does not belong to the payload"));
            } else if (other != null) {
                results.put(iapError(p.payId, product, p.useType, ERR_DUP_RECEIPT, "txid belongs to another purchase"));
            } else {
                p.state = "VERIFIED";
                p.txid = txid;
                results.put(new JSONObject().put("pay_id", p.payId).put("inapp_id", p.inappId).put("use_type", p.useType).put("verified", true));
            }
        }
        return ok(results);
    }

    private static JSONObject iapError(String payId, String inappId, String useType, String code, String message) throws Exception {
        return new JSONObject().put("pay_id", payId).put("inapp_id", inappId).put("use_type", useType).put("verified", false)
                .put("error_code", code).put("error_message", message);
    }

    // ---- app pages ----

    private Reply maintenance(Req r, App app, String appId) throws Exception {
        if (app == null) return unknownApp(r, appId);
        JSONObject o = new JSONObject().put("maintenance", app.maintenance);
        if (app.maintenance) o.put("title", app.maintenanceTitle).put("message", app.maintenanceMessage).put("link_url", app.maintenanceLink);
        return ok(o);
    }

    private Reply promotion(Req r, App app, String appId) throws Exception {
        if (app == null) return unknownApp(r, appId);
        String wanted = r.get("promotion");
        JSONArray list = new JSONArray();
        for (String[] b : app.promotions) {
            if (b[0] == null || wanted == null || wanted.isEmpty() || b[0].equals(wanted)) {
                JSONObject o = new JSONObject().put("img_url", b[1]).put("link_url", b[2]);
                if (b[0] != null) o.put("promotion", b[0]);
                list.put(o);
            }
        }
        return ok(list);
    }

    /** The page address with the request's facts added; the member's when a valid token came with it. */
    private Reply customerCenter(Req r, App app, String appId) throws Exception {
        if (app == null) return unknownApp(r, appId);
        Session s = r.token == null ? null : sessions.get(r.token);
        if (r.token != null && (s == null || !members.containsKey(s.memberId))) return fail(r, ERR_TOKEN, "access token is invalid or ended");
        if (app.customerCenterUrl == null || app.customerCenterUrl.isEmpty()) return ok("");
        StringBuilder url = new StringBuilder(app.customerCenterUrl);
        url.append(app.customerCenterUrl.contains("?") ? '&' : '?').append("app_id=").append(enc(app.id));
        if (r.has("locale")) url.append("&locale=").append(enc(r.get("locale")));
        if (r.has("category")) url.append("&category=").append(enc(r.get("category")));
        if (s != null) url.append("&member_id=").append(s.memberId);
        return ok(url.toString());
    }

    // ---- JSON of members and logins ----

    private JSONObject loginJson(Req r, Session s, Member m, App app, boolean newbie, boolean changedRegister) throws Exception {
        JSONObject o = new JSONObject();
        o.put("access_token", s.token);
        o.put("member", memberJson(m, app));
        o.put("newbie", newbie);
        o.put("changed_register", changedRegister);
        o.put("require_adult_auth", false);
        o.put("expire_adult_auth", false);
        o.put("extra_infos", new JSONObject().put("udid", r.get("udid")).put("os_ver", r.get("os_ver"))
                .put("locale", r.get("locale")).put("app_ver", r.get("app_ver")).put("jailbreak_yn", r.get("jailbreak_yn")));
        JSONObject sns = new JSONObject();
        if (m.provider != null) sns.put(m.provider, new JSONObject());
        o.put("sns_infos", sns);
        JSONArray played = new JSONArray();
        for (String id : m.apps) {
            long numeric = parseLong(id, -1);
            if (numeric < 0) continue; // App.appId is a number in the SDK's model
            Long at = m.appLoginDt.get(id);
            played.put(new JSONObject().put("app_id", numeric).put("app_title", id).put("android_yn", "Y")
                    .put("login_dt", at).put("last_login_dt", at));
        }
        o.put("apps", played);
        o.put("current_app_title", app.id);
        o.put("current_app_publisher", app.companyName);
        o.put("current_app_extern_login", m.provider);
        o.put("contact_require_phone_auth", m.phoneNumber == null);
        o.put("contact_require_import", !m.contactsImported);
        o.put("contact_friend_mapping", !m.contactFriendsOff);
        o.put("contact_require_phone_auth_confirm", m.pendingCode != null);
        o.put("contact", contactJson(m));
        o.put("person_cert", new JSONObject().put("reg_yn", m.certifiedEvents.isEmpty() ? "N" : "Y").put("remain_day", 0));
        o.put("extern_unregister", false);
        o.put("require_profile_update", m.defaultNickname);
        return o;
    }

    private JSONObject memberJson(Member m, App app) throws Exception {
        JSONObject o = new JSONObject();
        o.put("member_id", m.id);
        o.put("nickname", m.nickname);
        o.put("profile_img_url", m.profileImgUrl);
        o.put("profile_img_url_raw", m.profileImgUrl);
        o.put("email", m.email);
        o.put("is_email_auth", m.email != null ? "Y" : "N");
        long numericApp = parseLong(m.recentAppId, -1);
        if (numericApp >= 0 && numericApp <= Integer.MAX_VALUE) o.put("recent_app_id", numericApp);
        o.put("recent_app_title", m.recentAppId);
        o.put("recent_login_dt", m.recentLoginDt == 0 ? null : m.recentLoginDt);
        o.put("adult_auth_yn", "N");
        o.put("anonymous_yn", m.anonymous ? "Y" : "N");
        o.put("friend_accept_cd", "ALL");
        o.put("options", new JSONObject().put("push_allow", app != null && pushAllowed(m, app)).put("gender", m.gender)
                .put("birth", m.birth));
        o.put("reg_path", m.provider);
        o.put("crt_dt", m.crtDt);
        o.put("upd_dt", m.updDt);
        o.put("status_cd", "ACTIVE");
        o.put("new_msg_yn", "N");
        o.put("contact_require_phone_auth", m.phoneNumber == null);
        o.put("contact_require_import", !m.contactsImported);
        o.put("contact_friend_mapping", !m.contactFriendsOff);
        o.put("contact_require_phone_auth_confirm", m.pendingCode != null);
        o.put("contact", contactJson(m));
        o.put("sns_user_srl", m.externalUid);
        o.put("sanction", false);
        return o;
    }

    private static JSONObject contactJson(Member m) throws Exception {
        return new JSONObject().put("phone_number", m.phoneNumber).put("refresh_dt", m.refreshDt);
    }

    private JSONObject profileJson(Member m) throws Exception {
        JSONObject o = new JSONObject();
        o.put("member_id", m.id);
        o.put("nickname", m.nickname);
        o.put("default_nickname_yn", m.defaultNickname ? "Y" : "N");
        o.put("profile_img_url", m.profileImgUrl);
        o.put("default_img_yn", m.defaultImgUrl.equals(m.profileImgUrl) ? "Y" : "N");
        o.put("gender", m.gender);
        o.put("district_srl", m.districtSrl);
        o.put("district_name", DISTRICTS.get(m.districtSrl));
        o.put("county_srl", m.countySrl);
        Map<Long, String> counties = COUNTIES.get(m.districtSrl);
        o.put("county_name", counties == null ? null : counties.get(m.countySrl));
        return o;
    }

    // ---- state helpers ----

    private Member newMember() {
        long id = nextMemberId++;
        Member m = new Member(id, now(), profileImages().get((int) (id % PROFILE_IMAGES)));
        members.put(id, m);
        return m;
    }

    private Session issue(Member m, App app) {
        touchLogin(m, app);
        Session s = new Session(randomKey(24), m.id, app.id);
        sessions.put(s.token, s);
        return s;
    }

    private void touchLogin(Member m, App app) {
        long now = now();
        m.recentLoginDt = now;
        m.recentAppId = app.id;
        m.apps.add(app.id);
        m.appLoginDt.put(app.id, now);
    }

    private void endSessions(long memberId) {
        sessions.values().removeIf(x -> x.memberId == memberId);
    }

    private void removeMember(Member m) {
        endSessions(m.id);
        members.remove(m.id);
        if (m.udid != null) devices.remove(m.udid, m.id);
    }

    private Set<Long> existing(Set<Long> ids) {
        Set<Long> out = new LinkedHashSet<>();
        for (Long id : ids) if (members.containsKey(id)) out.add(id);
        return out;
    }

    private App appByKey(String key) {
        if (key == null) return null;
        for (App a : apps.values()) if (key.equals(a.key)) return a;
        return null;
    }

    private static List<String> profileImages() {
        List<String> list = new ArrayList<>();
        for (int i = 1; i <= PROFILE_IMAGES; i++) list.add(LocalServer.get().url() + "/members/profile/imgs/" + i + ".png");
        return list;
    }

    private static int imageColor(int i) {
        int[] colors = {0xE57373, 0x64B5F6, 0x81C784, 0xFFD54F, 0xBA68C8, 0x4DB6AC};
        return colors[(i - 1) % colors.length];
    }

    /** Digits only; a Korean number in international form (82...) becomes 0.... */
    static String normalizeNumber(String number) {
        String digits = number == null ? "" : number.replaceAll("[^0-9]", "");
        if (digits.startsWith("82") && digits.length() > 9) digits = "0" + digits.substring(2);
        return digits;
    }

    // ---- envelope ----

    private static JSONObject envelope(String code, String message) {
        try {
            return new JSONObject().put("result_code", code).put("result_msg", message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Reply ok(Object value) throws Exception {
        JSONObject o = envelope(OK, "success").put("value", value == null ? JSONObject.NULL : value);
        return new Reply(200, "application/json;charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply fail(Req r, String code, String message) {
        return envelopeError(200, code, message, r.method + " " + r.path, r.p);
    }

    private static Reply envelopeError(int status, String code, String message, String detail, Map<String, String> params) {
        JSONObject o = envelope(code, message);
        try {
            JSONObject errorParams = new JSONObject();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (!e.getKey().contains("password")) errorParams.put(e.getKey(), e.getValue());
                }
            }
            o.put("error_host", HOST).put("error_message", message).put("error_message_detail", detail)
                    .put("error_params", errorParams).put("error_timestamp", String.valueOf(now())).put("value", JSONObject.NULL);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return new Reply(status, "application/json;charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notFound(Req r) {
        return envelopeError(404, ERR_PATH, "no such path: " + r.path, r.method + " " + r.path, r.p);
    }

    private static Reply wrongMethod(Req r, String method) {
        return envelopeError(405, ERR_PATH, r.path + " takes " + method, r.method + " " + r.path, r.p);
    }

    private static Reply unknownApp(Req r, String appId) {
        return fail(r, ERR_APP, "unknown app " + appId);
    }

    // ---- parsing and small helpers ----

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.put(k, v);
        }
    }

    private static String boundaryOf(String contentType) {
        for (String piece : contentType.split(";")) {
            String t = piece.trim();
            if (t.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                String b = t.substring("boundary=".length());
                return b.startsWith("\"") && b.endsWith("\"") && b.length() > 1 ? b.substring(1, b.length() - 1) : b;
            }
        }
        return null;
    }

    /** multipart/form-data: text parts go to the params, parts with a filename to the files. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, Part> files) {
        if (boundary == null) return;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headersEnd = indexOf(body, headerEnd, start);
            if (headersEnd < 0 || headersEnd > next) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int dataStart = headersEnd + headerEnd.length;
            int dataEnd = Math.max(dataStart, next - 2); // CRLF before the next delimiter
            byte[] data = new byte[dataEnd - dataStart];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = headerAttribute(headers, "name"), filename = headerAttribute(headers, "filename");
            String type = null;
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) type = line.substring(13).trim();
            }
            if (name != null) {
                if (filename != null) files.put(name, new Part(name, filename, type, data));
                else params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static String headerAttribute(String headers, String attribute) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[;\\s]" + attribute + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int width, int height, int rgb) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                raw.write((rgb >> 16) & 0xff);
                raw.write((rgb >> 8) & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) packed.write(buffer, 0, deflater.deflate(buffer));
        deflater.end();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(0x89);
        png.write('P');
        png.write('N');
        png.write('G');
        png.write(0x0d);
        png.write(0x0a);
        png.write(0x1a);
        png.write(0x0a);
        byte[] header = {(byte) (width >>> 24), (byte) (width >>> 16), (byte) (width >>> 8), (byte) width,
                (byte) (height >>> 24), (byte) (height >>> 16), (byte) (height >>> 8), (byte) height, 8, 2, 0, 0, 0};
        chunk(png, "IHDR", header);
        chunk(png, "IDAT", packed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        int n = data.length;
        out.write(n >>> 24);
        out.write(n >>> 16);
        out.write(n >>> 8);
        out.write(n);
        out.write(t, 0, t.length);
        out.write(data, 0, n);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write((int) (c >>> 24));
        out.write((int) (c >>> 16));
        out.write((int) (c >>> 8));
        out.write((int) c);
    }

    private String randomKey(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format(Locale.ROOT, "%02x", x & 0xff));
        return sb.toString();
    }

    private static long parseLong(String s, long fallback) {
        try {
            return s == null ? fallback : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static long now() {
        return System.currentTimeMillis();
    }
}
