/*
 * Keeps one ZKPermission per name, each tied to an Activity and a listener. A caller creates or
 * replaces an entry with createPermission, then calls requestPermissions. When the system answers,
 * BaseActivity forwards the result here and every stored entry is offered it, but only the entry
 * waiting on that request code reacts.
 */
package com.galratro.core.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.zkyouxi.permission.AbsPermissionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按名字管理权限申请，申请结果由 BaseActivity.onRequestPermissionsResult 交回这里。
 */
public class ZKPermissionManager {

    private static final ZKPermissionManager sInstance = new ZKPermissionManager();

    private final Map<String, ZKPermission> mPermissions = new HashMap<>();

    public static ZKPermissionManager getSingleInstance() {
        return sInstance;
    }

    public synchronized ZKPermission createPermission(String name, Activity activity, AbsPermissionListener listener) {
        ZKPermission permission = new ZKPermission(activity, listener);
        // Reusing a name replaces the earlier entry, which then stops receiving results.
        mPermissions.put(name, permission);
        return permission;
    }

    public synchronized ZKPermission getPermissiom(String name) {
        return mPermissions.get(name);
    }

    public synchronized void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (ZKPermission permission : mPermissions.values()) {
            permission.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public static class ZKPermission {

        private final Activity mActivity;
        private final AbsPermissionListener mListener;
        // 正在等待系统结果的请求码，-1 表示没有
        private int mRequestCode = -1;

        ZKPermission(Activity activity, AbsPermissionListener listener) {
            mActivity = activity;
            mListener = listener;
        }

        /**
         * 跳过空的和已授予的权限，其余的向系统申请；没有要申请的就直接 afterRequestProcess
         */
        public void requestPermissions(int requestCode, String... permissions) {
            // Example: asked for CAMERA and an empty string while CAMERA is already granted,
            // requests stays empty, so the listener is answered at once with no system dialog.
            List<String> requests = new ArrayList<>();
            for (String permission : permissions) {
                if (!TextUtils.isEmpty(permission)
                        && ActivityCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                    requests.add(permission);
                }
            }
            if (requests.isEmpty()) {
                mListener.afterRequestProcess(requestCode);
                return;
            }
            // Stored before the system call so the matching result can be recognised; a second
            // request made before the answer overwrites it.
            mRequestCode = requestCode;
            ActivityCompat.requestPermissions(mActivity, requests.toArray(new String[0]), requestCode);
        }

        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != mRequestCode) {
                return;
            }
            // Cleared first, so a repeated delivery of the same code is ignored.
            mRequestCode = -1;
            // permissions and grantResults are parallel arrays from the system, walked by index;
            // afterRequestProcess always follows the per-permission calls.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    mListener.onGrantedPermission(requestCode, permissions[i]);
                } else {
                    mListener.onDeniedPermission(requestCode, permissions[i]);
                }
            }
            mListener.afterRequestProcess(requestCode);
        }
    }
}
