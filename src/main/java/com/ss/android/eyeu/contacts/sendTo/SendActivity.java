/*
 * Lets the user pick recipients for either a media item (send type 1) or a friend's contact card
 * (send type 2), then hands the selection to MainActivity. The static intent builders set extras
 * that initData reads back under the same keys. initViews shows SendFragment under the tag "send",
 * and showFriendsList swaps in SendFriendFragment under "friends" on the back stack. Both
 * fragments call selectFriend and syncSelection, which share the selectedFriends map keyed by
 * user_id, and the search box forwards its text to whichever fragment showingFriends names. The
 * send button ends in finishWithSelection, while share() posts the media straight to a social
 * platform.
 */
package com.ss.android.eyeu.contacts.sendTo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ss.android.chat.sdk.im.JsonUtils;
import com.ss.android.chat.sdk.im.message.VideoMessage;
import com.ss.android.eyeu.MainActivity;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.BackActivity;
import com.ss.android.eyeu.common.debug.DebugUtils;
import com.ss.android.eyeu.common.main.AccountManager;
import com.ss.android.eyeu.common.util.ExceptionLogger;
import com.ss.android.eyeu.common.util.ShareCallbackAdapter;
import com.ss.android.eyeu.common.utils.ToastUtils;
import com.ss.android.eyeu.contacts.SystemContact.ContactsSystemActivity;
import com.ss.android.eyeu.event.EventLogger;
import com.ss.baselibrary.retrofitMode.mode.contact.EyeuFriends;
import com.ss.eyeu.share.core.SocializeMedia;
import com.ss.eyeu.share.core.handler.base.ShareHandler;
import com.ss.eyeu.share.core.shareparam.ShareImage;
import com.ss.eyeu.share.core.shareparam.ShareParamImage;
import com.ss.eyeu.share.core.shareparam.ShareParamVideo;
import com.ss.eyeu.share.core.shareparam.ShareVideo;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class SendActivity extends BackActivity implements View.OnClickListener {
    @Bind(R.id.contacts_send_content)
    LinearLayout sendContent;
    @Bind(R.id.contacts_send)
    View sendBtn;

    @Bind(R.id.bar_title)
    TextView titile;
    @Bind(R.id.ivClearText)
    View clearText;
    @Bind(R.id.empty_text)
    View emptyView;
    @Bind(R.id.et_search)
    EditText searchText;

    private LayoutInflater inflater;

    /**
     * Current recipients keyed by user_id. The 24H entry sits under key -1, which is how onClick
     * detects it, and both fragment lists read and write this one map.
     */
    private HashMap<Long, EyeuFriends> selectedFriends;
    /**
     * 1 for media, 2 for a contact card. initData sets it from the intent and uses 1 when the
     * extra is absent.
     */
    private int sendType = 0;
    /**
     * True while SendFriendFragment is on top. It picks the fragment tag that the search box
     * filters and is reset by onBackPressed.
     */
    private boolean showingFriends = false;
    /**
     * Static so SendFragment can read this entry as SendActivity.myFriend. It is created in
     * initData and set to null in onDestroy, so it only exists while this screen is live.
     */
    public static EyeuFriends myFriend;
    private EyeuFriends sharedFriend;

    /**
     * Stays -1 until read from the intent. share and buildShareUrl treat 1 as an image and any
     * other value as video.
     */
    private int mediaType = -1;
    private Uri editedFileUri;
    private String mediaJson;
    private Uri coverUri;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_send_list);
        ButterKnife.bind(this);

        setToolbarTitle("发送至");

        initData();
        initViews();
    }

    /**
     * 分享名片
     */
    public static Intent friendShareIntent(Context context, EyeuFriends friend) {
        Intent intent = new Intent(context, SendActivity.class);
        intent.putExtra("send_type", 2);
        intent.putExtra("friend_data", friend);
        return intent;
    }

    /**
     * 发送媒体文件
     */
    public static Intent mediaShareIntent(Context context, int mediaType, Uri editedFileUri, Uri editedCover, String mediaJson) {
        Intent intent = new Intent(context, SendActivity.class);
        intent.putExtra("send_type", 1);
        // The key spelling "meida_type_key" is used as is by every reader and writer in this
        // class, so it must stay identical everywhere.
        intent.putExtra("meida_type_key", mediaType);
        intent.putExtra("edited_file_uri_key", editedFileUri);
        intent.putExtra("edited_cover_uri_key", editedCover);
        intent.putExtra("media_file_video_message", mediaJson);
        return intent;
    }

    private void initData() {
        // Pseudo-friend with user_id -1 that stands for posting to 24H. SendFragment lists it, and
        // onClick and finishWithSelection recognise it by that id.
        myFriend = new EyeuFriends();
        myFriend.user_id = -1;
        myFriend.phone = "";
        myFriend.image_url = "";
        myFriend.sortLetters = "";
        myFriend.name = "我的24H";

        inflater = getLayoutInflater();
        selectedFriends = new HashMap<>();

        Intent intent = getIntent();
        if (intent != null) {
            // A missing intent leaves sendType at 0, which falls to the media check below and
            // finishes because mediaType stays -1.
            sendType = intent.getIntExtra("send_type", 1);
            if (sendType == 2)
                sharedFriend = intent.getParcelableExtra("friend_data");
            else {
                mediaType = intent.getIntExtra("meida_type_key", 0);
                editedFileUri = intent.getParcelableExtra("edited_file_uri_key");
                coverUri = intent.getParcelableExtra("edited_cover_uri_key");
                mediaJson = intent.getStringExtra("media_file_video_message");
            }
        }
        if (sendType == 2) {
            if (sharedFriend == null) {
                finish();
            }
        } else {
            // Media mode needs a positive type and a file, and a card share needs the friend;
            // otherwise the screen closes.
            if (mediaType <= 0 || editedFileUri == null) {
                finish();
            }
        }
        showingFriends = false;
    }

    private void initViews() {
        clearText.setOnClickListener(this);
        sendBtn.setOnClickListener(this);

        searchText.setHint("搜索好友");
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters whichever fragment is on screen, using the same tags the fragments were
                // added with.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(showingFriends ? "friends" : "send");
                if (fragment instanceof SearchCallback) {
                    SearchCallback callBack = (SearchCallback) fragment;
                    String text = searchText.getText().toString();
                    // Empty text restores the full list. Otherwise the empty view stays visible
                    // unless filter reports at least one match.
                    if (TextUtils.isEmpty(text)) {
                        clearText.setVisibility(View.INVISIBLE);
                        emptyView.setVisibility(View.GONE);
                        callBack.refresh();
                    } else {
                        clearText.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.VISIBLE);
                        if (callBack.filter(text)) {
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        SendFragment sendFragment = new SendFragment();
        Bundle bundle = new Bundle();
        // The fragment chooses its list layout from this send type.
        bundle.putInt("send_type", sendType);
        sendFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content,
                sendFragment, "send").commit();
    }

    public void showFriendsList() {
        titile.setText("发送至我的好友");
        showingFriends = true;
        // Added to the back stack so Back returns to the "send" fragment, and onBackPressed then
        // restores the title and flag.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_content, new SendFriendFragment(), "friends")
                .addToBackStack(null)
                .commit();
    }

    /**
     * 社交媒体分享
     */
    public void share(SocializeMedia type) {
        ShareHandler shareClient = com.ss.eyeu.share.ShareManager.getInstance().getHandler(this, type);
        int msgId;
        // mediaType 1 selects the image title and parameters; every other value is handled as
        // video.
        if (mediaType == 1) {
            msgId = R.string.share_title;
        } else {
            msgId = R.string.share_title_video;
        }

        String share_title = getString(msgId);
        String share_url = buildShareUrl(share_title);
        try {
            if (shareClient != null) {
                if (mediaType == 1) {
                    ShareParamImage paramImage = new ShareParamImage(share_title, getString(R.string.share_message_image), share_url);
                    paramImage.setImage(new ShareImage(new File(editedFileUri.getPath())));
                    shareClient.share(paramImage, new ShareCallbackAdapter());
                } else {
                    // WeChat targets get the video message text as the title, and other platforms
                    // get the share title.
                    boolean isWXApi = type.equals(SocializeMedia.WEIXIN) || type.equals(SocializeMedia.WEIXIN_Timeline);
                    String videoTitle = getString(R.string.share_message_video);
                    ShareParamVideo paramVideo = new ShareParamVideo(isWXApi ? videoTitle : share_title,
                            videoTitle, share_url);
                    // Video shares use the cover image as the thumbnail and the built page URL as
                    // the video link, so coverUri must be set here.
                    ShareImage shareImage = new ShareImage(new File(coverUri.getPath()));
                    paramVideo.setVideo(new ShareVideo(shareImage, share_url, "VIDEO"));
                    shareClient.share(paramVideo, new ShareCallbackAdapter());
                }
            }
        } catch (Exception e) {
            ExceptionLogger.logException(e, this);
        }
    }

    private String buildShareUrl(String share_title) {
        StringBuilder builder = new StringBuilder();
        // Release builds use https and debug builds use http. The host and path come from the
        // share_target_url resource.
        if (!DebugUtils.isDebug()) {
            builder.append("https://");
        } else {
            builder.append("http://");
        }

        builder.append(getString(R.string.share_target_url));
        Uri uri = Uri.parse(builder.toString());
        uri = uri.buildUpon().build();
        // For an image the result is scheme + target + ?title=<title>&share_type=image.
        uri = uri.buildUpon().appendQueryParameter("title", share_title).build();

        if (mediaType == 1) {
            uri = uri.buildUpon().appendQueryParameter("share_type", "image").build();
        } else {
            // Video links take video_id and img_url from mediaJson parsed as a VideoMessage, plus
            // a share_title made of the current user name and a fixed suffix.
            VideoMessage message = JsonUtils.GSON.fromJson(mediaJson, VideoMessage.class);
            uri = uri.buildUpon().appendQueryParameter("share_type", "video").build();
            uri = uri.buildUpon().appendQueryParameter("share_title", ((AccountManager) AccountManager.getInstance()).getUserName() + "的视频").build();
            uri = uri.buildUpon().appendQueryParameter("video_id", message.videoId).build();
            uri = uri.buildUpon().appendQueryParameter("img_url", message.cover).build();
        }

        return uri.toString();
    }

    @Override
    public void onBackPressed() {
        // Resets the title and the search target before popping. This also runs when the "send"
        // fragment is on top.
        titile.setText("发送至");
        showingFriends = false;
        super.onBackPressed();
    }

    /**
     * 选择好友
     */
    public boolean selectFriend(EyeuFriends friend) {
        if (friend == null) return false;
        // Refuses to send a contact card to the person it describes. Returning false tells the
        // caller the selection was not taken.
        if (sendType == 2 && sharedFriend != null && sharedFriend.user_id == friend.user_id) {
            ToastUtils.showToast(this, "不能将名片分享给本人");
            return false;
        }
        if (selectedFriends != null) {
            sendContent.removeAllViews();
            // The friend's isSelect flag must already hold the new state: true adds it and false
            // removes it. The chip row is then rebuilt from the whole map, skipping nameless
            // entries, so selecting the same friend twice just replaces the same key.
            if (friend.isSelect) {
                selectedFriends.put(friend.user_id, friend);
            } else {
                selectedFriends.remove(friend.user_id);
            }

            for (EyeuFriends selectedFriend : selectedFriends.values()) {
                if (!TextUtils.isEmpty(selectedFriend.name)) {
                    TextView textView = (TextView) inflater.inflate(R.layout.contact_item_send, sendContent, false);
                    textView.setText(selectedFriend.name);
                    sendContent.addView(textView);
                }
            }
        }
        return true;
    }

    /**
     * 同步选择
     */
    public void syncSelection(List<EyeuFriends> friends) {
        // Copies the activity's selection onto a freshly loaded list so rows show the right state
        // after switching fragments. Entries with user_id <= 0, such as the 24H entry, are left
        // alone, and with nothing selected every other row is cleared.
        if (friends == null || friends.isEmpty()) return;

        if (selectedFriends == null || selectedFriends.isEmpty()) {
            for (EyeuFriends friend : friends) {
                if (friend != null && friend.user_id > 0)
                    friend.isSelect = false;
            }
        } else {
            for (EyeuFriends friend : friends) {
                if (friend != null && friend.user_id > 0 && selectedFriends.containsKey(friend.user_id))
                    friend.isSelect = selectedFriends.get(friend.user_id).isSelect;
            }
        }
    }

    /**
     * 搜索回调
     */
    public interface SearchCallback {
        void refresh();

        boolean filter(String text);
    }

    @Override
    public void onClick(View v) {
        if (v == null) return;
        switch (v.getId()) {
            case R.id.contacts_send:
                if (selectedFriends != null && !selectedFriends.isEmpty()) {
                    // The 24H entry is keyed by -1, and byFriend is true only when exactly one
                    // recipient is chosen. For example, {24H} alone gives byStory true and
                    // byFriend true.
                    boolean byStory = selectedFriends.containsKey(-1L);
                    boolean byFriend = selectedFriends.size() == 1;
                    finishWithSelection(byStory, byFriend);
                }
                break;
            case R.id.ivClearText:
                searchText.setText("");
                break;
        }
    }

    private void finishWithSelection(boolean containsStory, boolean byFriend) {
        Intent intent = new Intent();
        // Leaves out the 24H slot, so the array holds only real user ids. For example, {-1, 42, 7}
        // gives length 2, filled from the end in the map's iteration order.
        long[] userIds = new long[containsStory ? selectedFriends.size() - 1 : selectedFriends.size()];
        int count = userIds.length;
        for (EyeuFriends friend : selectedFriends.values()) {
            if (friend != null && friend.user_id != -1) {
                if (count >= 0) {
                    userIds[--count] = friend.user_id;
                }
            }
        }
        intent.putExtra("send_list_userid", userIds);
        intent.putExtra("send_type", sendType);

        // Card shares pass only the recipients and the friend, while media sends also carry
        // everything MainActivity needs to post the media.
        if (sendType == 2) {
            intent.setClass(this, MainActivity.class);
            intent.putExtra("friend_data", sharedFriend);
            startActivity(intent);
        } else {
            intent.putExtra("contain_story", containsStory);
            intent.putExtra("meida_type_key", mediaType);
            intent.putExtra("edited_file_uri_key", editedFileUri);
            intent.putExtra("edited_cover_uri_key", coverUri);
            intent.putExtra("media_file_video_message", mediaJson);
            // SINGLE_TOP lets an existing MainActivity at the top of the stack take the intent
            // instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setClass(this, MainActivity.class);
            // Tab 2 is chosen only when the 24H entry is the sole recipient; any friend in the set
            // gives tab 0.
            intent.putExtra("select_tab", byFriend && containsStory ? 2 : 0);
            if (containsStory) {
                EventLogger.onEvent("post_24h_succeed");
            } else {
                EventLogger.onEvent("sent_to_friends_succeed");
            }
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static entry shared with SendFragment and releases the share handlers used by
        // share().
        myFriend = null;
        com.ss.eyeu.share.ShareManager.getInstance().release();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share manager so platform share flows that return through
        // activity results can complete.
        com.ss.eyeu.share.ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void openSystemContacts() {
        // Passes the edited media file on to the system contacts screen.
        startActivity(ContactsSystemActivity.createIntent(this, editedFileUri));
    }
}
