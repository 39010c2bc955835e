/*
 * Drives the offerwall end to end through a Session, which plays text commands against the SDK and
 * the app and returns the lines they report, such as listener callbacks and started or finished
 * activities. started must run first in each test: it builds the Session, initializes the SDK,
 * sets the user id and binds the offerwall instance to the name ow for later commands. opened then
 * shows a unit and waits for the list screen. The tests click through tabs, details and dialogs,
 * checking titles, colours, callbacks, opened URLs and the inquiries AdPlatformServer records, and
 * save screenshots under target/shots.
 */
package com.fendabex.adiscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import host.Host;
import host.Session;
import standin.AdPlatformServer;

/** The offerwall, opened as the game opens it and then used on screen, against the ad-platform stand-in's offers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfferwallTest {
    /**
     * Prefix for a command that calls a static method on Adiscope; the trailing space separates it
     * from the method name and its JSON argument array.
     */
    private static final String ADISCOPE = "static com.fendabex.adiscope.core.Adiscope ";
    /**
     * Package of the offerwall screens, as their class names appear in the started and finished
     * lines the Session reports.
     */
    private static final String SCREEN = "com.fendabex.adiscope.core.offerwall.adv.act.";
    /**
     * Replaced by started in each test, so every other helper must run after it.
     */
    private Session session;

    /** The SDK initialized for a user of this test's own, with the offerwall's listener set. */
    private void started(String user) throws Exception {
        session = new Session();
        session.play(ADISCOPE + "initialize [null,\"init\"]");
        // next waits for the line that begins with the given text and yields the rest, here the
        // callback's argument array; initialization has to succeed before the user id and
        // offerwall commands are played.
        assertEquals("[\"true\"]", session.next("callback AdiscopeInitializeListener.onInitialized"));
        // ow = binds the returned instance to a name, so ow.setOfferwallAdListener and every later
        // ow.show reach the same offerwall object.
        session.play(ADISCOPE + "setUserId [\"" + user + "\"]", "ow = " + ADISCOPE + "getOfferwallAdInstance [null]",
                "ow.setOfferwallAdListener [\"listener\"]");
    }

    private void opened() throws Exception {
        // Shows unit OW_MATGO with an empty list of excluded ad types; the opened callback then
        // names the unit.
        session.play("ow.show [null,\"OW_MATGO\",[]]");
        assertEquals("[\"OW_MATGO\"]", session.next("callback OfferwallAdListener.onOfferwallAdOpened"));
        // The list activity is read after the opened callback, then 800 ms pass so the list has
        // its rows before a test reads them.
        session.next("started " + SCREEN + "AdvancedOfferwallActivity");
        session.play("wait 800");
    }

    private String failure() throws Exception {
        // Returns the failure callback's argument array, the unit followed by the error text,
        // which callers match with startsWith or endsWith.
        return session.next("callback OfferwallAdListener.onOfferwallAdFailedToShow");
    }

    /** The titles in the list on screen. */
    private List<String> titles() {
        ListView list = (ListView) session.host.view("list_content");
        List<String> titles = new ArrayList<>();
        // Each row is built afresh by getView with a null convertView, so rows scrolled off screen
        // are counted too; rows without a tv_title view are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView title = list.getAdapter().getView(i, null, list).findViewById(id("tv_title"));
            if (title != null) titles.add(title.getText().toString());
        }
        return titles;
    }

    private String text(String view) {
        return ((TextView) session.host.view(view)).getText().toString();
    }

    private static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    private static String string(String name) {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Reading the app's own string resource keeps the assertions in step with its resources
        // instead of hard-coding the text.
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }

    private void shot(String name) throws Exception {
        File png = new File("target/shots/offerwall-" + name + ".png");
        png.getParentFile().mkdirs();
        session.play("shot " + png.getPath());
    }

    @Test
    public void theOfferwallOpensEachTabListsTheOffersAndItCloses() throws Exception {
        started("ow-tabs");
        opened();
        shot("recommend");
        // The first tab holds more rows than the fixed lists of the later tabs, so only membership
        // is checked; the list is passed as the message so a failure shows it.
        assertTrue(titles().toString(), titles().contains("Bank Account"));
        // The number after the colon picks which entry of the sub menu is clicked; each tab shows
        // the offers AdPlatformServer serves for it, in the order asserted.
        session.play("click layout_offerwall_sub_menu:1", "wait 500");
        assertEquals("[Fishing Day, Castle Quest]", titles().toString());
        shot("cpi");
        session.play("click layout_offerwall_sub_menu:2", "wait 500");
        assertEquals("[Card Club sign-up, Bank Account]", titles().toString());
        session.play("click layout_offerwall_sub_menu:3", "wait 500");
        assertEquals("[Tea Shop order, Book Store]", titles().toString());
        // Opens the history section and its third sub menu entry, captured as the help screen.
        session.play("click layout_history", "wait 500", "click layout_history_sub_menu:2", "wait 300");
        shot("help");
        // iv_close fires the closed callback with the unit, after which the same ow is shown
        // again.
        session.play("click iv_close");
        assertEquals("[\"OW_MATGO\"]", session.next("callback OfferwallAdListener.onOfferwallAdClosed"));
        // no list of excluded ad types is the same as an empty one
        session.play("ow.show [null,\"OW_MATGO\",null]");
        assertEquals("[\"OW_MATGO\"]", session.next("callback OfferwallAdListener.onOfferwallAdOpened"));
    }

    @Test
    public void theUnitsThemeColoursTheScreenAndAnUnknownOneIsBlue() throws Exception {
        started("ow-theme");
        // Adds two units whose only difference is the theme, RED or PINK.
        AdPlatformServer.get().setOfferwallUnit(Host.AD_MEDIA_ID, "OW_RED", true, true, "RED", true);
        AdPlatformServer.get().setOfferwallUnit(Host.AD_MEDIA_ID, "OW_PINK", true, true, "PINK", true);
        // Each pair is a unit and the colour resource its menu should use: RED maps to the red
        // theme, while PINK is expected to fall back to blue.
        for (String[] unit : new String[][] {{"OW_RED", "theme_red_base_color"}, {"OW_PINK", "theme_blue_base_color"}}) {
            session.play("ow.show [null,\"" + unit[0] + "\",[]]", "wait 800");
            // The menu background is a plain ColorDrawable, so its colour compares directly with
            // the resolved colour resource.
            android.graphics.drawable.ColorDrawable menu = (android.graphics.drawable.ColorDrawable) session.host.view("layout_main_menu").getBackground();
            android.content.Context app = RuntimeEnvironment.getApplication();
            assertEquals(app.getColor(app.getResources().getIdentifier(unit[1], "color", app.getPackageName())), menu.getColor());
            shot(unit[0]);
            session.play("click iv_close");
            // Waiting for the closed callback keeps the next show from starting while this screen
            // is still open.
            session.next("callback OfferwallAdListener.onOfferwallAdClosed");
        }
    }

    @Test
    public void showFailsForAnInactiveUnitForAChildAndWithoutAnAdvertisingId() throws Exception {
        started("ow-fail");
        // A unit added with its second flag false; the expected text is the code 3, a colon, two
        // spaces and the server-setting description, ending the argument array.
        AdPlatformServer.get().setOfferwallUnit(Host.AD_MEDIA_ID, "OW_OFF", true, false);
        session.play("ow.show [null,\"OW_OFF\",[]]");
        assertTrue(failure().endsWith("\"3:  " + AdiscopeDescription.SERVER_SETTING_ERROR + "\"]"));
        // A new option setter marks the user as a child, which makes even the OW_MATGO unit fail,
        // with code 9.
        session.play("opt = " + ADISCOPE + "getOptionSetterInstance [null]", "opt.setChildYN [\"Y\"]", "ow.show [null,\"OW_MATGO\",[]]");
        assertTrue(failure().startsWith("[\"OW_MATGO\",\"9:"));
        // a device whose advertising id is zeroed out (tracking turned off) gets the settings dialog
        RuntimeEnvironment.getApplication().getSharedPreferences("gms_ads_identifier", 0).edit()
                .putString("adid", "00000000-0000-0000-0000-000000000000").commit();
        // The child flag goes back to N first, else the show would fail as before instead of
        // reaching the advertising id check.
        session.play("opt.setChildYN [\"N\"]", "ow.show [null,\"OW_MATGO\",[]]", "wait 500");
        shot("required-adid");
        assertTrue(text("tv_require_content").startsWith("설정>"));
        session.play("click btn_ok");
        // The dialog's OK button opens the system's ads privacy settings instead of the offerwall.
        session.next("started intent #Intent;action=com.google.android.gms.settings.ADS_PRIVACY");
        // session.bytes holds every line reported so far, so this shows the list screen never
        // started in this test.
        assertTrue(!session.bytes.toString().contains("started " + SCREEN + "AdvancedOfferwallActivity"));
    }

    @Test
    public void aRowOpensItsDetailAndJoiningListsItAsOngoing() throws Exception {
        started("ow-join");
        opened();
        // The third tab, then its first row, Card Club sign-up, which opens the detail screen.
        session.play("click layout_offerwall_sub_menu:2", "wait 500", "click list_content:0", "wait 500");
        session.next("started " + SCREEN + "CommonActivity");
        shot("detail");
        assertEquals("Card Club sign-up", text("tv_title"));
        // Joining opens the landing page in a browser intent whose URL carries the campaign key
        // and the user id given to started.
        session.play("click btn_ok", "wait 500");
        assertTrue(session.next("started intent http").contains("/offerwall/standin/landing?campaignKey=campaign-503&userId=ow-join"));
        session.play("back", "wait 300", "click layout_history", "wait 800");
        // the one-time guide comes first
        shot("ongoing-guide");
        // Dismissing the guide shows the ongoing list, which now holds the offer just joined.
        session.play("click btn_ok", "wait 300");
        assertEquals("[Card Club sign-up]", titles().toString());
        shot("ongoing");
    }

    @Test
    public void anInstalledAppCompletesItsOffer() throws Exception {
        started("ow-install");
        opened();
        // Joins the first offer of the second tab, Fishing Day.
        session.play("click layout_offerwall_sub_menu:1", "wait 500", "click list_content:0", "wait 500", "click btn_ok", "wait 500");
        // joining an install offer opens its landing page and closes the offerwall
        session.next("finished " + SCREEN + "AdvancedOfferwallActivity");
        session.next("callback OfferwallAdListener.onOfferwallAdClosed");
        // The app is installed only after joining, so the later history check finds it and
        // completes the offer.
        installed("com.standin.fishingday");
        opened();
        // Opens the history, presses btn_ok, then opens the first ongoing row, whose button now
        // offers the install check.
        session.play("click layout_history", "wait 800", "click btn_ok", "wait 1100", "click list_content:0", "wait 500");
        assertEquals(string("nps_offerwall_check_install"), text("btn_ok"));
        session.play("click btn_ok", "wait 800");
        // The check launches the installed app through the launcher activity that installed
        // registers, and the detail screen finishes.
        assertTrue(session.next("started intent #Intent;action=android.intent.action.MAIN").contains("component=com.standin.fishingday/.Main"));
        session.next("finished " + SCREEN + "CommonActivity");
        session.play("click layout_history_sub_menu:1", "wait 800");
        shot("completed");
        assertEquals("[Fishing Day]", titles().toString());
    }

    private static void installed(String packageName) {
        // Registers packageName with the shadow PackageManager in three steps: the package, a Main
        // activity, and a resolve entry so a launcher intent limited to the package finds that
        // activity.
        PackageInfo p = new PackageInfo();
        p.packageName = packageName;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
        ActivityInfo main = new ActivityInfo();
        main.packageName = packageName;
        // Because the name starts with the package, the started intent shows the component in
        // short form as packageName/.Main.
        main.name = packageName + ".Main";
        main.applicationInfo = p.applicationInfo;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(main);
        // The resolve entry is keyed by this exact intent: action MAIN, category LAUNCHER and the
        // package.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        android.content.pm.ResolveInfo r = new android.content.pm.ResolveInfo();
        r.activityInfo = main;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, r);
    }

    @Test
    public void aSponsorshipIsValidatedBeforeItsLandingAndAnExpiredOneIsRefused() throws Exception {
        started("ow-sponsor");
        opened();
        // The first row of the first tab, opened here, is the sponsorship.
        session.play("click list_content:0", "wait 500");
        shot("sponsorship");
        // Offer 601 is changed after the detail opened, so the check run by btn_ok sees the new
        // state and refuses it as expired.
        AdPlatformServer.get().setOfferState(Host.AD_MEDIA_ID, 601, true, true, 0, 0);
        session.play("click btn_ok", "wait 500");
        shot("sponsorship-expired");
        assertEquals(string("nps_sponsorship_error_item_expired_text1"), text("tv_title"));
        // it is taken off the offerwall, which turns to the ongoing history
        session.play("click btn_ok", "wait 1000");
        session.next("finished " + SCREEN + "CommonActivity");
        session.play("click layout_offerwall", "wait 300");
        // The refused offer, Bank Account, is gone while the rest remain.
        assertTrue(titles().toString(), titles().contains("Book Store") && !titles().contains("Bank Account"));
        session.play("click list_content:0", "wait 500", "click btn_ok", "wait 500");
        // The first row now leads to the next sponsorship, item 602, which passes the check and
        // opens its landing page.
        assertTrue(session.next("started intent http").contains("/offerwall/standin/sponsorship?mediaId=10245&itemId=602&creativesId=6021"));
    }

    @Test
    public void theInquiryFormRefusesAnEmptyFieldOrABadAddressAndIsSent() throws Exception {
        started("ow-inquiry");
        opened();
        // The help tab of the history, then its inquiry button, which opens the form in
        // CommonActivity.
        session.play("click layout_history", "wait 500", "click layout_history_sub_menu:2", "wait 300", "click btn_goto_inquiry", "wait 500");
        session.next("started " + SCREEN + "CommonActivity");
        shot("inquiry");
        // Every field but the email is filled, so the submit is refused.
        session.play("click radio_type3", "type edit_campaign_name Fishing Day", "type edit_participate_date 2026.12.01",
                "type edit_content The reward did not arrive", "type edit_user_name Kim", "click layout_check_privacy", "click btn_ok");
        // The session reports a click on a disabled view by the view's name.
        assertEquals("btn_ok", session.next("disabled"));
        // A malformed email gets past the button but brings up the form's error dialog; the 1100
        // ms wait clears the one-tap-a-second limit after the earlier tap.
        session.play("type edit_email kim-at-example", "wait 1100", "click btn_ok", "wait 300");
        assertEquals(string("nps_offerwall_dialog_error4_text1"), text("tv_title"));
        // Count taken before sending, so the final assertion expects exactly one new inquiry.
        int sent = AdPlatformServer.get().inquiries().size();
        // the submit button takes one tap a second
        session.play("click btn_ok", "type edit_email kim@example.test", "wait 1100", "click btn_ok", "wait 300");
        shot("inquiry-confirm");
        // Confirming sends the inquiry to AdPlatformServer.
        session.play("click btn_ok", "wait 800");
        shot("inquiry-sent");
        assertEquals(sent + 1, AdPlatformServer.get().inquiries().size());
        assertTrue(AdPlatformServer.get().inquiries().toString().contains("The reward did not arrive"));
    }
}
