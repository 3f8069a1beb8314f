/*
 * Row for magic expression messages. It inflates a send or receive layout holding one image. After
 * the base binding, it looks up the attachment's name in EmojiconData and shows that emoji's label
 * as an image URI. An unknown name or another attachment type leaves the image as it was.
 */
package com.ss.android.chat.ui.widget;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.chat.R;
import com.ss.android.chat.sdk.im.ChatMessage;
import com.ss.android.chat.sdk.im.message.MagicExpressMessage;
import com.ss.android.chat.ui.messageutil.MessageFormatter;
import com.ss.android.chat.ui.widget.express.EmojiconData;
import com.ss.android.chat.ui.widget.express.ExpressEmoji;

public class MagicExpressRow extends ChatRow {

    private SimpleDraweeView magicImageView;

    public MagicExpressRow(Context context, boolean sendSide) {
        super(context, sendSide);
    }

    @Override
    protected void inflateContent() {
        if (sendSide) {
            inflater.inflate(R.layout.sub_send_magic_express, contentContainer);
        } else {
            inflater.inflate(R.layout.sub_receive_magic_express, contentContainer);
        }
        // Assigned inside inflateContent, which runs during the ChatRow constructor; the field has
        // no initializer to overwrite it afterwards.
        magicImageView = (SimpleDraweeView) contentContainer.findViewById(R.id.image);
    }

    @Override
    public void setMessage(ChatMessage item) {
        // Content is filled before the base binding runs and before the attachment is read.
        MessageFormatter.fillContent(item);
        super.setMessage(item);
        if (item.getAttachment() instanceof MagicExpressMessage) {
            MagicExpressMessage msg = (MagicExpressMessage) item.getAttachment();
            ExpressEmoji emoji = EmojiconData.findByCode(msg.name);
            if (emoji != null) {
                magicImageView.setImageURI(Uri.parse(emoji.label));
            }
        }
    }
}
