/*
 * Exercises in-app purchase end to end through a script Session that drives the game-facing facade
 * and reads back the messages Unity would get. Each test starts logged in against the local API
 * server, with the login callback already consumed. It then queues what the billing client, the
 * second store's plugin and the platform server should answer, plays a purchase and reads the
 * result from the callback JSON. A successful purchase hands back a pay_id that finishPurchase
 * consumes, so a second finish of the same id fails.
 */
package com.brareno.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.skplanet.dodo.IapPlugin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Session;
import standin.PlatformServer;

/** In-app purchase through both stores, played from the start: unpaid by default, paid only where a test says so. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * Script line that sets the facade's properties: the %s slot adds extra JSON properties after
     * api_server_url, and an empty string leaves only the local server settings. The backslashes
     * are layered, escaped once for Java, once for the script's string argument and once for the
     * JSON inside it.
     */
    private static final String CONFIG = "pp.setProperties [\"{\\\"api_server\\\":\\\"local\\\",\\\"api_server_url\\\":\\\"${server}\\\"%s}\"]";
    private Session session;

    @Before
    public void start() throws Exception {
        // Creates the direct facade, initializes it, configures it and logs in. The test waits for
        // the login answer so that every purchase runs for a logged-in member.
        session = new Session();
        session.play("new pp com.brareno.unity3d.PPFacadeDirect []", "pp.initialize [null]", String.format(CONFIG, ""),
                "pp.login [\"onLogin\"]");
        answer("onLogin");
    }

    private JSONObject answer(String callback) throws Exception {
        // Waits for the callback message named by the argument, for example "callback|onBuy|1|1|"
        // for answer("onBuy"), and parses its body as a JSON object.
        return new JSONObject(session.next("UnitySendMessage BrareNo OnEvent2 callback|" + callback + "|1|1|"));
    }

    /** Finishes the purchase as the game does; the result Unity gets. */
    private String finish(String payId) throws Exception {
        // The pay_id is embedded in a JSON string, which is itself passed as a script string
        // argument, hence the doubled escaping.
        session.play("pp.finishPurchase [\"{\\\"pay_id\\\":\\\"" + payId + "\\\"}\",\"onFinish\"]");
        return answer("onFinish").getString("result");
    }

    private static Purchase googlePurchase(String product, String token) throws Exception {
        // Builds the store's purchase JSON with a fixed signature: token "token-paid-1" gives
        // orderId "GPA.token-paid-1", purchaseState 1 and acknowledged false.
        return new Purchase(new JSONObject().put("orderId", "GPA." + token).put("productId", product)
                .put("purchaseToken", token).put("purchaseState", 1).put("acknowledged", false).toString(), "signature");
    }

    @Test
    public void bothStoresAnswerUnpaidUnlessTheUserPays() throws Exception {
        // Nothing is queued, so the store answers unpaid and the result is "fail".
        session.play("pp.purchase [\"gold_100\",\"onBuy\"]");
        assertEquals("fail", answer("onBuy").getString("result"));
        // The wrapper facade's longer purchase form, with payload and extra arguments, also ends
        // in "fail" when unpaid.
        session.play("new w com.brareno.unity3d.PPFacadeWrapper []", "w.purchase [\"gold_100\",true,\"payload\",\"ci\",\"20240101\",\"onWrapBuy\"]");
        assertEquals("fail", answer("onWrapBuy").getString("result"));
        // Adding the second store's application id to the properties routes the purchase to that
        // store, which also answers unpaid.
        session.play(String.format(CONFIG, ",\\\"android_tstore_application_id\\\":\\\"OA00700000\\\""), "pp.purchase [\"gold_100\",\"onBuy\"]");
        assertEquals("fail", answer("onBuy").getString("result"));
    }

    @Test
    public void aPaidGooglePurchaseIsVerifiedThenFinished() throws Exception {
        // The server is told it issued this token, so verification of the queued purchase can
        // succeed. Compare the forged-token test, where nothing is queued.
        PlatformServer.get().queuePayload("matgo", "token-paid-1");
        BillingClient.queuePurchaseResult(BillingClient.BillingResponseCode.OK, googlePurchase("gold_100", "token-paid-1"));
        // This form also passes a server payload of its own ("server-1").
        session.play("pp.purchase [\"gold_100\",true,\"server-1\",\"onBuy\"]");
        JSONObject bought = answer("onBuy");
        assertEquals(bought.toString(), "success", bought.getString("result"));
        String payId = bought.getJSONObject("value").getString("pay_id");
        assertEquals("success", finish(payId));
        // The pay_id was consumed by the first finish, so finishing it again fails.
        assertEquals("fail", finish(payId));
    }

    @Test
    public void aPurchaseTheServerDidNotIssueFailsVerification() throws Exception {
        BillingClient.queuePurchaseResult(BillingClient.BillingResponseCode.OK, googlePurchase("gold_100", "token-forged"));
        session.play("pp.purchase [\"gold_100\",\"onBuy\"]");
        JSONObject refused = answer("onBuy");
        assertEquals(refused.toString(), "fail", refused.getString("result"));
    }

    @Test
    public void anUnfinishedPurchaseIsFoundByTheRetry() throws Exception {
        PlatformServer.get().queuePayload("matgo", "token-unfinished");
        BillingClient.queuePurchaseResult(BillingClient.BillingResponseCode.OK, googlePurchase("gem_10", "token-unfinished"));
        session.play("pp.purchase [\"gem_10\",\"onBuy\"]");
        String payId = answer("onBuy").getJSONObject("value").getString("pay_id");
        // The purchase is not finished yet, so the retry list must still contain its pay_id.
        session.play("pp.retryUnfinishedPurchase [\"onRetry\"]");
        JSONArray unfinished = answer("onRetry").getJSONArray("value");
        assertTrue(unfinished.toString(), unfinished.toString().contains(payId));
        session.play("pp.login [\"onLogin\"]");
        // A fresh login reports the still-unfinished purchase to Unity as a main onRetryPurchase
        // event.
        assertTrue(session.next("UnitySendMessage BrareNo OnEvent2 main|onRetryPurchase|1|1|").contains(payId));
        assertEquals("success", finish(payId));
    }

    @Test
    public void aPaidOnestorePurchaseIsVerifiedThenFinished() throws Exception {
        // The properties are replaced first, so the purchase below goes to the second store.
        session.play(String.format(CONFIG, ",\\\"android_tstore_application_id\\\":\\\"OA00700000\\\""));
        PlatformServer.get().queuePayload("matgo", "one-payload-1");
        // The queued receipt carries the payload the server was told to issue in the line above,
        // so verification matches it.
        IapPlugin.queuePaymentResult("0000", "paid", "TX-1", "receipt:one-payload-1");
        session.play("pp.purchase [\"gold_100\",\"onBuy\"]");
        JSONObject bought = answer("onBuy");
        assertEquals(bought.toString(), "success", bought.getString("result"));
        String payId = bought.getJSONObject("value").getString("pay_id");
        assertEquals("success", finish(payId));
        assertEquals("fail", finish(payId));
    }
}
