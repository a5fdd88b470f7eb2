/*
 * Runs the quick-registration screen. It fetches a proposed account and password from the server,
 * lets the player confirm the password and accept the protocol, and then chains register, login
 * and ban check through nested callbacks. onCreate builds the views first, then the
 * AccountManager, listeners and permission prompt, and only then requests the register info,
 * because that request and register() both use the AccountManager field. After a successful
 * registration the credentials are drawn into a PNG on external storage. The storage-permission
 * prompt is throttled by a timestamp kept in preferences.
 */
package com.galratro.newui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galratro.core.UnionSDK;
import com.galratro.core.common.bean.SdkInfo;
import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.db.UserDao;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.manager.SdkActivityStackManager;
import com.galratro.core.permission.ZKPermissionManager;
import com.galratro.core.res.UIManager;
import com.galratro.core.server.account.AccountManager;
import com.galratro.core.server.login.LoginManager;
import com.galratro.core.server.login.LoginResponse;
import com.galratro.core.utils.LogUtil;
import com.galratro.core.utils.PreferenceUtil;
import com.galratro.core.utils.UiUtil;
import com.galratro.newui.base.BaseActivity;
import com.galratro.newui.protocol.ProtocolManager;
import com.zkyouxi.media.ZKMeidaManager;
import com.zkyouxi.permission.AbsPermissionListener;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

/**
 * The empty onBackPressed disables the system back key, so the top-bar back arrow is the way out
 * of this screen.
 */
public class CustomRegisterActivity extends BaseActivity {
    private EditText mPasswordEdt;
    private EditText mPasswordAgainEdt;
    private Button mEnterGame;
    private ImageView mBack;
    private TextView mAccountTxt;
    /**
     * Created in initVariable and used by getRegisterInfo and register; both need it non-null,
     * which the call order in onCreate ensures.
     */
    private AccountManager mAccountManager;
    private TextView mProtocolTip;
    /**
     * Must be checked before the enter-game button calls register; tapping anywhere on the
     * surrounding row also toggles it.
     */
    private CheckBox mProtocolCheckBox;
    private TextView mTotalBarTxt;
    private CheckBox mPasswordChk;
    private CheckBox mPasswordAgainChk;
    private LinearLayout mCheckboxLl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A BitmapDrawable with no bitmap draws nothing, so only the inflated layout is visible.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        // Any exception thrown in these steps shows a toast and finishes the activity. initView
        // must run first because the later steps use its views, and getRegisterInfo must follow
        // initVariable, which creates mAccountManager.
        try {
            initView();
            initVariable();
            initListener();
            getPermission();
            getRegisterInfo();
        } catch (Exception e) {
            e.printStackTrace();
            UiUtil.showShortToastOnUiThread(this,"资源加载出现问题，请退出重试");
            finish();
        }
    }

    @Override
    protected void initView() {
        // The layout and every view id are looked up by resource name through UIManager rather
        // than through generated R constants.
        setContentView(UIManager.getLayout(this,"zk_newui_custom_register_activity"));
        mProtocolTip = findViewById(UIManager.getID(this, "zk_newui_protocol_tip"));
        mProtocolCheckBox = findViewById(UIManager.getID(this, "zk_newui_protocol_checkbox"));
        mBack = findViewById(UIManager.getID(this, "zk_newui_total_bar_back"));
        mAccountTxt = findViewById(UIManager.getID(this, "zk_newui_account_txt"));
        mPasswordEdt = findViewById(UIManager.getID(this, "zk_newui_password_edt"));
        mPasswordAgainEdt = findViewById(UIManager.getID(this, "zk_newui_password_edt2"));
        mEnterGame = findViewById(UIManager.getID(this, "zk_newui_enter_game_btn"));
        mCheckboxLl = findViewById(UIManager.getID(this, "zk_newui_checkbox_ll"));
        mTotalBarTxt = findViewById(UIManager.getID(this,"zk_newui_total_bar_txt"));
        mPasswordChk = findViewById(UIManager.getID(this,"zk_newui_iv_eye"));
        mPasswordAgainChk = findViewById(UIManager.getID(this,"zk_newui_iv_eye_2"));
        mTotalBarTxt.setText("注册帐号");
    }

    @Override
    protected void initVariable() {
        // LinkMovementMethod makes the clickable spans in the protocol text respond to taps, and
        // the transparent highlight color keeps a tapped span from being shaded.
        mProtocolTip.setMovementMethod(LinkMovementMethod.getInstance());
        mProtocolTip.setText(ProtocolManager.makeProtocolString(this,getColor(UIManager.getColor(this,"zk_primary_link"))));
        mProtocolTip.setHighlightColor(getResources().getColor(android.R.color.transparent));
        mAccountManager = new AccountManager();

    }

    @Override
    protected void initListener() {
        // Tapping anywhere on the row flips the protocol checkbox, which gives a larger touch
        // target than the box itself.
        mCheckboxLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!mProtocolCheckBox.isChecked()) {
                    mProtocolCheckBox.setChecked(true);
                }else {
                    mProtocolCheckBox.setChecked(false);
                }
            }
        });
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳到选择账号登陆方式的Activity
                Intent intent = new Intent();
                // The list from findAllByTimeOrder is not kept here. The arrow then opens
                // AccountLoginActivity and finishes this screen.
                UserDao.getInstance(CustomRegisterActivity.this).findAllByTimeOrder();
                intent.setClass(CustomRegisterActivity.this, AccountLoginActivity.class);
                CustomRegisterActivity.this.startActivity(intent);
                finish();
            }
        });

        mEnterGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration is refused with a toast until the protocol checkbox is checked.
                if(!mProtocolCheckBox.isChecked()) {
                    UiUtil.showShortToastOnUiThread(CustomRegisterActivity.this,"请先阅读并同意隐私协议");
                    return;
                }
                register();
            }
        });
        //设置眼睛显示隐藏;默认为密文显示
        mPasswordEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Masking is applied here, before getRegisterInfo fills in the password, so the fetched
        // password also appears masked with the cursor placed after the current text.
        mPasswordEdt.setSelection(mPasswordEdt.getText().length());
        mPasswordAgainEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mPasswordAgainEdt.setSelection(mPasswordAgainEdt.getText().length());
        mPasswordChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each eye checkbox passes its checked state to UiUtil.setPasswordVisibility for
                // its own field only.
                UiUtil.setPasswordVisibility(isChecked,mPasswordEdt);
            }
        });
        mPasswordAgainChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UiUtil.setPasswordVisibility(isChecked,mPasswordAgainEdt);
            }
        });
    }

    /**
     * Draws the account and password into an image and writes it as userName plus ".png" in the
     * external storage root, returning the result of compress. It returns false when external
     * storage is not mounted, when no bitmap was produced, or when writing throws. It is called on
     * the UI thread after a successful registration.
     */
    private Boolean saveAccountToCamera(String userName, String userPass) {
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            // 首先保存图片
            String storePath = Environment.getExternalStorageDirectory() + "";
            File appDir = new File(storePath, userName + ".png");

            File dir = new File(storePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // The inflated view is never attached to a window, so it has no size until layoutView
            // forces one.
            View view = View.inflate(this,UIManager.getLayout(this, "zk_new_main_account_common_input"), null);
            EditText pwdEdittext = view.findViewById(UIManager.getID(this, "zk_new_main_edt_pwd"));
            EditText accountEdittext = view.findViewById(UIManager.getID(this, "zk_new_main_edt_account"));
            TextView tvAccount = view.findViewById(UIManager.getID(this, "zk_new_main_tv_account_login"));
            tvAccount.setText(SdkInfo.getAppName(this));
            //初始化注册输入框的密码和账号的输入框
            accountEdittext.setText("账号:"+userName);
            pwdEdittext.setText("密码:"+userPass);
            // The drawing-cache bitmap is only a first value and is replaced below once the view
            // has a real size; for an unmeasured view it can be null.
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            Bitmap bmp = view.getDrawingCache();

            // Forces the detached view to 600 by 500 pixels. For a usual view the bitmap below is
            // then 600x500 ARGB_8888 at 4 bytes per pixel, 1,200,000 bytes.
            layoutView(view, 600, 500);
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            if(width > 0 && height > 0){
                bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas cas = new Canvas(bmp);
                view.draw(cas);
            }

            //如果此布局view找不到或者布局view没有任何一个子view则绘图出现null
            if(bmp == null) {
                return false;
            }
            try {
                // PNG is lossless, so compress ignores the quality value 90. The stream is flushed
                // and closed before the toast and the media-scan broadcast.
                FileOutputStream out = new FileOutputStream(appDir);
                // 根据所要的压缩比对所要生成的图片进行压缩并
                // 这里可以设置是否需要压缩
                boolean success = bmp.compress(Bitmap.CompressFormat.PNG, 90,
                        out);
                out.flush();
                out.close();
                UiUtil.showShortToastOnUiThread(this,"账号密码已保存在相册～");

                //保存后刷新图片库
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(appDir));
                sendBroadcast(intent);
                return success;
            } catch (Exception e) {
                LogUtil.d(e.toString());
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Lays the view out twice. The first layout gives it bounds, measure with EXACTLY specs fixes
     * its measured size to the requested width and height, and the final layout applies that size
     * to the view and its children so that draw has content to render.
     */
    private void layoutView(View v, int width, int height) {

        // 整个View的大小

        v.layout(0, 0, width, height);

        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);

        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);

        v.measure(widthMeasureSpec, heightMeasureSpec);

        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());

    }

    /**
     * Validates the form, then chains three server steps: register, login with the same UserInfo,
     * and a ban check on the returned login token. Only when all three succeed is the top SDK
     * activity finished and sLoginInnerCallback handed the LoginResponse. A register failure shows
     * its message, while a login failure only closes the progress dialog.
     */
    private void register(){
        final UserInfo userInfo = new UserInfo();
        String account=mAccountTxt.getText().toString();
        String password=mPasswordEdt.getText().toString();
        // Only an empty account stops here. For the password, only equality of the two entries is
        // required; for example "abc" and "abd" fail with a toast.
        if("".equals(account)) {
            UiUtil.showShortToastOnUiThread(this, "帐号不能为空");
            return;
        }
        if(!password.equals(mPasswordAgainEdt.getText().toString())) {
            UiUtil.showShortToastOnUiThread(this, "两次输入的密码不一致");
            return;
        }
        userInfo.setUserAccount(account);
        userInfo.setPassword(password);
        //显示注册进度条
        UiUtil.showProgressDialog(CustomRegisterActivity.this);
        mAccountManager.register(userInfo, new UnionCallBack() {
            @Override
            public void onSuccess(Object o) {
                //处理业务
                userInfo.setRegister(true);
                // The image is made on the UI thread because inflating and drawing views needs it,
                // while the login request continues from this callback.
                runOnUiThread(() -> saveAccountToCamera(userInfo.getUserAccount(), userInfo.getPassword()));
                //如果上报媒介有用,需要保证账号注册请求成功后再走
                ZKMeidaManager.getSingleInstance().register(new String[]{"quick",userInfo.getUserAccount()});

                //接着登陆,登录可以映射成功就ok
                mAccountManager.login(CustomRegisterActivity.this, userInfo, 1, new UnionCallBack<LoginResponse>() {
                    @Override
                    public void onSuccess(LoginResponse loginResponse) {
                        // 账号是否被封判断
                        LoginManager.getInstance().checkLoginBan(CustomRegisterActivity.this, loginResponse.getLogin_token(), new UnionCallBack() {
                            @Override
                            public void onSuccess(Object o) {
                                // 关闭栈顶的Activity，这样才不会叠加
                                WeakReference<Activity> activity = SdkActivityStackManager.getInstance().popActivity();
                                if (activity != null) {
//                            注意此处应该是finish，而不是stopSelf，因为finish指代activity，而stopSelf指代service
                                    activity.get().finish();
                                }
                                UiUtil.showShortToastOnUiThread(CustomRegisterActivity.this, "快速注册登录成功～");
                                // 关闭进度条
                                UiUtil.hideProgressDialogOnUiThread(CustomRegisterActivity.this);
                                // The game-level callback is optional; when it is null the flow
                                // ends with the toast and the closed dialog.
                                if (UnionSDK.sLoginInnerCallback != null) {
                                    UnionSDK.sLoginInnerCallback.onSuccess(loginResponse);
                                }
                            }
                            @Override
                            public void onFailure(String s) {
                                // On a ban or a failed check, the registered flag is cleared, the
                                // progress dialog closes, and the message is shown and goes to the
                                // game's callback.
                                userInfo.setRegister(false);
                                UiUtil.hideProgressDialogOnUiThread(CustomRegisterActivity.this);
                                UiUtil.showShortToastOnUiThread(CustomRegisterActivity.this, s);
                                if (UnionSDK.sLoginInnerCallback != null) {
                                    UnionSDK.sLoginInnerCallback.onFailure(s);
                                }
                            }
                        });
                    }

                    // A login failure after a successful registration only closes the dialog: no
                    // toast is shown and sLoginInnerCallback is not told.
                    @Override
                    public void onFailure(String s) {
                        // 关闭进度条
                        UiUtil.hideProgressDialogOnUiThread(CustomRegisterActivity.this);
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                //注册失败弹个show
                //关闭进度条
                UiUtil.hideProgressDialogOnUiThread(CustomRegisterActivity.this);
                UiUtil.showShortToastOnUiThread(CustomRegisterActivity.this,msg);
            }
        });
    }

    /**
     * Asks the server for a proposed account and password and fills the account label and the
     * first password field. The repeat field is left as the user typed it, so the user must enter
     * the same password there before register accepts it. Both callbacks hide the progress dialog
     * first and then post their UI changes with runOnUiThread.
     */
    private void getRegisterInfo(){
        UiUtil.showProgressDialog(CustomRegisterActivity.this);
        mAccountManager.getRegisterInfo(new UnionCallBack<UserInfo>() {
            @Override
            public void onSuccess(final UserInfo userInfo) {
                UiUtil.hideProgressDialog(CustomRegisterActivity.this);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAccountTxt.setText(userInfo.getUserAccount());
                        mPasswordEdt.setText(userInfo.getPassword());

                    }
                });

            }
            @Override
            public void onFailure(final String msg) {
                //注册失败
                //关闭进度条
                UiUtil.hideProgressDialog(CustomRegisterActivity.this);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UiUtil.showShortToast(CustomRegisterActivity.this,msg);

                    }
                });

            }
        });
    }


    /**
     * 让返回键禁用
     */
    @Override
    public void onBackPressed(){

    }

    /**
     * 获取权限
     */
    private void getPermission() {
        // Registers the listener under the key "init_with_imei" first, because both branches below
        // fetch that same entry with getPermissiom. The listener only logs each outcome.
        ZKPermissionManager.getSingleInstance().createPermission("init_with_imei",this,new AbsPermissionListener(){
            @Override
            public void onGrantedPermission(int requestCode, String permission) {
                LogUtil.d("===register", "onGrantedPermission");
            }

            @Override
            public void onDeniedPermission(int requestCode, String permission) {
                LogUtil.d("===register", "onDeniedPermission");
            }

            @Override
            public void afterRequestProcess(int requestCode) {
                LogUtil.d("===register","afterRequestProcess");
            }
        });
        // The stored time marks when the explanation dialog was last shown. The dialog appears
        // only when write permission is missing and either isGetPermission reports the 48-hour
        // limit passed or the stored value is 0. The timestamp is saved before showing it, so the
        // next prompt waits another 48 hours.
        long time= PreferenceUtil.getLong(this,"permissionLimitTime");
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            && (isGetPermission(this) || time == 0)){

            long currentTimeMillis=System.currentTimeMillis();
            PreferenceUtil.putLong(this, "permissionLimitTime", currentTimeMillis);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    permissionDialog(CustomRegisterActivity.this);
                }
            });

        } else {
            LogUtil.d("===LogicAction", "没有过48小时或已经获取到权限了");
            // Otherwise the same entry requests with an empty permission string, using request
            // code 2019 as the dialog buttons do.
            ZKPermissionManager.getSingleInstance().getPermissiom("init_with_imei").requestPermissions(2019,"");
        }
    }

    /**
     * Builds a non-cancelable dialog from the custom layout. The window content is set after show
     * so that the AlertDialog's own content does not replace it. The confirm button requests write
     * and read external storage, the cancel button requests with an empty string, and both dismiss
     * the dialog.
     */
    private void permissionDialog(Context context) {
        AlertDialog.Builder build = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(UIManager.getLayout(context, "zk_permission_dialog"), null);
        final Button btn_sure = v.findViewById(UIManager.getID(context, "zk_dialog_btn_sure"));
        final Button btn_cancel = v.findViewById(UIManager.getID(context , "zk_dialog_btn_cancel"));
        final Dialog dialog = build.create();
        dialog.show();
        dialog.getWindow().setContentView(v);
        dialog.setCancelable(false);
        //确定按钮点击出发
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZKPermissionManager.getSingleInstance().getPermissiom("init_with_imei").requestPermissions(2019,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE);
                dialog.dismiss();
            }
        });
        //取消按钮点击出发
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ZKPermissionManager.getSingleInstance().getPermissiom("init_with_imei").requestPermissions(2019,"");
                dialog.dismiss();
            }
        });

    }
    /**
     * Returns true when at least 2*24*60*60*1000 = 172,800,000 ms have passed since the stored
     * time. For example, a stored 1,000,000 and a current 173,800,000 differ by exactly
     * 172,800,000, which returns true. The product fits in an int, and the subtraction is done in
     * long. With a stored 0 the difference is the whole current epoch time, so the method also
     * returns true.
     */
    private boolean isGetPermission(Context context) {
        long time=PreferenceUtil.getLong(context,"permissionLimitTime");
        long currentTimeMillis= System.currentTimeMillis();
        // 单位毫秒，相当于48个小时
        LogUtil.d("===LogicAction", "isGetPermission:time=" + time + "currentTimeMillis=" + currentTimeMillis);
        if (currentTimeMillis - time >= 2 * 24 * 60 * 60 * 1000) {
            return true;
        } else {
            return false;
        }
    }

}
