/*
 * Subclasses must call through to these overrides. Skipping super.onCreate leaves the screen off
 * the stack, and skipping super.onRequestPermissionsResult means no ZKPermission listener hears
 * back.
 */
package com.galratro.newui.base;

import android.app.Activity;
import android.os.Bundle;

import com.galratro.core.manager.SdkActivityStackManager;
import com.galratro.core.permission.ZKPermissionManager;

/**
 * SDK 界面的基类：进出 SdkActivityStackManager，把权限申请的结果交给 ZKPermissionManager。
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkActivityStackManager.getInstance().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        SdkActivityStackManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ZKPermissionManager.getSingleInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The three init hooks are declared but never called here; each subclass decides when to run
     * them.
     */
    protected abstract void initView();

    protected abstract void initVariable();

    protected abstract void initListener();
}
