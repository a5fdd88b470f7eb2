/*
 * Presents login choices using the no-visitor layouts, picked by the WeChat login flag, and sends
 * each tap to its own screen. Setup runs initView, initVariable and initListener in order inside
 * one try block, since the later two use views the first one looks up; any failure there ends in a
 * toast and finish(). When saved logins exist, the quick-login row gets the history text and the
 * quick-login drawable, and its listener reads that text to choose between
 * AutoLoginSelectAccountActivity and CustomRegisterActivity. Most options launch another activity
 * and then finish this one.
 */
package com.galratro.newui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galratro.core.common.bean.SdkInfoV2;
import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.db.UserDao;
import com.galratro.core.manager.ThirdLoginManager;
import com.galratro.core.res.UIManager;
import com.galratro.core.server.account.AccountManager;
import com.galratro.core.server.login.LoginManager;
import com.galratro.core.utils.LogUtil;
import com.galratro.core.utils.UiUtil;
import com.galratro.invoke.InvokeUi;
import com.galratro.newui.base.BaseFragmentActivity;

import java.util.List;

public class LoginNoVisitorActivity extends BaseFragmentActivity {

    private LinearLayout mLoginQuickLl;
    private LinearLayout mLoginAccountLl;
    private LinearLayout mLoginPhoneLl;
    private TextView mCustomerServiceTxt;
    /**
     * Holds the label the quick-login listener tests; setting the history text in initVariable is
     * what switches that row to the saved-account picker.
     */
    private TextView mLoginQuickOrVisitorTxt;
    private ImageView mLoginQuickOrVisitorImg;

    private AccountManager mAccountManager;
    private FrameLayout mFragmentFl;
    private LinearLayout mFlashPhoneAutoLogin;
    private LinearLayout mFlashPhoneAutoLogin_wx;
    private RelativeLayout mLoginNoVisitorRl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 取消整个的背景
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        // A single catch wraps all setup, so a missing resource name in any step shows a short
        // toast and closes this screen instead of crashing.
        try {
            initView();
            initVariable();
            initListener();
        } catch (Exception e) {
            e.printStackTrace();
            UiUtil.showShortToastOnUiThread(this, "资源加载出现问题，请退出重试");
            finish();
        }
    }

    @Override
    protected void initView() {
        LoginManager.setActivityRedPackage(this);
        mAccountManager =  new AccountManager();
        // The WeChat flag selects which of two layouts is inflated; every view below is then found
        // by the same names, and this must happen before any lookup.
        if (SdkInfoV2.getInstance().wxLoginFunc()){
            setContentView(UIManager.getLayout(this, "zk_newui_login_no_visitor_activity_wx"));
        }else {
            setContentView(UIManager.getLayout(this, "zk_newui_login_no_visitor_activity"));
        }

        mLoginQuickLl = findViewById(UIManager.getID(this, "zk_newui_main_ll_login_quick"));
        mLoginAccountLl = findViewById(UIManager.getID(this, "zk_newui_main_ll_login_account"));
        mLoginPhoneLl = findViewById(UIManager.getID(this, "zk_newui_main_ll_login_phone"));
        mCustomerServiceTxt = findViewById(UIManager.getID(this, "zk_newui_main_tv_customer_service"));
        mLoginQuickOrVisitorTxt = findViewById(UIManager.getID(this, "zk_newui_login_quick_or_visitor_txt"));
        mLoginQuickOrVisitorImg = findViewById(UIManager.getID(this, "zk_newui_login_quick_or_visitor_img"));
        mFragmentFl = findViewById(UIManager.getID(this, "zk_newui_fragent_fl"));
        mFlashPhoneAutoLogin = findViewById(UIManager.getID(this, "zk_newui_phone_auto_login"));
        mFlashPhoneAutoLogin_wx = findViewById(UIManager.getID(this, "zk_newui_phone_auto_login_wx"));
        // Debug log reached only after every lookup above has run without throwing.
        LogUtil.d("===LoginActivity", "testy:");

    }

    @Override
    protected void initVariable() {
        // setSpan colours indexes 6 up to 10, the string's length, which is the last four of its
        // ten characters; the inclusive end means text added after them would be coloured too.
        String str = "登录有问题，联系客服";
        //创建一个 SpannableStringBuilder对象

        SpannableStringBuilder mSpannable = new SpannableStringBuilder(str);
        //设置文本的颜色
        mSpannable.setSpan(
                new ForegroundColorSpan(getColor(UIManager.getColor(this, "zk_primary_link"))),
                6, str.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mCustomerServiceTxt.setText(mSpannable);

        // 查询用户有没有历史登录
        List<UserInfo> userInfoList = UserDao.getInstance(this).findAllByTimeOrder();
        // With no stored logins the layout's own label and icon stay. Any stored login sets the
        // history label, paired here with the quick-login drawable, and the quick-login row then
        // opens the account picker.
        if (userInfoList.size() > 0) {

            LogUtil.d("===LoginActivity", "account:"+ userInfoList.get(0).getUserAccount());
            mLoginQuickOrVisitorTxt.setText("历史登录");
            mLoginQuickOrVisitorImg.setImageDrawable(getResources().getDrawable(UIManager.getDrawable(this, "zk_newui_quick_login")));
        }

    }

    @Override
    protected void initListener() {
        // Every listener that navigates starts the new activity first and then finishes this one,
        // so back from the next screen does not return here.
        mCustomerServiceTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.putExtra("activityIndex",1);
                intent.setClass(LoginNoVisitorActivity.this, CustomerServerActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // The displayed text is the only thing that separates the two branches; it must match the
        // literal assigned in initVariable exactly.
        mLoginQuickLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //历史登录的点击跳转到历史账号的显示
                if ("历史登录".equals(mLoginQuickOrVisitorTxt.getText().toString())){
                    Intent intent = new Intent();
                    intent.setClass(LoginNoVisitorActivity.this, AutoLoginSelectAccountActivity.class);
                    startActivity(intent);
                    finish();
                }else {
                    // 跳转到游客登录页面
                    Intent intent = new Intent();
                    intent.setClass(LoginNoVisitorActivity.this, CustomRegisterActivity.class);
                    startActivity(intent);
                    finish();
                }


            }
        });

        mLoginPhoneLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LoginNoVisitorActivity.this, PhoneLoginAcivity.class);
                startActivity(intent);
                finish();
            }
        });

        mLoginAccountLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LoginNoVisitorActivity.this, AccountLoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        mFlashPhoneAutoLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When one-click phone login is not supported, only a long toast appears and this
                // screen stays open; finish() runs only after the phone flow is invoked.
                if (ThirdLoginManager.getInstance().isSupport()) {
                    new InvokeUi().invokePhoneAuth(LoginNoVisitorActivity.this);
                    finish();
                } else {
                    UiUtil.showLongToastOnUiThread(LoginNoVisitorActivity.this, "当前不支持手机一键登录");
                }
            }
        });

        mFlashPhoneAutoLogin_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This activity is stored on SdkInfoV2 before the WeChat flow is invoked, and is
                // not finished here.
                SdkInfoV2.getInstance().setLoginActivity(LoginNoVisitorActivity.this);
                new InvokeUi().invokeWechat(LoginNoVisitorActivity.this);
            }

        });
    }
}
