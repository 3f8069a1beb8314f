/*
 * Shows up to three suggested-friend rows inside a vertical linear layout, below a session hint
 * and above a footer. The rows and footer are built once in the constructors and then reused.
 * setRecommendations binds the first three entries, hides unused rows, and picks the footer mode
 * from the list size and the contacts-authorization setting. Each row sends an ignore or add
 * request and updates itself on success. The footer opens the friends screen or the app's settings
 * page, depending on its mode.
 */
package com.ss.android.eyeu.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ss.android.chat.ui.util.ChatUiUtils;
import com.ss.android.chat.ui.widget.AvatarView;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.common.main.MainSettings;
import com.ss.android.eyeu.common.network.ApiFactory;
import com.ss.android.eyeu.common.stats.event.EventLogger;
import com.ss.android.eyeu.common.utils.ToastUtils;
import com.ss.android.eyeu.contacts.FriendsActivity;
import com.ss.android.mediaselector.util.ImageLoader;
import com.ss.baselibrary.network.retrofit.ResponseCallback;
import com.ss.baselibrary.retrofitMode.api.ContactsApi;
import com.ss.baselibrary.retrofitMode.mode.contact.EyeuFriendsRecommend;

import java.util.ArrayList;
import java.util.List;

public class SuggestFriendsLayout extends LinearLayout {


  /**
   * One suggested user. Ignore and add each send a request. Only on success is the acted-on
   * recommend's flag set to 1, and, if it is still bound, both buttons hidden and the hint shown.
   */
  static class SuggestViewHolder implements OnClickListener {

    private View rootView;

    @Bind(R.id.avatar) AvatarView avatarView;
    @Bind(R.id.user_title) TextView userTitle;
    @Bind(R.id.brief) TextView brief;
    @Bind(R.id.ignore) View ignoreBtn;
    @Bind(R.id.add) View addBtn;

    @Bind(R.id.action_hint) TextView actionHintText;

    /**
     * Entry currently shown; it is replaced on every bind and compared by reference in the request
     * callbacks.
     */
    private EyeuFriendsRecommend recommend;


    SuggestViewHolder(LayoutInflater inflater) {
      // Inflated with no parent, so the row's size comes from the explicit params set below: full
      // width, 82dp tall.
      rootView = inflater.inflate(R.layout.item_suggest_friends, null);

      ButterKnife.bind(this, rootView);
      int height = ChatUiUtils.dipToPx(rootView.getContext(), 82);
      LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
      rootView.setLayoutParams(layoutParams);
      ignoreBtn.setOnClickListener(this);
      addBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      if (v == ignoreBtn) {
        EventLogger.onEvent("ignore_recommend_friends");
        ContactsApi contactsApi = ApiFactory.create(ContactsApi.class);
        // Captured at click time so the callback flags the entry that was acted on, even if the
        // row is rebound before the response arrives.
        final EyeuFriendsRecommend target = recommend;
        // When no API instance is returned, the event is still logged, but no request is sent and
        // the row is left as is.
        if (contactsApi != null) {
          contactsApi.friendAction(recommend.user_id, "ignore")
              .enqueue(new ResponseCallback<Void>() {
                @Override
                public void onSuccess(Void v) {
                  super.onSuccess(v);
                  target.ignore = 1;
                  // Reference check: if setRecommendations rebound this row to another entry
                  // meanwhile, the flag is still set but the visible row is left alone.
                  if (recommend != target) {
                    return;
                  }
                  addBtn.setVisibility(GONE);
                  ignoreBtn.setVisibility(GONE);
                  actionHintText.setText("已忽略");
                  actionHintText.setVisibility(VISIBLE);
                }
              });
        }
      } else if (v == addBtn) {
        EventLogger.onEvent("add_recommend_friends");
        ContactsApi contactsApi = ApiFactory.create(ContactsApi.class);
        final EyeuFriendsRecommend target = recommend;
        if (contactsApi != null) {
          contactsApi.addFriend(recommend.user_id, recommend.source, 1)
              .enqueue(new ResponseCallback<Void>() {
                @Override
                public void onSuccess(Void v) {
                  super.onSuccess(v);
                  target.add = 1;
                  if (recommend != target) {
                    return;
                  }
                  addBtn.setVisibility(GONE);
                  ignoreBtn.setVisibility(GONE);
                  actionHintText.setText("已添加");
                  actionHintText.setVisibility(VISIBLE);
                }
              });
        }
      }
    }

    /**
     * Called only from setRecommendations. Because rows are reused, it resets both buttons to
     * visible and hides the hint that an earlier action may have shown.
     */
    private void bind(EyeuFriendsRecommend recommend) {
      this.recommend = recommend;
      userTitle.setText(recommend.name);
      brief.setText(recommend.desc);
      addBtn.setVisibility(VISIBLE);
      ignoreBtn.setVisibility(VISIBLE);
      actionHintText.setVisibility(GONE);
      ImageLoader.displayPlaceholder(recommend.image_url, avatarView, R.drawable.contact_icon);
    }
  }

  static class FooterViewHolder implements OnClickListener {

    private View rootView;
    @Bind(R.id.add_more) TextView addMoreView;
    @Bind(R.id.hint_text) TextView hintText;

    /**
     * Footer mode chosen by setRecommendations: 1 opens the recommend list, 2 the invite list, and
     * any other value goes to the settings path in onClick.
     */
    private int type;

    FooterViewHolder(LayoutInflater inflater) {
      rootView = inflater.inflate(R.layout.suggest_friends_footer,
          null);
      ButterKnife.bind(this, rootView);
      updateLayoutParams(false);
      addMoreView.setOnClickListener(this);
    }

    /**
     * Reuses the current params once the footer has been added to this layout, and creates fresh
     * ones before that. Fill-in makes the footer take the full height with no top margin;
     * otherwise it wraps its content 40dp below the rows.
     */
    private void updateLayoutParams(boolean isFillIn) {
      LayoutParams setParams;
      if (rootView.getLayoutParams() != null) {
        setParams = (LayoutParams) rootView.getLayoutParams();
      } else {
        setParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      }

      if (isFillIn) {
        setParams.topMargin = 0;
        setParams.height = LayoutParams.MATCH_PARENT;
        setParams.gravity = Gravity.CENTER;
      } else {
        setParams.topMargin = ChatUiUtils.dipToPx(rootView.getContext(), 40);
        setParams.height = LayoutParams.WRAP_CONTENT;
        setParams.gravity = Gravity.CENTER;
      }

      rootView.setLayoutParams(setParams);
    }

    /**
     * Mode 1 only changes the button text and leaves the hint's text and visibility to the caller;
     * modes 2 and 3 also set and show the hint. Other values are stored with no change to the
     * views.
     */
    public void setType(int type) {
      this.type = type;

      if (type == 2) { // invite friends
        addMoreView.setText("邀请好友");
        hintText.setText("邀请更多好友来玩狸猫相机");
        hintText.setVisibility(VISIBLE);
      } else if (type == 1) { // add more friends
        addMoreView.setText("添加更多好友");
      } else if (type == 3) { // add friends from contacts
        addMoreView.setText("添加好友");
        hintText.setText("去通讯录中找到也在玩狸猫相机的好友");
        hintText.setVisibility(VISIBLE);
      }
    }

    @Override
    public void onClick(View v) {
      if (v == addMoreView) {
        Context context = rootView.getContext();
        if (type == 1) { // add more friends
          FriendsActivity.start(context, FriendsActivity.TYPE_RECOMMEND);
          EventLogger.onEvent("add_more_recommend_friends");
        } else if (type == 2) { // invite friends
          FriendsActivity.start(context, FriendsActivity.TYPE_INVITE);
          EventLogger.onEvent("invite_friends");
        } else {
          EventLogger.onEvent("add_friends");
          ToastUtils.showToast(context, "允许读取联系人后，就可以找到更多好友了");
          // open the app's system settings page so the contacts permission can be granted
          Intent intent = new Intent();
          intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
          intent.setData(Uri.fromParts("package", context.getPackageName(), null));
          // With a non-Activity context, only the toast and the event happen; 1001 is the request
          // code for the result callback.
          if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 1001);
          }
        }
      }
    }
  }


  /**
   * Fixed pool of three rows, created in initViews and indexed in display order.
   */
  private List<SuggestViewHolder> suggestViewHolders = new ArrayList<>();
  private FooterViewHolder footerViewHolder;

  /**
   * Read on each setRecommendations call with an empty list, to choose between the invite and
   * contacts footer modes.
   */
  private MainSettings mainSettings = (MainSettings) MainSettings.getInstance();
  /**
   * Public handle on the hint view inflated at the top of this layout.
   */
  public View sessionHintLayout;

  public SuggestFriendsLayout(Context context) {
    super(context);
    initViews();
  }

  public SuggestFriendsLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  public SuggestFriendsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews();
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public SuggestFriendsLayout(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initViews();
  }


  /**
   * Child order is fixed here: the session hint, then three hidden rows, then the footer last.
   * Every constructor calls this, so the pool always holds three rows.
   */
  private void initViews() {
    setOrientation(VERTICAL);

    LayoutInflater inflater = LayoutInflater.from(getContext());
    inflater.inflate(R.layout.item_session_hint, this);
    sessionHintLayout = findViewById(R.id.session_hint_layout);

    for (int i = 0; i < 3; i++) {
      SuggestViewHolder holder = new SuggestViewHolder(inflater);
      addView(holder.rootView);
      suggestViewHolders.add(holder);
      holder.rootView.setVisibility(GONE);
    }

    footerViewHolder = new FooterViewHolder(inflater);
    addView(footerViewHolder.rootView);
  }

  /**
   * A null list counts as empty. For example, 5 entries bind rows 0 to 2, and the footer shows the
   * add-more button and a hint built from total. With 2 entries, rows 0 and 1 are shown, row 2 is
   * hidden, and both footer views are hidden.
   */
  public void setRecommendations(@Nullable List<EyeuFriendsRecommend> data, int total) {
    if (data == null) {
      data = new ArrayList<>();
    }

    final int viewCount = data.size() > 3 ? 3 : data.size();
    for (int idx = 0; idx < viewCount; idx++) {
      EyeuFriendsRecommend suggestFriendsRecommend = data.get(idx);
      SuggestViewHolder viewHolder = suggestViewHolders.get(idx);
      viewHolder.bind(suggestFriendsRecommend);
      viewHolder.rootView.setVisibility(VISIBLE);
    }
    for (int idx = viewCount; idx < 3; idx++) {
      suggestViewHolders.get(idx).rootView.setVisibility(GONE);
    }

    // The hint text is set before setType(1) because mode 1 leaves the hint untouched, so this
    // text and its visibility survive.
    if (data.size() > 3) {
      footerViewHolder.hintText
          .setText(getResources().getString(R.string.recommend_friends_hint, total));
      footerViewHolder.hintText.setVisibility(VISIBLE);
      footerViewHolder.setType(1);
      footerViewHolder.addMoreView.setVisibility(VISIBLE);
    } else if (data.size() == 0) {
      if (mainSettings.isContactsAuthorized()) {
        footerViewHolder.setType(2);
      } else {
        footerViewHolder.setType(3);
      }
      footerViewHolder.addMoreView.setVisibility(VISIBLE);
    } else {
      footerViewHolder.setType(1);
      footerViewHolder.addMoreView.setVisibility(GONE);
      footerViewHolder.hintText.setVisibility(GONE);
    }
  }

  /**
   * Forwards to the footer; it can be called any time after construction, since the footer exists
   * from then on.
   */
  public void setFooterFillIn(boolean isFillIn) {
    footerViewHolder.updateLayoutParams(isFillIn);
  }
}
