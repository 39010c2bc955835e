package com.brareno.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.TextView;

import com.brareno.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import host.Session;
import standin.PlatformServer;

/** The platform SDK's account screens, played from the start and driven by touch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemberScreensTest {
    private Session session;
    private JSONObject me;

    @Before
    public void start() throws Exception {
        session = new Session();
        // setProperties comes before login, so the login goes to the server named there rather
        // than a default one.
        session.play("new pp com.brareno.unity3d.PPFacadeDirect []", "pp.initialize [null]",
                "pp.setProperties [\"{\\\"api_server\\\":\\\"local\\\",\\\"api_server_url\\\":\\\"${server}\\\"}\"]",
                "pp.login [\"onLogin\"]");
        // The logged-in member; tests compare screen text and server data with its fields.
        me = answer("onLogin").getJSONObject("value");
    }

    private JSONObject answer(String callback) throws Exception {
        // The prefix carries the callback name, and the text after it is parsed as the JSON
        // answer.
        return new JSONObject(session.next("UnitySendMessage BrareNo OnEvent2 callback|" + callback + "|1|1|"));
    }

    private String shot(String name) throws Exception {
        File png = new File("target/shots/" + name + ".png");
        png.getParentFile().mkdirs();
        session.play("shot " + png.getPath());
        // A zero-length file would mean nothing was captured.
        assertTrue(png.length() > 0);
        return png.getPath();
    }

    @Test
    public void dashboardShowsTheMemberAndClosesWithTheAccount() throws Exception {
        // The wait gives the dashboard time to load the member before its views are read.
        session.play("pp.openDashboard [\"onDash\"]", "wait 800");
        Activity dashboard = session.host.top();
        assertEquals("com.brareno.PPActivity", dashboard.getClass().getName());
        String nickname = ((TextView) dashboard.findViewById(R.id.pp_tv_nickname)).getText().toString();
        assertEquals(me.getString("nickname"), nickname);
        shot("dashboard");
        session.play("click android:closeButton");
        session.next("finished com.brareno.PPActivity");
    }

    @Test
    public void phoneNumberIsChangedOnTheDashboardWithAnSmsCode() throws Exception {
        // The member gets a known number first, so the change below is visible.
        PlatformServer.get().setPhoneNumber(me.getLong("member_id"), "010-1111-2222");
        session.play("pp.openDashboard [\"onDash\"]", "wait 800", "click pp_ll_phone", "type pp_edit_phone/pp_edit 01099998888",
                "click pp_btn_send", "wait 500");
        shot("phone");
        session.play("type pp_edit_code/pp_edit " + PlatformServer.get().phoneAuthCode("01099998888"), "click pp_btn_confirm", "wait 500");
        String shown = ((TextView) session.host.top().findViewById(R.id.pp_tv_phone)).getText().toString();
        // Dashes are removed before the check, since the screen may show the number formatted with
        // them.
        assertTrue(shown, shown.replace("-", "").contains("01099998888"));
    }

    @Test
    public void nicknameTakesTwoToTwelveCharactersAndIsStored() throws Exception {
        // "a" has one character, below the two-character minimum, so confirming shows an error
        // dialog that button1 then closes.
        session.play("pp.openProfile [\"NICKNAME\",\"onNick\"]", "wait 300", "type pp_edit a", "click pp_btn_confirm");
        shot("nickname-too-short");
        PlatformServer.get().addMemberWithNumber("Taken Name", "01012340000");
        // "Thirteen_char" has 13 characters, one over the twelve-character limit; "Taken Name"
        // fits the length but was just given to another member, so its refusal has to come from
        // the server.
        session.play("click android:button1", "type pp_edit Thirteen_char", "click pp_btn_confirm", "click android:button1",
                "type pp_edit Taken Name", "click pp_btn_confirm", "wait 300");
        assertEquals("nickname is in use", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        session.play("click android:button1", "type pp_edit Gostop King", "click pp_btn_confirm");
        // The answer and a separate getProfile read must both show the new name, so it was stored
        // and not only shown.
        assertEquals("Gostop King", answer("onNick").getJSONObject("value").getString("nickname"));
        session.play("pp.getProfile [\"NICKNAME\",\"onRead\"]");
        assertEquals("Gostop King", answer("onRead").getJSONObject("value").getString("nickname"));
    }

    @Test
    public void genderImageAndAreaDialogsStoreTheChoice() throws Exception {
        session.play("pp.openProfile [\"GENDER\",\"onGender\"]", "wait 300");
        shot("gender");
        session.play("click pp_ll_female");
        assertEquals("F", answer("onGender").getJSONObject("value").getString("gender"));
        session.play("pp.openProfile [\"IMAGE\",\"onImage\"]", "wait 800");
        shot("image");
        // Grid positions count from zero, so position 2 is the third image, whose URL ends in
        // /imgs/3.png.
        session.play("click pp_gridview:2");
        assertTrue(answer("onImage").getJSONObject("value").getString("profile_img_url").endsWith("/imgs/3.png"));
        session.play("pp.openProfile [\"AREA\",\"onArea\"]", "wait 800");
        shot("area");
        // Two grid picks with a wait between; the area answer is read only after both.
        session.play("click pp_gridview:0", "wait 800", "click pp_gridview:1");
        JSONObject area = answer("onArea").getJSONObject("value");
        session.play("pp.getProfileAll [\"onAll\"]");
        JSONObject all = answer("onAll").getJSONObject("value");
        assertEquals("F", all.getString("gender"));
        assertEquals(area.getString("county_srl"), all.get("county_srl").toString());
    }

    @Test
    public void anAlbumPictureIsCutToASquareAndUploaded() throws Exception {
        File picture = new File("target/shots/album-picture.png");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 1600 by 2400 picture, 2:3 and not square, so a square result shows it was cut.
            Bitmap.createBitmap(1600, 2400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        session.play("pp.openProfile [\"ALBUM\",\"onAlbum\"]", "wait 300");
        // Opening ALBUM must start a PICK intent, which the pick step then answers with the file.
        assertTrue(session.next("started intent").contains("action=android.intent.action.PICK"));
        session.play("pick " + picture.getPath(), "wait 1000");
        String url = answer("onAlbum").getJSONObject("value").getString("profile_img_url");
        ByteBuffer png;
        try (InputStream in = new URL(url).openStream()) {
            png = ByteBuffer.wrap(in.readAllBytes());
        }
        // In a PNG the IHDR width and height are big-endian 4-byte integers at offsets 16 and 20
        // (8-byte signature, 4-byte length, 4-byte type), and ByteBuffer reads big-endian by
        // default; 320 by 320 shows the picture was cut to a square and scaled.
        assertEquals("width", 320, png.getInt(16));
        assertEquals("height", 320, png.getInt(20));
    }

    @Test
    public void invitationIsSharedThroughTheChooser() throws Exception {
        session.play("pp.shareInvitation [false,\"onShare\"]");
        assertEquals("success", answer("onShare").getString("result"));
        String shared = session.next("started intent");
        // Either a chooser or an SMS intent counts as shared.
        assertTrue(shared, shared.contains("CHOOSER") || shared.startsWith("sms"));
    }

    /** The device's address book, as Android's contacts provider answers it. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // MatrixCursor throws when a row's length differs from the projection, so the fixed
            // rows need 2 columns for phones and 5 for names.
            MatrixCursor c = new MatrixCursor(projection);
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                c.addRow(new Object[] {1, "010-1234-5678"});
            } else {
                c.addRow(new Object[] {1, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Minsu", "Kim", null});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void contactsNeedThePermissionAreUploadedOnlyWhenChangedAndTheirFriendsDeleted() throws Exception {
        session.play("pp.exportContacts [\"onExport\"]");
        // Without READ_CONTACTS the export must not succeed.
        assertFalse(answer("onExport").getString("result").equals("success"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registering under the contacts authority makes the SDK's resolver queries reach this
        // provider.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        // A server member with the same number as the address-book entry, made an app user, is the
        // one contact that can match.
        PlatformServer.get().addAppUser(PlatformServer.get().addMemberWithNumber("Kim", "010-1234-5678"), "matgo");
        session.play("pp.exportContacts [\"onExport\"]");
        // The first export reports 1; the second reports 0 because the contacts have not changed,
        // so nothing is uploaded again.
        assertEquals(1, answer("onExport").getInt("value"));
        session.play("pp.exportContacts [\"onExport\"]");
        assertEquals(0, answer("onExport").getInt("value"));
        session.play("pp.checkSMSEnable []", "pp.checkDeviceContacts [\"onCheck\"]");
        // checkSMSEnable's return is read before the check's callback answer, in play order.
        assertEquals("false", session.next("return"));
        assertEquals("success", answer("onCheck").getString("result"));
        // game friends deleted, then contact friends: the rebuilt friends section has no game friends to delete
        session.play("pp.openDashboard [\"onDash\"]", "wait 800", "click pp_btn_friends_game_delete", "click android:button1", "wait 500",
                "click pp_btn_friends_contacts", "click android:button1", "wait 500");
        assertFalse(session.host.view("pp_btn_friends_game_delete").isEnabled());
    }
}
