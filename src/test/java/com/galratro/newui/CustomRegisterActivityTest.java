/*
 * Drives the quick-registration screen against SdkServer. open waits for the generated account,
 * and enter ticks the agreement, retypes the password and submits. Each test then checks toasts,
 * the game's callback fields, the user database, external storage and started intents. The
 * permission tests use the stored permissionLimitTime and call ZKPermissionManager directly.
 */
package com.galratro.newui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.galratro.SdkTestBase;
import com.galratro.core.db.UserDao;
import com.galratro.core.permission.ZKPermissionManager;
import com.galratro.core.res.UIManager;
import com.galratro.core.server.login.LoginResponse;
import com.galratro.core.utils.PreferenceUtil;
import com.zkyouxi.permission.AbsPermissionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomRegisterActivityTest extends SdkTestBase {

    private CustomRegisterActivity open() throws InterruptedException {
        // Waits, up to waitUntil's 10 s, until the account text is non-empty, so the generated
        // account and password can be read and resubmitted.
        CustomRegisterActivity activity = Robolectric.buildActivity(CustomRegisterActivity.class).setup().get();
        waitUntil(() -> view(activity, "zk_newui_account_txt").length() > 0);
        return activity;
    }

    private static TextView view(CustomRegisterActivity activity, String id) {
        return activity.findViewById(UIManager.getID(activity, id));
    }

    private static void click(CustomRegisterActivity activity, String id) {
        activity.findViewById(UIManager.getID(activity, id)).performClick();
    }

    /** Ticks the agreement, repeats the password and taps the button. */
    private static void enter(CustomRegisterActivity activity, String passwordAgain) {
        // The second password is typed before the button is tapped, because the submit compares
        // both fields.
        click(activity, "zk_newui_checkbox_ll");
        view(activity, "zk_newui_password_edt2").setText(passwordAgain);
        click(activity, "zk_newui_enter_game_btn");
    }

    /**
     * The permission dialog is recognised by its zk_dialog_btn_sure view. Dialogs that were shown
     * but are now dismissed are skipped, so this gives null when none is on screen.
     */
    private static Dialog permissionDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(UIManager.getID(dialog.getContext(), "zk_dialog_btn_sure")) != null) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void quickRegisterLogsInAndHandsLoginToGame() throws Exception {
        // Mounted storage lets the screen write the account image that the last assertion expects
        // as account plus ".png".
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CustomRegisterActivity activity = open();
        String account = view(activity, "zk_newui_account_txt").getText().toString();
        String password = view(activity, "zk_newui_password_edt").getText().toString();
        // The screen proposes an 8-character password, and the same value is typed again so both
        // fields match.
        assertEquals(8, password.length());

        enter(activity, password);
        waitUntil(() -> gameSuccess != null);
        assertFalse(((LoginResponse) gameSuccess).getLogin_token().isEmpty());
        assertTrue(activity.isFinishing());
        // Robolectric gives each test a fresh database, so the registered account is the only one
        // saved and comes first.
        assertEquals(account, UserDao.getInstance(activity).findAllByTimeOrder().get(0).getUserAccount());
        assertTrue(new File(Environment.getExternalStorageDirectory(), account + ".png").isFile());
    }

    @Test
    public void refusalsKeepTheScreenAndBackOpensAccountLogin() throws Exception {
        CustomRegisterActivity activity = open();
        // Submitting without ticking the agreement is refused first. The next enter ticks it and
        // fails only on the mismatched second password, so the screen stays open.
        click(activity, "zk_newui_enter_game_btn");
        waitUntil(() -> "请先阅读并同意隐私协议".equals(ShadowToast.getTextOfLatestToast()));

        enter(activity, "other");
        waitUntil(() -> "两次输入的密码不一致".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        // Back does more than close: it also starts AccountLoginActivity.
        click(activity, "zk_newui_total_bar_back");
        assertTrue(activity.isFinishing());
        assertEquals(AccountLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void protocolTitlesAreColouredLinksToTheStoredUrls() throws Exception {
        // The address is saved before open, and the span reads it back on click, so the started
        // intent carries it as data.
        PreferenceUtil.putString(RuntimeEnvironment.getApplication(), "PRIVACY_PROTOCOL_URL", "https://example.test/privacy");
        CustomRegisterActivity activity = open();
        Spanned tip = (Spanned) view(activity, "zk_newui_protocol_tip").getText();
        // Index 1 is expected to be the privacy title; the next assertion checks that by its text.
        ClickableSpan privacy = tip.getSpans(0, tip.length(), ClickableSpan.class)[1];
        assertEquals("《隐私政策》", tip.subSequence(tip.getSpanStart(privacy), tip.getSpanEnd(privacy)).toString());
        TextPaint paint = new TextPaint();
        // A blank TextPaint shows the colour the span applies, which must be the zk_primary_link
        // resource colour.
        privacy.updateDrawState(paint);
        assertEquals(activity.getColor(UIManager.getColor(activity, "zk_primary_link")), paint.getColor());
        // The span's onClick does not use its View, so null is enough.
        privacy.onClick(null);
        assertEquals("https://example.test/privacy", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void bannedAccountFailsToGameAndBanOrTakenShowsServerMessage() throws Exception {
        // The server is restarted with zkbanned on its banned list. The same account is then
        // submitted on two fresh screens, expecting the banned message first and the
        // already-registered message second.
        startServer(0, "zkbanned");
        for (String shown : new String[]{"该帐号已被封禁，请联系客服", "该帐号已被注册，请换一个"}) {
            CustomRegisterActivity activity = open();
            view(activity, "zk_newui_account_txt").setText("zkbanned");
            enter(activity, view(activity, "zk_newui_password_edt").getText().toString());
            waitUntil(() -> shown.equals(ShadowToast.getTextOfLatestToast()));
            // The most recent dialog must be closed once each answer is shown.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // gameFailure keeps only the last failure. Finding the ban message there after both rounds
        // shows that the already-registered refusal reached the player by toast only, not the
        // game's callback.
        assertEquals("该帐号已被封禁，请联系客服", gameFailure);
        assertNull(gameSuccess);
    }

    @Test
    public void permissionDialogShowsOnceIn48HoursAndAsksForStorage() throws Exception {
        CustomRegisterActivity activity = open();
        Dialog dialog = permissionDialog();
        assertNotNull(dialog);
        dialog.findViewById(UIManager.getID(activity, "zk_dialog_btn_sure")).performClick();
        // Confirming asks for write storage and then read storage, in that order.
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        // A second open right after shows no dialog, because the time of the last showing is kept
        // in preferences.
        open();
        assertNull(permissionDialog());

        // 49 × 3600 × 1000 = 176,400,000 ms back, which is past 48 h (172,800,000 ms). The next
        // open therefore shows the dialog again.
        PreferenceUtil.putLong(activity, "permissionLimitTime", System.currentTimeMillis() - 49 * 3600 * 1000L);
        open();
        assertNotNull(permissionDialog());
    }

    @Test
    public void permissionRequestSkipsEmptyAndGrantedAndReportsEachAnswer() throws Exception {
        // Read storage is granted beforehand, so the request below must ask the system only for
        // the other two permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        CustomRegisterActivity activity = open();
        final List<String> events = new ArrayList<>();
        ZKPermissionManager.ZKPermission permission = ZKPermissionManager.getSingleInstance().createPermission("test", activity, new AbsPermissionListener() {
            @Override
            public void onGrantedPermission(int requestCode, String permission) {
                events.add("granted " + permission);
            }

            @Override
            public void onDeniedPermission(int requestCode, String permission) {
                events.add("denied " + permission);
            }

            @Override
            public void afterRequestProcess(int requestCode) {
                events.add("after " + requestCode);
            }
        });
        permission.requestPermissions(7, "", Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // Robolectric records permission requests but does not answer them, so the answer is
        // delivered by hand. Write storage is denied and camera is granted.
        activity.onRequestPermissionsResult(7, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        // Only an already-held permission is asked for. The listener hears just "after 8", with no
        // granted event for it.
        permission.requestPermissions(8, "", Manifest.permission.READ_EXTERNAL_STORAGE);
        // The order is fixed: one answer per permission in the order of the result arrays, then
        // "after 7", then "after 8".
        assertEquals(Arrays.asList("denied " + Manifest.permission.WRITE_EXTERNAL_STORAGE, "granted " + Manifest.permission.CAMERA,
                "after 7", "after 8"), events);
    }
}
