package com.zkyouxi.permission;

/**
 * Stand-in for the permission library's listener type: told of each permission's answer, then
 * once the request is done.
 */
public abstract class AbsPermissionListener {

    public abstract void onGrantedPermission(int requestCode, String permission);

    public abstract void onDeniedPermission(int requestCode, String permission);

    public abstract void afterRequestProcess(int requestCode);
}
