/*
 * Drives the mediation debugger's network detail screen through a scripted host session. The
 * session builds the SDK object and a network described in JSON, starts the detail activity by
 * explicit intent, and hands the network to it with a "top" step. The test then checks the list
 * rows and clicks row 1 under two network states, READY and DISABLED, which lead to different
 * screens. A click on the last row opens an instructions dialog, and the whole session log is
 * finally checked for any error.
 */
package com.applovin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.applovin.b.e.w;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import host.Session;

/** The mediation debugger's network detail screen, started by the host as the SDK would and handed a network. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DebuggerTest {
    /**
     * Builds the session step that creates a network from JSON, with two permissions and two
     * existence checks; the state is spliced in unescaped, so it must hold no quote.
     */
    private static String network(String state) {
        return "new net com.applovin.ui.list.d [{\"name\":\"AdNet\",\"state\":\"" + state + "\","
                + "\"permissions\":{\"android.permission.INTERNET\":\"Loads ads\",\"android.permission.CAMERA\":\"Not needed\"},"
                + "\"existence_checks\":[{\"name\":\"AdNet SDK\",\"description\":\"Add the SDK\",\"existence_class\":\"com.applovin.ui.list.d\"},"
                + "{\"name\":\"AdNet Adapter\",\"description\":\"Add the adapter\",\"existence_classes\":[\"com.example.NoAdapter\"]}]}, \"sdk\"]";
    }

    @Test
    public void detailScreenShowsTheRowsAndTestAdsRowFollowsTheNetworkState() throws Exception {
        Session s = new Session();
        // The grant comes before the screen is built, so the INTERNET row later reads Granted
        // while CAMERA is left ungranted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.INTERNET");
        s.play("new sdk com.applovin.b.e.w [null, null, {}]", network("READY"),
                "new i android.content.Intent []",
                "i.setClassName [\"com.tortara.games.newmatgoB\", \"com.applovin.b.d.e.c.b.a_2\"]",
                "call startActivity [\"i\"]", "top a [\"net\"]", "shot target/applovin-detail.png");
        s.next("started com.applovin.b.d.e.c.b.a_2");
        ListView list = s.host.top().findViewById(com.applovin.sdk.R.id.listView);
        assertEquals("AdNet", s.host.top().getTitle());
        // The network above yields eight rows, and row 3 holds the INTERNET permission with its
        // short name and grant status.
        assertEquals(8, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(3, null, list);
        assertEquals("INTERNET", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Granted", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

        // READY: the test-ads screen starts and is handed the network; once it is gone, no later one is
        s.play("click listView:1");
        s.next("started com.applovin.b.d.e.c.c.b");
        assertEquals("Test Ads: AdNet", s.host.top().getTitle());
        s.play("back");
        s.next("finished com.applovin.b.d.e.c.c.b");
        // A freshly built test-ads activity must not show the earlier network's title, so the
        // handed network does not outlive the screen that used it.
        assertFalse("Test Ads: AdNet".equals(Robolectric.buildActivity(com.applovin.b.d.e.c.c.b.class).setup().get().getTitle()));

        // DISABLED: test mode is stored for the next start, and a restart is asked for
        s.play(network("DISABLED"), "top a [\"net\"]", "click listView:1");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Restart Required", shadowOf(dialog).getTitle().toString());
        // A new instance is built here, so the check reads the stored setting rather than anything
        // held in the session's own instance.
        assertTrue(new w(RuntimeEnvironment.getApplication(), null, new JSONObject()).C().a());

        // any other row shows its instructions
        s.play("click listView:7");
        assertEquals("Instructions", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("Add the adapter", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The message is the full session log, so a failure prints everything that happened.
        assertFalse(s.bytes.toString(), s.bytes.toString().contains("error"));
    }
}
