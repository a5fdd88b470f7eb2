/*
 * Every test runs four times, for each login screen with the WeChat switch off and on. The switch
 * is set on SdkInfoV2 before each screen is built. Tests tap an entry and read the class of the
 * next started intent, seed the user database to get a history entry, and try the phone and WeChat
 * buttons first against an unreachable host and then against SdkServer, watching SdkTestBase's
 * callback fields.
 */
package com.galratro.newui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galratro.SdkTestBase;
import com.galratro.core.common.bean.SdkInfoV2;
import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.db.UserDao;
import com.galratro.core.res.UIManager;
import com.galratro.core.server.login.LoginResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Both login screens, each with ZK_WX_LOGIN off and on. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class LoginActivityTest extends SdkTestBase {

    /**
     * Each run is labelled with the screen class and the wx flag, so a failure names its
     * combination.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0} wx={1}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][]{{LoginActivity.class, false}, {LoginActivity.class, true},
                {LoginNoVisitorActivity.class, false}, {LoginNoVisitorActivity.class, true}});
    }

    private final Class<? extends Activity> screen;
    private final boolean wx;

    public LoginActivityTest(Class<? extends Activity> screen, boolean wx) {
        this.screen = screen;
        this.wx = wx;
    }

    private Activity open() {
        // The switch is set on the shared SdkInfoV2 instance before building, because the WeChat
        // button's visibility is checked right after setup.
        SdkInfoV2.getInstance().setWxLoginFunc(wx);
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        // A screen that finishes during setup fails here rather than at a later lookup.
        assertFalse("every id is in the layout", activity.isFinishing());
        return activity;
    }

    private static View view(Activity activity, String id) {
        return activity.findViewById(UIManager.getID(activity, id));
    }

    /**
     * Each entry must both close the login screen and start another, and the caller gets the
     * started class name. Because the clicked screen is finishing, every further check opens a
     * fresh one.
     */
    private static String clickOpens(Activity activity, String id) {
        view(activity, id).performClick();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void entriesOpenTheirScreensAndCloseLogin() {
        Activity activity = open();
        Spanned service = (Spanned) ((TextView) view(activity, "zk_newui_main_tv_customer_service")).getText();
        // Only the first ForegroundColorSpan is checked: it must cover exactly the contact-service
        // words and use the zk_primary_link colour.
        ForegroundColorSpan link = service.getSpans(0, service.length(), ForegroundColorSpan.class)[0];
        assertEquals("联系客服", service.subSequence(service.getSpanStart(link), service.getSpanEnd(link)).toString());
        assertEquals(activity.getColor(UIManager.getColor(activity, "zk_primary_link")), link.getForegroundColor());
        // The quick entry's label depends on the screen: visitor login on LoginActivity, quick
        // register on LoginNoVisitorActivity. Both still open CustomRegisterActivity below.
        assertEquals(screen == LoginActivity.class ? "游客登录" : "快速注册",
                ((TextView) view(activity, "zk_newui_login_quick_or_visitor_txt")).getText().toString());

        assertEquals(CustomerServerActivity.class.getName(), clickOpens(activity, "zk_newui_main_tv_customer_service"));
        assertEquals(AccountLoginActivity.class.getName(), clickOpens(open(), "zk_newui_main_ll_login_account"));
        assertEquals(PhoneLoginAcivity.class.getName(), clickOpens(open(), "zk_newui_main_ll_login_phone"));
        assertEquals(CustomRegisterActivity.class.getName(), clickOpens(open(), "zk_newui_main_ll_login_quick"));
    }

    @Test
    public void savedLoginTurnsQuickEntryIntoHistory() {
        UserInfo userInfo = new UserInfo();
        userInfo.setUserAccount("zk123456");
        userInfo.setPassword("secret");
        // One saved user is enough to turn the quick entry into a history-login entry that opens
        // account selection. Its image changes only on LoginActivity.
        UserDao.getInstance(RuntimeEnvironment.getApplication()).save(userInfo);
        Activity activity = open();
        assertEquals("历史登录", ((TextView) view(activity, "zk_newui_login_quick_or_visitor_txt")).getText().toString());
        String image = screen == LoginActivity.class ? "zk_newui_history_login" : "zk_newui_quick_login";
        // The image is compared by the resource id it was created from, looked up by name through
        // UIManager.
        assertEquals(UIManager.getDrawable(activity, image),
                shadowOf(((ImageView) view(activity, "zk_newui_login_quick_or_visitor_img")).getDrawable()).getCreatedFromResId());
        assertEquals(AutoLoginSelectAccountActivity.class.getName(), clickOpens(activity, "zk_newui_main_ll_login_quick"));
    }

    @Test
    public void phoneOneTapNeedsSimWithNumberAndHandsOutcomeToGame() throws Exception {
        Activity activity = open();
        // Before the SIM state, line number and phone-state permission are set up, one-tap is
        // refused by toast and the screen stays open.
        view(activity, "zk_newui_phone_auto_login").performClick();
        waitUntil(() -> "当前不支持手机一键登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setLine1Number("13800138000");
        String host = System.getProperty("zk.host");
        // zk.host is pointed at a port where no server is expected, so the request fails. The
        // screen still closes at once, and the failure reaches gameFailure.
        System.setProperty("zk.host", "http://127.0.0.1:1");
        activity = open();
        view(activity, "zk_newui_phone_auto_login").performClick();
        assertTrue(activity.isFinishing());
        waitUntil(() -> gameFailure != null);

        System.setProperty("zk.host", host);
        // With SdkServer's host restored, the same tap on a fresh screen ends with a non-empty
        // login token.
        view(open(), "zk_newui_phone_auto_login").performClick();
        waitUntil(() -> gameSuccess != null);
        assertFalse(((LoginResponse) gameSuccess).getLogin_token().isEmpty());
    }

    @Test
    public void wechatLogsInAndClosesLoginScreen() throws Exception {
        String host = System.getProperty("zk.host");
        System.setProperty("zk.host", "http://127.0.0.1:1");
        Activity activity = open();
        // The button is GONE when wx is false. performClick does not check visibility, so the flow
        // below runs in both parameter sets.
        assertEquals(wx ? View.VISIBLE : View.GONE, view(activity, "zk_newui_phone_auto_login_wx").getVisibility());
        view(activity, "zk_newui_phone_auto_login_wx").performClick();
        // With the unreachable host, any toast signals the failure, and the screen stays open for
        // a retry on the same activity.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(activity.isFinishing());

        System.setProperty("zk.host", host);
        // The retry reuses the same activity, which closes once the login succeeds.
        view(activity, "zk_newui_phone_auto_login_wx").performClick();
        waitUntil(() -> gameSuccess != null);
        assertTrue(activity.isFinishing());
        assertFalse(((LoginResponse) gameSuccess).getLogin_token().isEmpty());
    }
}
