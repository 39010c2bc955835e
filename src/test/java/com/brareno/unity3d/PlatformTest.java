package com.brareno.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.base.manager.PPCallbackManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import host.Host;
import host.Session;
import standin.PlatformServer;
import us.sellero.gamecenter.sdk.android.unity.MainActivity;

/** The game platform SDK's Unity facades, played from the start against the stand-in platform server. */
@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    private Session session;

    @Before
    public void start() throws Exception {
        session = new Session();
        session.play("new pp com.brareno.unity3d.PPFacadeDirect []", "pp.initialize [null]",
                "pp.setProperties [\"{\\\"api_server\\\":\\\"local\\\",\\\"api_server_url\\\":\\\"${server}\\\"}\"]");
    }

    /** The body of the next answer to the named callback, as Unity gets it. */
    private JSONObject answer(String callback) throws Exception {
        return new JSONObject(session.next("UnitySendMessage BrareNo OnEvent2 callback|" + callback + "|1|1|"));
    }

    private static boolean success(JSONObject answer) throws Exception {
        return answer.getString("result").equals("success");
    }

    private JSONObject login() throws Exception {
        session.play("pp.login [\"onLogin\"]");
        JSONObject login = answer("onLogin");
        // The message is the whole answer, so a failed login shows the server's error.
        assertTrue(login.toString(), success(login));
        return login.getJSONObject("value");
    }

    @Test
    public void loginByDeviceThenAutoLoginKeepsTheMember() throws Exception {
        long member = login().getLong("member_id");
        session.play("pp.autoLogin [\"onAuto\"]");
        JSONObject auto = answer("onAuto").getJSONObject("value");
        assertEquals(member, auto.getLong("member_id"));
        // Auto-login on the same device keeps the member, who is no longer new.
        assertFalse(auto.getBoolean("newbie"));
    }

    @Test
    public void aGuestThatUnregistersIsANewbieAgainAndLogoutEndsTheToken() throws Exception {
        long first = login().getLong("member_id");
        session.play("pp.unregisterAnonymousUser [\"onUnreg\"]");
        assertTrue(success(answer("onUnreg")));
        JSONObject again = login();
        // After unregistering, the next login makes a different member that counts as new.
        assertNotEquals(first, again.getLong("member_id"));
        assertTrue(again.getBoolean("newbie"));
        // A new member also gets a main-channel onNewbie message besides the callback answer.
        session.next("UnitySendMessage BrareNo OnEvent2 main|onNewbie|");
        session.play("pp.logout [\"onLogout\"]");
        assertTrue(success(answer("onLogout")));
        session.play("pp.autoLogin [\"onAuto\"]");
        // Logout ended the token, so autoLogin must fail.
        assertFalse(success(answer("onAuto")));
    }

    @Test
    public void personCertificationThroughTheWebPageCertifiesTheAccount() throws Exception {
        login();
        session.play("pp.certifyValidAccount [\"ev-7\",\"onValid\"]", "wait 500");
        assertTrue(success(answer("onValid")));
        session.play("pp.openPersonCert [\"onCert\",\"ev-8\"]", "wait 500");
        assertTrue(success(answer("onCert")));
        session.play("pp.logout [\"onLogout\"]", "pp.openPersonCert [\"onCert\",\"ev-9\"]");
        // With no logged-in member, certification fails.
        assertFalse(success(answer("onCert")));
    }

    @Test
    public void aGuestMergesIntoAnEmailAccountThroughTheSignInForm() throws Exception {
        login();
        session.play("pp.openMergeToPmangID [\"onMerge\"]", "type pp_merge_email gamer@example.test",
                "type pp_merge_password ab", "click android:button1");
        assertFalse(success(answer("onMerge")));
        session.play("pp.openMergeToPmangID [\"onMerge\"]", "type pp_merge_email gamer@example.test",
                "type pp_merge_password secret1", "click android:button1");
        JSONObject merged = answer("onMerge");
        assertTrue(merged.toString(), success(merged));
        assertFalse(merged.getJSONObject("value").getBoolean("anonymous"));
    }

    @Test
    public void publisherPolicyIsShownUntilAgreedAndTheMaintenanceNotice() throws Exception {
        // button2 declines, so the value is false; on the next call button1 agrees and it turns
        // true.
        session.play("pp.setPublisherPolicy [false]", "pp.checkPublisherPolicy [\"onPolicy\"]", "wait 300", "click android:button2");
        assertFalse(answer("onPolicy").getBoolean("value"));
        session.play("pp.checkPublisherPolicy [\"onPolicy\"]", "wait 300", "click android:button1");
        assertTrue(answer("onPolicy").getBoolean("value"));
        PlatformServer.get().setMaintenance("matgo", "Update", "Back at noon");
        try {
            session.play("pp.checkMaintenanceBanner [\"onBanner\"]", "wait 300", "click android:button1");
            JSONObject banner = answer("onBanner").getJSONObject("value");
            assertTrue(banner.getBoolean("maintenance"));
            assertEquals("Back at noon", banner.getString("message"));
        } finally {
            // Cleared in finally so a failure here does not leave later tests in maintenance.
            PlatformServer.get().clearMaintenance("matgo");
        }
    }

    @Test
    public void maintenanceBlocksLoginAndShowsInTheBanner() throws Exception {
        PlatformServer.get().setMaintenance("matgo", "Update", "Back at noon");
        try {
            session.play("pp.login [\"onLogin\"]");
            // Login must fail while the game is in maintenance.
            assertFalse(success(answer("onLogin")));
        } finally {
            PlatformServer.get().clearMaintenance("matgo");
        }
        session.play("pp.checkMaintenanceBanner [\"onBanner\"]");
        // Once maintenance is cleared, the banner reports none.
        assertFalse(answer("onBanner").getJSONObject("value").getBoolean("maintenance"));
        session.play("pp.openPromotionBanner [\"onPromo\",\"winter\"]");
        // No promotion exists for "winter", so the list is empty; "summer" has one, shown in a
        // dialog.
        assertEquals(0, answer("onPromo").getJSONArray("value").length());
        session.play("pp.openPromotionBanner [\"onPromo\",\"summer\"]", "wait 500");
        ViewGroup banner = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        // The picture view being taller than the one above it shows the image was loaded and laid
        // out.
        assertTrue("the picture shows", banner.getChildAt(1).getHeight() > banner.getChildAt(0).getHeight());
        session.play("click android:closeButton");
        JSONObject shown = answer("onPromo");
        assertEquals(shown.toString(), "https://event.example.test/summer",
                shown.getJSONArray("value").getJSONObject(0).getString("link_url"));
    }

    @Test
    public void policyCallsBeforeInitializeFailAsTheOtherCallsDo() throws Exception {
        session = new Session(); // a new start: the facade is made but not initialized
        session.play("new pp com.brareno.unity3d.PPFacadeDirect []", "pp.checkPublisherPolicy [\"onPolicy\"]", "pp.isAdvertiseTerm []");
        // The failure reaches both the callback and the session's error output, the latter with
        // the exception class.
        assertEquals("PPSdk is not initialized", answer("onPolicy").getJSONObject("error").getString("error_message"));
        assertTrue(session.next("error").endsWith("PPInitException: PPSdk is not initialized"));
    }

    @Test
    public void policiesAreAgreedAndAdvertisingConsentKept() throws Exception {
        session.play("pp.setAgreeAllPolicy [true]", "pp.checkPublisherPolicy [\"onPolicy\"]");
        assertTrue(answer("onPolicy").getBoolean("value"));
        session.play("pp.setAdvertisePolicy [true,false]", "pp.isAdvertiseTerm []", "pp.isAdvertiseNightTerm []");
        // Returns come in call order: advertising true, night false, as passed to
        // setAdvertisePolicy.
        assertEquals("true", session.next("return"));
        assertEquals("false", session.next("return"));
        PlatformServer.get().setTermsUrl("matgo", null);
        session.play("pp.openTermsAndPolicy [\"onTerms\"]");
        // With no terms URL the call fails; with the host's URL it succeeds and opens that page.
        assertFalse(success(answer("onTerms")));
        PlatformServer.get().setTermsUrl("matgo", Host.TERMS_URL);
        session.play("pp.openTermsAndPolicy [\"onTerms\"]");
        assertTrue(success(answer("onTerms")));
        assertTrue(session.next("started intent").startsWith("https://terms.example.test/matgo"));
    }

    @Test
    public void genericRequestAnswersWithItsPathOrFails() throws Exception {
        long member = login().getLong("member_id");
        session.play("pp.request [\"/members/@self\",\"{}\",\"GET\",true,\"\",\"onSelf\"]");
        JSONObject self = answer("onSelf");
        assertEquals("/members/@self", self.getString("path"));
        // The generic request wraps the server reply, so the member sits under value.value.
        assertEquals(member, self.getJSONObject("value").getJSONObject("value").getLong("member_id"));
        session.play("pp.request [\"/members/nope\",\"{}\",\"GET\",true,\"\",\"onNope\"]");
        assertFalse(success(answer("onNope")));
    }

    @Test
    public void customerCenterOpensTheServersPage() throws Exception {
        PlatformServer.get().setCustomerCenterUrl("matgo", null);
        session.play("pp.openCustomerCenter [\"billing\",\"onCs\"]");
        // Without a customer-center URL the call fails; once set, the page opens with the
        // "billing" section in its address.
        assertFalse(success(answer("onCs")));
        PlatformServer.get().setCustomerCenterUrl("matgo", Host.CUSTOMER_CENTER_URL);
        session.play("pp.openCustomerCenter [\"billing\",\"onCs\"]");
        assertTrue(success(answer("onCs")));
        String page = session.next("started intent");
        assertTrue(page, page.startsWith("https://cs.example.test/") && page.contains("billing"));
    }

    @Test
    public void externalProviderAccountLogsInOutAndRefusesAnotherProvider() throws Exception {
        session.play("pp.loginByExternProvider [\"onExt\",\"kakao\",\"uid-7\",\"token-7\",\"F\",\"19900101\"]");
        JSONObject login = answer("onExt");
        assertTrue(login.toString(), success(login));
        assertFalse("no progress dialog from Unity's thread", ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        session.play("pp.unregisterMemberByExternProvider [\"onUnreg\",\"google\"]");
        // Unregistering for a provider other than the logged-in one must fail.
        assertFalse(success(answer("onUnreg")));
        session.play("pp.revokeMemberByExternProvider [\"onRevoke\",\"kakao\"]");
        assertTrue(success(answer("onRevoke")));
        session.play("pp.logoutByExternProvider [\"onOut\",\"kakao\"]");
        assertTrue(success(answer("onOut")));
    }

    @Test
    public void deviceInfoTrackingAndImages() throws Exception {
        session.play("pp.getInfoFromDevice [\"udid\"]", "pp.getInfoFromDevice [\"udid\"]", "pp.getInfoFromDevice [\"no-such-key\"]");
        String udid = session.next("return");
        assertEquals(udid, session.next("return"));
        // The udid is the same on both calls, and an unknown key returns null, shown as the string
        // "null".
        assertEquals("null", session.next("return"));
        int before = PlatformServer.get().trackingEventCount("matgo", "game");
        session.play("pp.logTrackingEvent [\"game\",\"start\"]", "wait 300");
        assertEquals(before + 1, PlatformServer.get().trackingEventCount("matgo", "game"));
        session.play("static com.brareno.unity3d.PPImageCache getImage [\"${server}/members/profile/imgs/1.png\",true,\"img\"]");
        // The image answer's prefix ends after the first "1|", so the check looks for success
        // anywhere in the rest.
        assertTrue(session.next("UnitySendMessage BrareNo OnEvent2 callback|img|1|").contains("\"result\":\"success\""));
    }

    @Test
    public void wrapperFacadeRunsTheCommandInItsBridgeActivity() throws Exception {
        session.play("new w com.brareno.unity3d.PPFacadeWrapper []", "w.login [\"onWrapped\"]");
        // The wrapper runs the command inside PPUnityActivity, which starts before the answer and
        // finishes after it.
        assertEquals("PPUnityActivity", session.next("started com.brareno.unity3d."));
        assertTrue(success(answer("onWrapped")));
        assertEquals("PPUnityActivity", session.next("finished com.brareno.unity3d."));
    }

    @Test
    public void activityResultsReachTheRegisteredCallbackThroughTheLauncherAndTheBridge() throws Exception {
        final Object[] got = new Object[2];
        PPCallback<Object> callback = new PPCallback<Object>() {
            @Override
            public void onSuccess(Object value) {
                got[0] = value;
            }

            @Override
            public void onFail(PPException e) {
                got[1] = e;
            }
        };
        // At session start the host's top activity is the Unity launcher.
        MainActivity launcher = (MainActivity) session.host.top();
        // registerCallback returns the request code by which this result is routed back to the
        // callback.
        launcher.onActivityResult(PPCallbackManager.registerCallback(callback), Activity.RESULT_OK, new Intent().putExtra("value", "picked"));
        PPUnityActivity bridge = Robolectric.buildActivity(PPUnityActivity.class).create().get();
        // A cancelled result with no data must reach onFail as a PPCancelException.
        bridge.onActivityResult(PPCallbackManager.registerCallback(callback), Activity.RESULT_CANCELED, null);
        // Idling the main looper runs any delivery posted there before the checks read the
        // results.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("picked", got[0]);
        assertTrue(got[1] instanceof PPCancelException);
    }
}
