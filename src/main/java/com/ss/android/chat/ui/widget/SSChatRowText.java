/*
 * Chat row for text messages. Type-7 messages are formatted by MessageFormatter and the text of
 * their TextMessage attachment is shown. Any other type shows its content followed by the suffix
 * "立即更新", painted in the hyperlink color. The content view comes from a send-side or receive-side
 * layout, and setMessage uses the view that inflateContent stores.
 */
package com.ss.android.chat.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.ss.android.chat.R;
import com.ss.android.chat.sdk.im.ChatMessage;
import com.ss.android.chat.sdk.im.message.TextMessage;
import com.ss.android.chat.ui.messageutil.MessageFormatter;

public class SSChatRowText extends ChatRow {
    private TextView contentView;

    public SSChatRowText(Context context, boolean sendSide) {
        super(context, sendSide);
    }

    @Override
    public void setMessage(@NonNull ChatMessage message) {
        super.setMessage(message);
        // The cast below assumes fillContent leaves a TextMessage as the attachment of a type-7
        // message.
        if (message.getType() == 7) {
            MessageFormatter.fillContent(message);
            TextMessage textMessage = (TextMessage) message.getAttachment();
            contentView.setText(textMessage.text);
        } else {
            SpannableString string = new SpannableString(message.getContent() + "立即更新");
            // The span starts at the content length, so only the suffix is colored; content of 5
            // chars plus the 4-char suffix gives a span from 5 to 9.
            string.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.hyperlink)), message.getContent().length(), string.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            contentView.setText(string);
        }
    }

    @Override
    protected void inflateContent() {
        if (sendSide) {
            inflater.inflate(R.layout.sub_send_text, contentContainer);
        } else {
            inflater.inflate(R.layout.sub_receive_text, contentContainer);
        }
        // setMessage dereferences this field, so it must be assigned before any message is set.
        contentView = (TextView) contentContainer.findViewById(R.id.tv_chatcontent);
    }

    /**
     * Link span that keeps URLSpan's link styling but turns the underline off after the parent
     * applies it.
     */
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
}
