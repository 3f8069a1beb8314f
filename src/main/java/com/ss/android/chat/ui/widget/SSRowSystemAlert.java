/*
 * Frame view that shows a system message's content as HTML with clickable links. The constructor
 * adds a layout to this frame and keeps its text view. setMessage then parses the content, enables
 * link movement, and swaps each URL span for one drawn without an underline. The order matters,
 * because the spans are edited on the text the view holds after link movement is set.
 */
package com.ss.android.chat.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ss.android.chat.R;
import com.ss.android.chat.sdk.im.ChatMessage;

/**
 * 系统消息展示
 */
public class SSRowSystemAlert extends FrameLayout {

    private TextView messageView;

    static class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }

    }

    public SSRowSystemAlert(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // Fills the parent's width and wraps the height of the text.
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the inflated views are added to this frame directly.
        inflater.inflate(R.layout.merge_system_msg, this, true);
        messageView = (TextView) findViewById(R.id.text);
    }

    public void setMessage(@NonNull ChatMessage message) {
        messageView.setText(Html.fromHtml(message.getContent()));
        // Setting LinkMovementMethod makes TextView store its text as Spannable, which is what
        // allows the cast on the next line.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        // Spans are edited on the view's own text, so the change shows without another setText.
        replaceUrlSpans((Spannable) messageView.getText());
    }

    /**
     * 去掉超链的下划线
     */
    private static void replaceUrlSpans(Spannable content) {
        // The spans are collected into an array first, so removing and adding spans inside the
        // loop does not affect the iteration.
        URLSpan[] spans = content.getSpans(0, content.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = content.getSpanStart(span);
            int end = content.getSpanEnd(span);
            // The old span is removed before its replacement is added over the same range, so each
            // link ends up with exactly one span.
            content.removeSpan(span);
            // The URL is read from the removed span before the local reference is replaced.
            span = new URLSpanNoUnderline(span.getURL());
            content.setSpan(span, start, end, 0);
        }
    }
}
