package com.ss.android.chat.ui.widget;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ss.android.chat.R;
import com.ss.android.chat.sdk.im.ChatMessage;
import com.ss.android.chat.sdk.im.MessageFactory;
import com.ss.android.chat.sdk.im.message.TextMessage;
import com.ss.android.chat.ui.ChatUserProvider;
import com.ss.android.chat.ui.ChatUserRegistry;
import com.ss.android.mediaselector.util.ImageLoader;
import com.ss.baselibrary.retrofitMode.mode.contact.EyeuFriends;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** A text row shows the message's text and its sender; a sent row that failed shows the resend icon. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatRowTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        com.facebook.soloader.SoLoader.setInTestMode();
        Fresco.initialize(app);
        ImageLoader.init(app);
        ChatUserRegistry.setProvider(new ChatUserProvider() {
            public String getNickname() { return "me"; }
            public String getAvatarUrl() { return ""; }
            public int getUserId() { return 0; }
            public EyeuFriends findFriend(String uid) {
                EyeuFriends friend = new EyeuFriends();
                friend.name = "friend " + uid;
                friend.image_url = "";
                return friend;
            }
        });
    }

    private static ChatMessage textMessage(String text) {
        TextMessage body = new TextMessage();
        body.text = text;
        ChatMessage message = MessageFactory.createTextMessage("43", body);
        message.setFromId(78);
        return message;
    }

    @Test
    public void textRowsShowTextSenderAndSendState() {
        SSChatRowText received = new SSChatRowText(RuntimeEnvironment.getApplication(), false);
        ChatMessage message = textMessage("hello");
        message.flagged = true;
        received.setMessage(message);
        assertEquals("hello", ((TextView) received.findViewById(R.id.tv_chatcontent)).getText().toString());
        assertEquals("friend 78", ((TextView) received.findViewById(R.id.tv_userid)).getText().toString());
        assertEquals(View.VISIBLE, received.findViewById(R.id.timestamp).getVisibility());

        SSChatRowText sent = new SSChatRowText(RuntimeEnvironment.getApplication(), true);
        ChatMessage failed = textMessage("lost");
        failed.setSendStatus(3);
        sent.setMessage(failed);
        assertEquals(View.VISIBLE, sent.findViewById(R.id.msg_status).getVisibility());
        assertEquals(View.GONE, sent.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.GONE, sent.findViewById(R.id.timestamp).getVisibility());
    }
}
