/*
 * Builds the agreement sentence as spannable text in which the two titles are tappable, coloured
 * spans. A tap reads the address saved under that title's preference key at that moment and opens
 * it with an ACTION_VIEW intent.
 */
package com.galratro.newui.protocol;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.galratro.core.utils.PreferenceUtil;

public class ProtocolManager {

    /**
     * “我已阅读并同意《用户协议》和《隐私政策》”，两个标题用给定的颜色，点击时打开 ProtocolActivity 保存的地址
     */
    public static SpannableStringBuilder makeProtocolString(Context context, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder("我已阅读并同意");
        // The key, not the address, is captured here, so an address saved after the text is built
        // is still the one opened.
        appendLink(builder, context, "《用户协议》", "USER_PROTOCOL_URL", color);
        builder.append("和");
        appendLink(builder, context, "《隐私政策》", "PRIVACY_PROTOCOL_URL", color);
        return builder;
    }

    /**
     * Appends the title and spans exactly its characters, because start is taken before the
     * append. For example, after the 7-character opening words, the 6-character first title is
     * spanned from 7 to 13.
     */
    private static void appendLink(SpannableStringBuilder builder, final Context context, String title,
                                   final String urlKey, final int color) {
        int start = builder.length();
        builder.append(title);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // PreferenceUtil is read on every tap, with this span's key.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PreferenceUtil.getString(context, urlKey))));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Replaces the default link look: the given colour is used in place of the theme's
                // link colour, and no underline is drawn.
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
