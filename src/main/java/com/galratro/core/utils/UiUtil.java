/*
 * Toast, progress-dialog and password-field helpers for SDK screens. Toasts can be posted to the
 * main looper from any thread. The progress dialog is one static instance shared by all callers,
 * replaced on each show and cleared on hide.
 */
package com.galratro.core.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.Toast;

public class UiUtil {

    // 同一时间只显示一个进度条
    private static ProgressDialog sProgressDialog;

    /**
     * Must run on a thread with a Looper, normally the main thread; network callbacks should use
     * the OnUiThread variants instead.
     */
    public static void showShortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 任何线程都可以调用，提示在主线程弹出
     */
    public static void showShortToastOnUiThread(final Context context, final String msg) {
        showToastOnUiThread(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showLongToastOnUiThread(final Context context, final String msg) {
        showToastOnUiThread(context, msg, Toast.LENGTH_LONG);
    }

    private static void showToastOnUiThread(final Context context, final String msg, final int duration) {
        // Queued on the main looper through a new Handler, so the toast appears asynchronously
        // even when the caller is already on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, duration).show();
            }
        });
    }

    public static void showProgressDialog(Activity activity) {
        // Any dialog still showing is dismissed first, so two dialogs never stack.
        hideProgressDialog(activity);
        sProgressDialog = new ProgressDialog(activity);
        sProgressDialog.setMessage("加载中...");
        // Not cancelable, so only hideProgressDialog closes it.
        sProgressDialog.setCancelable(false);
        sProgressDialog.show();
    }

    /**
     * Dialog.dismiss 本身会转到对话框所在的线程执行，所以这里任何线程都可以调用
     */
    public static synchronized void hideProgressDialog(Context context) {
        if (sProgressDialog != null) {
            sProgressDialog.dismiss();
            // Cleared so that the next hide call does nothing.
            sProgressDialog = null;
        }
    }

    public static void hideProgressDialogOnUiThread(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog(activity);
            }
        });
    }

    /**
     * 切换密码明文/密文显示，光标保持在末尾
     */
    public static void setPasswordVisibility(boolean shown, EditText editText) {
        editText.setTransformationMethod(shown ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        editText.setSelection(editText.getText().length());
    }
}
