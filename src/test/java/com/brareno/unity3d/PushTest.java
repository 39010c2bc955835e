/*
 * Tests remote push, local alarms and the launcher badge by driving the facade through a Session,
 * with Robolectric playing the Android system. Setup logs in, keeps the member id, waits until the
 * login has cached a push token and then turns both push and local push on. Tests deliver messages
 * through the Firebase service entry and inspect the posted notifications, alarms and broadcasts
 * through Robolectric shadows. Answers from played calls are read back in the order the calls were
 * played.
 */
package com.brareno.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.brareno.base.manager.PPDataCacheManager;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import host.Session;
import standin.PlatformServer;

/** Remote and local push and the launcher badge, played from the start; the host is the system. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Session session;
    /**
     * The member id from the login answer, used to look up the tokens the server registered.
     */
    private long memberId;

    @Before
    public void start() throws Exception {
        session = new Session();
        session.play("new pp com.brareno.unity3d.PPFacadeDirect []", "pp.initialize [null]",
                "pp.setProperties [\"{\\\"api_server\\\":\\\"local\\\",\\\"api_server_url\\\":\\\"${server}\\\"}\"]",
                "pp.login [\"onLogin\"]");
        memberId = new JSONObject(session.next("UnitySendMessage BrareNo OnEvent2 callback|onLogin|1|1|")).getJSONObject("value").getLong("member_id");
        // As the game does: the allow flags are set once the login has answered and its token registration has come back,
        // which sets the flag from the server's record.
        for (int tries = 0; PPDataCacheManager.getString("pp_push_token", null) == null; tries++) {
            assertTrue("the login never registered the push token", tries < 100);
            session.play("wait 50");
        }
        session.play("pp.setPushAllow [true]", "pp.setLocalPushAllow [true]");
        // Setup proceeds only once isPushAllow actually reports true.
        awaitAnswer("pp.isPushAllow []", "true");
    }

    /** Plays the call until it returns the answer, within a bound. */
    private void awaitAnswer(String call, String answer) throws Exception {
        // Up to 100 tries with 50 ms waits between them. Each try replays the call and compares
        // its return line exactly with the expected text.
        for (int tries = 0; tries < 100; tries++) {
            session.play(call);
            if (answer.equals(session.next("return"))) return;
            session.play("wait 50");
        }
        // On failure the whole session transcript is included to show what was emitted.
        fail(call + " never answered " + answer + "\n" + session.bytes);
    }

    private static List<Notification> notifications() {
        // Every notification currently posted, read from Robolectric's shadow of the notification
        // manager.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    private void deliver(String json) throws Exception {
        // Quotes are escaped so the JSON travels as one script string argument; the first argument
        // is passed as null.
        session.play("static com.google.firebase.messaging.FirebaseMessagingService deliver [null,\"" + json.replace("\"", "\\\"") + "\"]");
    }

    @Test
    public void aRemotePushIsShownAndItsClickReachesUnity() throws Exception {
        deliver("{\"type\":\"notice\",\"push_id\":\"p1\",\"title\":\"Event\",\"content\":\"Double gold today\"}");
        assertTrue(session.next("UnitySendMessage BrareNo OnEvent2 main|onPushReceived|1|1|").contains("Double gold today"));
        // The first push posts one notification; the second, at 190, makes two.
        assertEquals(1, notifications().size());
        deliver("{\"type\":\"event\",\"push_id\":\"p2\",\"title\":\"Tonight\",\"content\":\"Bonus round\"}");
        assertEquals(2, notifications().size());
        session.play("click notification");
        session.next("UnitySendMessage BrareNo OnEvent2 main|onPushClicked|1|1|");
        session.play("pp.getPushClickInfo []");
        // The click info is expected to carry the title of the second push, "Tonight".
        assertEquals("Tonight", new JSONObject(session.next("return")).getString("title"));
    }

    @Test
    public void adPushesKeepToDaytimeUnlessTheNightTermIsAgreed() throws Exception {
        // adPushShownAt changes the JVM-wide default time zone, so the original is restored in
        // finally even if an assertion fails.
        TimeZone machine = TimeZone.getDefault();
        try {
            session.play("pp.setAdvertisePolicy [true,false]");
            // Polls because the policy change may not show in the answer right away.
            awaitAnswer("pp.isAdvertiseNightTerm []", "false");
            assertFalse("an ad at 03 without the night term", adPushShownAt(3, "a1"));
            assertTrue("an ad at 12", adPushShownAt(12, "a2"));
            session.play("pp.setAdvertisePolicy [true,true]");
            awaitAnswer("pp.isAdvertiseNightTerm []", "true");
            assertTrue("an ad at 03 with the night term", adPushShownAt(3, "a3"));
        } finally {
            TimeZone.setDefault(machine);
        }
    }

    /** Delivers an ad push with the local hour set to the given one; whether its notification comes, counted on its own. */
    private boolean adPushShownAt(int hour, String pushId) throws Exception {
        // Picks a fixed-offset zone so that local time reads the wanted hour. For example, with
        // UTC at 20 and hour 3, floorMod(3 - 20, 24) = 7, so the offset is +7 h and local time is
        // 03.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(new SimpleTimeZone(Math.floorMod(hour - utcHour, 24) * 3600000, "hour" + hour));
        // Clears earlier ad notifications so the count starts at zero and reflects only this push.
        session.play("pp.cancelNotification [\"ad\"]");
        assertEquals(0, notifications().size());
        deliver("{\"type\":\"ad\",\"push_id\":\"" + pushId + "\",\"title\":\"Sale\",\"content\":\"50% off\"}");
        session.next("UnitySendMessage BrareNo OnEvent2 main|onPushReceived|1|1|");
        // Allows up to 40 waits of 50 ms (2 seconds) for a notification. The result is true only
        // if exactly one was posted.
        for (int tries = 0; tries < 40 && notifications().isEmpty(); tries++) session.play("wait 50");
        return notifications().size() == 1;
    }

    @Test
    public void pushSettingsTokenAndTopics() throws Exception {
        // The topic exists on the server before it is listed or subscribed.
        PlatformServer.get().addPushTopic("matgo", "notice", "Notices");
        session.play("pp.isPushAllow []", "pp.getPushToken [\"onToken\"]", "pp.getSubscribedToTopicPush [\"onTopics\"]",
                "pp.subscribeToTopicPush [\"notice\"]");
        // Return lines and callbacks are read in the order the calls above were played.
        assertEquals("true", session.next("return"));
        String token = new JSONObject(session.next("UnitySendMessage BrareNo OnEvent2 callback|onToken|1|1|")).getString("value");
        // The server holds exactly one token for the member, the same one the facade reports.
        assertEquals("the login registered the token", Arrays.asList(token), PlatformServer.get().pushTokens(memberId));
        assertTrue(session.next("UnitySendMessage BrareNo OnEvent2 callback|onTopics|1|1|").contains("notice"));
        // The expected Firebase topic is the requested name with "_local" appended.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().toString(),
                FirebaseMessaging.getInstance().getSubscribedTopics().contains("notice_local"));
        // The 300 ms wait gives the unsubscribe and the allow change time to take effect before
        // the checks.
        session.play("pp.unsubscribeFromTopicPush [\"notice\"]", "pp.setPushAllow [false]", "wait 300", "pp.isPushAllow []");
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("notice_local"));
        assertEquals("false", session.next("return"));
    }

    @Test
    public void aLocalPushGoesOffAtItsTimeAndACancelledOneNever() throws Exception {
        // Alarm 8 is registered and then cancelled; alarm 7 is due in 300 ms, and the 800 ms wait
        // lets it fire.
        session.play("pp.registerAlarm [8,300,\"{\\\"type\\\":\\\"event\\\",\\\"title\\\":\\\"Later\\\",\\\"content\\\":\\\"x\\\"}\"]", "pp.cancelAlarm [8]",
                "pp.registerAlarm [7,300,\"{\\\"type\\\":\\\"notice\\\",\\\"title\\\":\\\"Come back\\\",\\\"content\\\":\\\"Your hearts are full\\\"}\"]", "wait 800");
        assertEquals("com.brareno.push.local", session.next("alarm"));
        // Splitting with limit -1 keeps trailing pieces, so exactly one occurrence in the
        // transcript gives 2 pieces, while a second firing would give 3.
        assertEquals("one alarm went off", 2, session.bytes.toString().split("alarm com.brareno.push.local", -1).length);
        assertEquals(1, notifications().size());
    }

    @Test
    public void alarmsComeBackAfterABoot() throws Exception {
        // A 600000 ms delay keeps the alarm from firing during the test.
        session.play("pp.registerAlarm [9,600000,\"{\\\"title\\\":\\\"Tomorrow\\\",\\\"content\\\":\\\"x\\\"}\"]");
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Cancelling every scheduled alarm mimics what a reboot clears, so only the boot receiver
        // can bring it back.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) alarms.cancel(alarm.operation);
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        // Restricting the broadcast to the app's package delivers it only to this app's receivers.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        session.play("wait 100");
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void theBadgeIsSetNowOrAfterItsDelay() throws Exception {
        // A delay of 0 sets the badge immediately.
        session.play("pp.setBadgeCount [3,0]", "pp.getBadgeCount []");
        assertEquals("3", session.next("return"));
        session.play("pp.setBadgeCount [5,300]", "pp.getBadgeCount []");
        // With a 300 ms delay the count is still the earlier 3 until the badge alarm fires.
        assertEquals("3", session.next("return"));
        session.play("wait 800", "pp.getBadgeCount []");
        assertEquals("com.brareno.badge", session.next("alarm"));
        assertEquals("5", session.next("return"));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = null;
        // Keeps the last badge-update broadcast sent, so the assertion checks the most recent
        // count.
        for (Intent i : sent) if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) last = i;
        assertEquals(5, last.getIntExtra("badge_count", -1));
        // 35 is scheduled for 400 ms, then 8 is set at once; after 800 ms the count is still 8.
        session.play("pp.setBadgeCount [35,400]", "pp.setBadgeCount [8,0]", "wait 800", "pp.getBadgeCount []");
        assertEquals("the count set now cancels the delayed one", "8", session.next("return"));
    }
}
