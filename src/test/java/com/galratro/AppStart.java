/*
 * Walks the app screen by screen. After each activity is set up, it drains the main looper for
 * about 3 s, prints the visible texts of the window and of any showing dialog, then builds
 * whatever activity that screen started next. It stops when a screen starts none.
 */
package com.galratro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galratro.newui.ProtocolActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.SdkServer;

/**
 * The start (README): launches the app as the phone's launcher does, under Robolectric, against
 * the server stand-in on a free local port, and prints each screen that opens with the texts it
 * shows. It asserts nothing and runs only when named.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        SdkServer server = new SdkServer(0, 0);
        // The app's requests go to zk.host, so it is set to the port start() returns before the
        // first activity is built.
        System.setProperty("zk.host", "http://127.0.0.1:" + server.start());
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(ProtocolActivity.class, intent).setup().get();
        while (activity != null) {
            // 60 rounds of idling plus a 50 ms sleep give background answers about 3 s to arrive
            // and run on the main looper before the screen is printed.
            for (int i = 0; i < 60; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            System.out.println("== " + activity.getClass().getName() + texts(activity.getWindow().getDecorView()));
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    System.out.println("   dialog:" + texts(dialog.getWindow().getDecorView()));
                }
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            // An intent without a component, such as a page opened by address, cannot be built as
            // an activity. Only its data is printed, and the following started intent becomes the
            // next screen. At most one such intent per screen is passed over.
            if (next != null && next.getComponent() == null) {
                System.out.println("== opens " + next.getDataString());
                next = shadowOf(activity).getNextStartedActivity();
            }
            // The started activity is rebuilt from its component's class name with its own intent,
            // so any extras it was given reach it.
            activity = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        server.stop();
    }

    /**
     * Returns one line per non-empty TextView, found depth-first in child order. Any view that is
     * not VISIBLE, INVISIBLE included, drops its whole subtree.
     */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text.length() > 0 ? "\n   [" + text + "]" : "";
        }
        StringBuilder builder = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                builder.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return builder.toString();
    }
}
