/*
 * Drives the Band jobs of MainActivity by playing call-file lines into a Session, then reads each
 * job's reply from a "UnitySendMessage BandSDK.BandManager" output line, parsed as JSON. Each test
 * gets its own Session, which restarts the process and launches the host before the first call.
 * BandServer.get() is the test's handle on the server side: it adds other users, hands out their
 * tokens, expires tokens and sets token lifetimes. The post helper acts as another user's device
 * by calling the local server directly.
 */
package us.sellero.gamecenter.sdk.android.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import host.Session;
import standin.BandServer;
import standin.LocalServer;

/** The Band SDK jobs that MainActivity offers Unity, played from the start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BandTest {
    /**
     * Arguments of init: the app id, its secret and a comma-separated list of scopes. The same app
     * id "matgo" is passed to accessTokenFor when the test needs a token for another user.
     */
    private static final String INIT = "call init [\"matgo\",\"matgo-secret\",\"READ_MY_PROFILE,READ_BAND_AND_USERS_LIST,"
            + "WRITE_POST,SEND_CHAT,GUILD_BAND,GAME_FAN_BAND\"]";
    private Session session;

    @Before
    public void start() throws Exception {
        session = new Session();
    }

    private void play(String... lines) throws Exception {
        session.play(lines);
    }

    private String next(String start) throws Exception {
        return session.next(start);
    }

    /**
     * The trailing space ends the method name, so only that exact method matches, and the rest of
     * the line must be a JSON object. Session.next marks each line it returns as used, so every
     * answer() takes a new reply. It plays "wait 50" up to 200 times before failing the test.
     */
    private JSONObject answer(String method) throws Exception {
        return new JSONObject(next("UnitySendMessage BandSDK.BandManager " + method + " "));
    }

    /**
     * Uses next rather than answer for didLogin because its payload is empty and would not parse
     * as JSON. The started line is awaited first, so a login that never opened the auth page fails
     * here.
     */
    private void login() throws Exception {
        play(INIT, "call login []");
        next("started com.peldatia.android.bandsdk.activity.BandAuthWebActivity");
        next("UnitySendMessage BandSDK.BandManager didLogin");
    }

    private String accessToken() throws Exception {
        play("call getAccessToken []");
        return answer("didGetAccessToken").getJSONObject("result_data").getString("access_token");
    }

    /**
     * Registers the package with Robolectric's shadow package manager. The moveTo… calls after
     * this point find the app installed; before it they fail.
     */
    private static void installCompanionApp() {
        PackageInfo band = new PackageInfo();
        band.packageName = "com.nhn.android.band";
        band.versionName = "2.9.0";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(band);
    }

    /**
     * The preference file must hold an auth_token entry, yet the dump of all its values must not
     * contain the token text that getAccessToken returns. The profile's user_key must match the
     * user that the server maps to this device's key hash.
     */
    @Test
    public void loginThroughTheWebPageKeepsTheTokenEncrypted() throws Exception {
        login();
        String token = accessToken();
        String prefs = RuntimeEnvironment.getApplication().getSharedPreferences("band_sdk_pref", Context.MODE_PRIVATE).getAll().toString();
        assertTrue(prefs.contains("auth_token"));
        assertFalse(prefs.contains(token));
        play("call myProfile []");
        JSONObject me = answer("didGetMyProfile").getJSONObject("result_data");
        assertEquals(BandServer.get().userFor(keyHashOfThisDevice()), me.getString("user_key"));
    }

    /**
     * Hashes a fixed text with SHA and encodes it with Base64.DEFAULT, which ends the text with a
     * newline. The value is passed on exactly as encoded.
     */
    private static String keyHashOfThisDevice() throws Exception {
        java.security.MessageDigest md = java.security.MessageDigest.getInstance("SHA");
        md.update("host stand-in signing certificate".getBytes());
        return android.util.Base64.encodeToString(md.digest(), android.util.Base64.DEFAULT);
    }

    /**
     * The back press followed by a click on android:button1, the dialog's positive button, cancels
     * the login. Both failures share result code 41020 and are told apart only by their message
     * text.
     */
    @Test
    public void loginCancelledWithBackAndLoginOfAnUnknownAppFail() throws Exception {
        play(INIT, "call login []", "back", "click android:button1");
        JSONObject cancel = answer("didFailToLogin");
        assertEquals(41020, cancel.getInt("result_code"));
        assertTrue(cancel.toString().contains("canceled by user"));

        play("call init [\"unregistered\",\"secret\",\"READ_MY_PROFILE\"]", "call login []");
        JSONObject failed = answer("didFailToLogin");
        assertEquals(41020, failed.getInt("result_code"));
        assertTrue(failed.toString().contains("invalid_client"));
    }

    /**
     * Another user's profile also arrives as didGetMyProfile. An unknown user key gives result
     * code 60100.
     */
    @Test
    public void profilesOfOthersComeFromTheServer() throws Exception {
        login();
        String kim = BandServer.get().addUser("Kim");
        play("call profile [\"" + kim + "\"]");
        assertEquals("Kim", answer("didGetMyProfile").getJSONObject("result_data").getString("name"));
        play("call profile [\"no-such-user\"]");
        assertEquals(60100, answer("didFailToGetMyProfile").getInt("result_code"));
    }

    /**
     * After disconnect, calls that need the token fail. After logout, the token itself can no
     * longer be fetched.
     */
    @Test
    public void disconnectRevokesTheTokenAndLogoutForgetsIt() throws Exception {
        login();
        play("call disconnect []");
        answer("didDisconnect");
        play("call getQuota []");
        answer("didFailToGetQuota");
        play("call logout []");
        answer("didLogout");
        play("call getAccessToken []");
        answer("didFailToGetAccessToken");
    }

    /**
     * Polls the cache info up to 40 times, playing "wait 100" after each request, until
     * cache_info.complete is true. The listings below are expected to come from that filled cache.
     */
    @Test
    public void guildBandIsListedWithItsMembersFromTheCache() throws Exception {
        login();
        play("call createGuildBand [\"Matgo Guild\"]");
        String bandKey = answer("didCreateGuildBand").getJSONObject("result_data").getString("band_key");
        boolean complete = false;
        for (int i = 0; i < 40 && !complete; i++) {
            play("call getCacheInfo []", "wait 100");
            complete = answer("didGetCacheInfo").getJSONObject("result_data").getJSONObject("cache_info").getBoolean("complete");
        }
        assertTrue(complete);
        // The options are a JSON object passed as a string inside the call's JSON array, so their
        // quotes are escaped once for the array and once more for Java. The line played is call
        // listBands ["{\"pageSize\":50,…}"].
        play("call listBands [\"{\\\"pageSize\\\":50,\\\"orderBy\\\":\\\"name\\\",\\\"order\\\":\\\"DESC\\\"}\"]");
        assertTrue(answer("didListBands").toString().contains(bandKey));
        play("call listOneBandMembers [\"" + bandKey + "\",\"{}\"]");
        JSONObject members = answer("didListBandMembers");
        assertTrue(members.toString(), members.toString().contains(BandServer.get().userFor(keyHashOfThisDevice())));
        play("call myProfile []");
        String myName = answer("didGetMyProfile").getJSONObject("result_data").getString("name");
        play("call listBandMembers [\"{\\\"filter\\\":[{\\\"attribute\\\":\\\"user_name\\\",\\\"value\\\":\\\"" + myName + "\\\"}]}\"]");
        assertTrue(answer("didListBandMembers").toString().contains(bandKey));
        // Text that is not JSON and a JSON array in place of an object both end in "convert fail".
        play("call listBands [\"not json\"]");
        assertTrue(answer("didFailToListBands").toString().contains("convert fail"));
        play("call listBandMembers [\"[1,2]\"]");
        assertTrue(answer("didFailToListBandMembers").toString().contains("convert fail"));
    }

    /**
     * Reads post.used before a successful post and expects exactly one more after it, e.g. 4
     * before gives 5 after. An unknown band fails, and so does a last argument that is not valid
     * JSON, with "json error".
     */
    @Test
    public void postsCountAgainstTheQuota() throws Exception {
        login();
        play("call createGuildBand [\"Posters\"]");
        String bandKey = answer("didCreateGuildBand").getJSONObject("result_data").getString("band_key");
        play("call getQuota []");
        int used = answer("didGetQuota").getJSONObject("result_data").getJSONObject("post").getInt("used");
        play("call writePost [\"" + bandKey + "\",\"I won 3 games\",\"Play\",\"Matgo\",\"https://game.example.test\",\"{\\\"level\\\":\\\"7\\\"}\"]");
        answer("didWritePost");
        play("call getQuota []");
        assertEquals(used + 1, answer("didGetQuota").getJSONObject("result_data").getJSONObject("post").getInt("used"));
        play("call writePost [\"no-such-band\",\"x\",\"\",\"\",\"\",\"{}\"]");
        answer("didFailToWritePost");
        play("call writePost [\"" + bandKey + "\",\"x\",\"\",\"\",\"\",\"{broken\"]");
        assertTrue(answer("didFailToWritePost").toString().contains("json error"));
    }

    /**
     * A message to Kim fails with 60103 until Kim has been invited. Kim's own token then asks the
     * server for her inviter, which must be this device's user. After that the same message
     * succeeds.
     */
    @Test
    public void invitationsGoToOthersAndMessagesOnlyToConnectedUsers() throws Exception {
        login();
        String kim = BandServer.get().addUser("Kim");
        // args closes the call's array itself, so each call line is only the call prefix followed
        // by args.
        String args = "\"" + kim + "\",\"\",\"Join me\",\"\",\"{}\"]";
        play("call sendMessage [" + args);
        assertEquals(60103, answer("didFailToSendMessage").getInt("result_code"));
        play("call sendInvitation [" + args);
        answer("didSendInvitation");
        String kimsToken = BandServer.get().accessTokenFor("matgo", kim);
        assertEquals(BandServer.get().userFor(keyHashOfThisDevice()),
                post("/3rd/v1/me/inviter", kimsToken, "").getJSONObject("result_data").getJSONObject("inviter").getString("user_key"));
        play("call sendMessage [" + args);
        answer("didSendMessage");
        play("call getInviter []");
        answer("didGetInviter");
    }

    /** A request of another person's device to the stand-in server. */
    private static JSONObject post(String path, String token, String body) throws Exception {
        // Sends the body as given with a Bearer token. getInputStream throws on an HTTP error
        // status, so a failed request fails the test rather than returning JSON.
        HttpURLConnection c = (HttpURLConnection) new URL(LocalServer.get().url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + token);
        c.getOutputStream().write(body.getBytes());
        return new JSONObject(new String(c.getInputStream().readAllBytes()));
    }

    /**
     * Approving Lee fails until Lee, through his own token, has asked to join. After the approval,
     * member_count is 2: the band's creator plus Lee.
     */
    @Test
    public void leaderApprovesARequestToJoin() throws Exception {
        login();
        play("call createGuildBand [\"Club\"]");
        String bandKey = answer("didCreateGuildBand").getJSONObject("result_data").getString("band_key");
        String lee = BandServer.get().addUser("Lee");
        play("call approveMember [\"" + bandKey + "\",\"" + lee + "\"]");
        answer("didFailToApproveMember");
        post("/3rd/v1/band/request_joining", BandServer.get().accessTokenFor("matgo", lee), "band_key=" + bandKey);
        play("call approveMember [\"" + bandKey + "\",\"" + lee + "\"]");
        assertEquals(2, answer("didApproveMember").getJSONObject("result_data").getInt("member_count"));
        play("call requestJoining [\"" + bandKey + "\"]");
        answer("didRequestJoining");
        play("call requestJoining [\"no-such-band\"]");
        answer("didFailToRequestJoining");
    }

    @Test
    public void fanBandIsJoinedAndOpenedInTheCompanionApp() throws Exception {
        login();
        play("call joinFanBand []");
        String bandId = answer("didJoinFanBand").getJSONObject("result_data").getJSONObject("fan_band").getString("band_id");
        play("call checkIsFanBandMember []");
        assertTrue(answer("didCheckIsFanBandMember").toString().contains("\"is_member\":true"));
        play("call moveToFanBand []");
        assertEquals(40040, answer("didFailToMoveToFanBand").getInt("result_code"));
        installCompanionApp();
        play("call moveToFanBand []");
        assertEquals("bandapp://band/" + bandId, next("started intent").split("#")[0]);
        answer("didMoveToFanBand");
    }

    /**
     * An unknown band key fails with 40050 even with the app installed. moveToInstallBand opens
     * the store page of the companion app's package.
     */
    @Test
    public void guildBandAndTheStoreOpenInOtherApps() throws Exception {
        login();
        play("call createGuildBand [\"Movers\"]");
        String bandKey = answer("didCreateGuildBand").getJSONObject("result_data").getString("band_key");
        installCompanionApp();
        play("call moveToGuildBand [\"no-such-band\"]");
        assertEquals(40050, answer("didFailToMoveToGuildBand").getInt("result_code"));
        play("call moveToGuildBand [\"" + bandKey + "\"]");
        assertTrue(next("started intent").startsWith("bandapp://band/"));
        answer("didMoveToGuildBand");
        play("call moveToInstallBand []");
        assertTrue(next("started intent").startsWith("market://details?id=com.nhn.android.band"));
    }

    /**
     * With every access token of this user expired on the server, getQuota must still succeed. The
     * token read afterwards must differ from the first one, which shows it was renewed along the
     * way.
     */
    @Test
    public void anExpiredTokenIsRenewedAndTheCallRetried() throws Exception {
        login();
        String first = accessToken();
        BandServer.get().expireAccessTokens(BandServer.get().userFor(keyHashOfThisDevice()));
        play("call getQuota []");
        answer("didGetQuota");
        assertNotEquals(first, accessToken());
    }

    /**
     * A short token lifetime together with the waits lets a renewal happen without any failed
     * call. The finally block puts the lifetime back to 3600, so a failure here does not leave the
     * short lifetime for the tests that follow.
     */
    @Test
    public void aTokenCloseToExpiryIsRenewedInTheBackground() throws Exception {
        BandServer.get().setTokenLifetime(300);
        try {
            login();
            play("wait 1000");
            String first = accessToken();
            play("call getQuota []");
            answer("didGetQuota");
            play("wait 1000");
            assertNotEquals(first, accessToken());
        } finally {
            BandServer.get().setTokenLifetime(3600);
        }
    }

    /**
     * Sends the install-referrer broadcast only to this app's package. The "wait 100" gives the
     * receiver a chance to run before the log is read.
     */
    @Test
    public void installReferrerBroadcastReachesTheServer() throws Exception {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        play("wait 100");
        boolean logged = false;
        // Any log line under the BAND-SDK tag that starts with "onReceive" is enough; the |= keeps
        // one match true across the rest of the log.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BAND-SDK")) logged |= item.msg.startsWith("onReceive");
        assertTrue(logged);
    }
}
