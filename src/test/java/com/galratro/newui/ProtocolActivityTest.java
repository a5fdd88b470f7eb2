/*
 * Launches ProtocolActivity as the launcher would and follows the agreement dialog, found as the
 * fragment tagged ProtocolDialog. The tests cover: agreeing, a stored isAgree flag that skips both
 * dialog and request, a failed agreement request that still leads to LoginActivity, the
 * refuse-review-exit path, a newer server version opening a download page, and the request
 * signature.
 */
package com.galratro.newui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.galratro.SdkTestBase;
import com.galratro.core.common.bean.ServiceInfo;
import com.galratro.core.res.UIManager;
import com.galratro.core.utils.PreferenceUtil;
import com.galratro.newui.protocol.ProtocolDialogV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProtocolActivityTest extends SdkTestBase {

    private ProtocolActivity launch() {
        // A MAIN/LAUNCHER intent, as AppStart uses, so the activity starts as an app launch.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(ProtocolActivity.class, intent).setup().get();
    }

    private static ProtocolDialogV2 dialog(Activity activity) {
        return (ProtocolDialogV2) activity.getFragmentManager().findFragmentByTag("ProtocolDialog");
    }

    private static TextView view(ProtocolDialogV2 dialog, String id) {
        return dialog.getView().findViewById(UIManager.getID(dialog.getActivity(), id));
    }

    private ProtocolDialogV2 awaitDialog(Activity activity) throws InterruptedException {
        // A fragment found without its view would make view() fail, so both are awaited.
        waitUntil(() -> dialog(activity) != null && dialog(activity).getView() != null);
        return dialog(activity);
    }

    @Test
    public void firstLaunchShowsAgreementAndAgreeOpensLogin() throws Exception {
        ProtocolActivity activity = launch();
        ProtocolDialogV2 dialog = awaitDialog(activity);
        assertEquals("用户协议及隐私政策", view(dialog, "zk_protocol_title").getText().toString());
        assertTrue(view(dialog, "zk_protocol_content").getText().toString().contains("《隐私政策》"));

        view(dialog, "zk_protocol_positive_btn").performClick();
        waitUntil(activity::isFinishing);
        // The stored isAgree flag is what lets a later launch skip the dialog, as
        // agreedLaunchSkipsDialogAndRequest shows.
        assertTrue(PreferenceUtil.getBoolean(activity, "isAgree"));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void agreedLaunchSkipsDialogAndRequest() throws Exception {
        PreferenceUtil.putBoolean(RuntimeEnvironment.getApplication(), "isAgree", true);
        ProtocolActivity activity = launch();
        waitUntil(activity::isFinishing);
        assertNull(dialog(activity));
        // server.requests lists the paths received, and the agreement path must not be among them.
        assertFalse(server.requests.contains("/api/v1/agreement/get"));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedAgreementRequestStillOpensLogin() throws Exception {
        // zk.host still holds the stopped server's port, so the agreement request fails.
        stopServer();
        ProtocolActivity activity = launch();
        waitUntil(activity::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void disagreeOffersReviewThenExitClosesWithoutLogin() throws Exception {
        ProtocolActivity activity = launch();
        ProtocolDialogV2 dialog = awaitDialog(activity);
        String mainContent = view(dialog, "zk_protocol_content").getText().toString();

        // The first refusal replaces the content with a notice that agreement is needed, and the
        // positive button offers to view the agreement. Tapping it brings back the original
        // content.
        view(dialog, "zk_protocol_negative_btn").performClick();
        assertTrue(view(dialog, "zk_protocol_content").getText().toString().startsWith("您需要同意"));
        assertEquals("查看协议", view(dialog, "zk_protocol_positive_btn").getText().toString());
        view(dialog, "zk_protocol_positive_btn").performClick();
        assertEquals(mainContent, view(dialog, "zk_protocol_content").getText().toString());

        // Refusing twice from the original content exits: isAgree stays false and no activity is
        // started.
        view(dialog, "zk_protocol_negative_btn").performClick();
        view(dialog, "zk_protocol_negative_btn").performClick();
        waitUntil(activity::isFinishing);
        assertFalse(PreferenceUtil.getBoolean(activity, "isAgree"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void newerVersionOpensDownloadPageAndStillAsksAgreement() throws Exception {
        // The server is started with version code 2. The first started intent must then be an
        // ACTION_VIEW of the download path carrying that code, while the dialog still appears.
        startServer(2);
        ProtocolActivity activity = launch();
        awaitDialog(activity);
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertTrue(download.getDataString().endsWith("/download?version_code=2"));
    }

    @Test
    public void signIsMd5OfParamsInTheirOrderWithAppKey() {
        // A LinkedHashMap keeps game_id before ts, so the parameter order given to getSign is
        // fixed and the expected digest is reproducible.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("game_id", 1001);
        params.put("ts", 1700000000);
        assertEquals("6ff12c1d5f14322b1462b51d60acb4d7", ServiceInfo.getSign(params));
    }
}
