/*
 * Dialog that shows one friend's name and account and offers remove and delete buttons. The friend
 * and both click listeners come from the constructor and are applied in onCreate. On detach, the
 * dialog drops those references.
 */
package com.ss.android.eyeu.contacts;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ss.android.eyeu.R;
import com.ss.baselibrary.retrofitMode.mode.contact.EyeuFriends;

public class BlackDialog extends AlertDialog {

  /**
   * The arguments are only stored here; they are used when onCreate builds the content.
   */
  protected BlackDialog(Context context, EyeuFriends friend, View.OnClickListener removeListener, View.OnClickListener deleteListener) {
    super(context);
    this.friend = friend;
    this.removeListener = removeListener;
    this.deleteListener = deleteListener;
  }

  @Bind(R.id.name)
  TextView name;
  @Bind(R.id.name_des)
  TextView nameDes;

  private EyeuFriends friend;
  private View.OnClickListener removeListener;
  private View.OnClickListener deleteListener;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_black);
    // The binding must follow setContentView, because the views are looked up in the dialog's
    // content.
    ButterKnife.bind(this);

    // friend must be non-null by the time onCreate runs.
    name.setText(friend.name);
    nameDes.setText(friend.account);

    // The buttons are looked up directly rather than bound, and the caller's listeners are
    // attached unchanged.
    findViewById(R.id.black_remove).setOnClickListener(removeListener);
    findViewById(R.id.black_delete).setOnClickListener(deleteListener);
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Clearing these releases the friend and the caller's listeners once the dialog leaves the
    // window.
    friend = null;
    removeListener = null;
    deleteListener = null;
  }
}
