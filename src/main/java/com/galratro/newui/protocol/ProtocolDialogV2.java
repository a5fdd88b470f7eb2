/*
 * Consent dialog that switches one content view and two buttons between a main state and a confirm
 * state. The host must call setContext, the text setters and setCallBack before showing it,
 * because onCreateView reads those fields directly and the button handlers call callBack directly.
 */
package com.galratro.newui.protocol;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.res.UIManager;
import com.galratro.core.utils.PreferenceUtil;

/**
 * 用户协议弹窗，不可取消。同意：保存 isAgree 并 onSuccess；不同意：换成确认内容，
 * 可以回去查看协议，或 onFailure 并关闭 setContext 给的界面。
 */
public class ProtocolDialogV2 extends DialogFragment {

    /**
     * Host Activity used for resource lookup, preferences and finishing on exit; set by
     * setContext, not taken from getActivity.
     */
    private Activity context;
    private String main_title;
    private String main_content;
    private String agree_button;
    private String disagree_button;
    private String confirm_content;
    private String review_button;
    private String exit_button;
    private UnionCallBack callBack;

    private TextView mContentTxt;
    private Button mPositiveBtn;
    private Button mNegativeBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setCancelable(false);
        // The layout and views are looked up by name through UIManager against the host context,
        // so all four ids must exist in the app's resources.
        View view = inflater.inflate(UIManager.getLayout(context, "zk_newui_protocol_dialog"), container, false);
        TextView titleTxt = view.findViewById(UIManager.getID(context, "zk_protocol_title"));
        mContentTxt = view.findViewById(UIManager.getID(context, "zk_protocol_content"));
        mPositiveBtn = view.findViewById(UIManager.getID(context, "zk_protocol_positive_btn"));
        mNegativeBtn = view.findViewById(UIManager.getID(context, "zk_protocol_negative_btn"));
        titleTxt.setText(main_title);
        // Always opens in the main state, including when the view is recreated.
        showMain();
        return view;
    }

    private void showMain() {
        mContentTxt.setText(main_content);
        // Both states reuse the same two buttons. Each switch installs new click listeners that
        // replace the old ones, so a button never runs the other state's action.
        mPositiveBtn.setText(agree_button);
        mPositiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved before dismiss and the callback, so the flag is stored even if the
                // callback throws.
                PreferenceUtil.putBoolean(context, "isAgree", true);
                dismiss();
                callBack.onSuccess(null);
            }
        });
        mNegativeBtn.setText(disagree_button);
        mNegativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the texts and listeners in place; the dialog stays open.
                showConfirm();
            }
        });
    }

    private void showConfirm() {
        mContentTxt.setText(confirm_content);
        mPositiveBtn.setText(review_button);
        mPositiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the main texts and handlers, so the user can still agree.
                showMain();
            }
        });
        mNegativeBtn.setText(exit_button);
        mNegativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit label text itself is passed as the failure message. The callback runs
                // before the dialog closes and before the host Activity is finished.
                callBack.onFailure(exit_button);
                dismiss();
                context.finish();
            }
        });
    }

    public void setContext(Activity context) {
        this.context = context;
    }

    public void setMain_title(String main_title) {
        this.main_title = main_title;
    }

    public void setMain_content(String main_content) {
        this.main_content = main_content;
    }

    public void setAgree_button(String agree_button) {
        this.agree_button = agree_button;
    }

    public void setDisagree_button(String disagree_button) {
        this.disagree_button = disagree_button;
    }

    public void setConfirm_content(String confirm_content) {
        this.confirm_content = confirm_content;
    }

    public void setReview_button(String review_button) {
        this.review_button = review_button;
    }

    public void setExit_button(String exit_button) {
        this.exit_button = exit_button;
    }

    public void setCallBack(UnionCallBack callBack) {
        this.callBack = callBack;
    }
}
