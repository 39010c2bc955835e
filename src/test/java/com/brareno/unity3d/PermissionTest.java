/*
 * Tests runtime permission flows of the direct facade after initialize, without a login. One test
 * accepts the guide dialog and allows the system request, after which hasPermission turns true.
 * The other denies the request, sees the settings dialog and declines it, so the callback reports
 * the denial.
 */
package com.brareno.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.brareno.base.dialog.PPPermissionSettingDialog;

import host.Session;

/** Runtime permissions through the guide dialog, the permission screen and the settings dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PermissionTest {
    private Session session;

    @Before
    public void start() throws Exception {
        session = new Session();
        session.play("new pp com.brareno.unity3d.PPFacadeDirect []", "pp.initialize [null]");
    }

    @Test
    public void allowedAfterTheGuideTheAppHasThePermission() throws Exception {
        session.play("pp.hasPermission [\"android.permission.CAMERA\"]", "pp.checkPPPermissions [\"onCheck\",\"android.permission.CAMERA\"]",
                "wait 300", "shot target/shots/permission-guide.png", "click android:button1", "wait 300");
        // This return belongs to the first hasPermission, played before the guide was accepted.
        assertEquals("false", session.next("return"));
        // Accepting the guide must lead to the system permission request.
        assertTrue(session.next("started intent").contains("REQUEST_PERMISSIONS"));
        session.play("click permission:allow", "wait 300", "pp.hasPermission [\"android.permission.CAMERA\"]");
        // The callback answer comes before the second hasPermission's return, which now reads
        // true.
        assertTrue(session.next("UnitySendMessage BrareNo OnEvent2 callback|onCheck|1|1|").contains("\"result\":\"success\""));
        assertEquals("true", session.next("return"));
    }

    @Test
    public void deniedThenDeclinedInTheSettingsDialogFails() throws Exception {
        session.play("pp.grantPermissions [\"onGrant\",\"android.permission.READ_CONTACTS\",true,\"Find friends\"]", "wait 300",
                "click permission:deny", "wait 300", "shot target/shots/permission-settings.png");
        // After the denial the settings dialog must be the latest dialog and showing; button2 then
        // declines it.
        assertTrue(ShadowDialog.getLatestDialog() instanceof PPPermissionSettingDialog && ShadowDialog.getLatestDialog().isShowing());
        session.play("click android:button2");
        assertTrue(session.next("UnitySendMessage BrareNo OnEvent2 callback|onGrant|1|1|").contains("Permission denied"));
    }
}
