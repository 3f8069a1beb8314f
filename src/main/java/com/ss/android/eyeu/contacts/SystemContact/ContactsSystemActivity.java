/*
 * Lists the phone's contacts in a ListView with a search box and a letter side bar, handing an
 * optional share text from the intent to ContactsAdapter. Once READ_CONTACTS is held, or always
 * below API 23, loadContacts reads the contacts, initViews finds the views and builds the adapter,
 * and setupListeners wires them. The listeners need those views, so that order must hold. Search
 * swaps in the filtered list, and the side bar jumps to the first contact under a letter.
 */
package com.ss.android.eyeu.contacts.SystemContact;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.BackActivity;
import com.ss.android.eyeu.contacts.ContactUtils;
import com.ss.baselibrary.permission.PermissionCallback;
import com.ss.baselibrary.permission.PermissionManager;
import com.ss.baselibrary.retrofitMode.mode.contact.EyeuPhoneContact;

import java.util.List;

public class ContactsSystemActivity extends BackActivity {

    /**
     * Found in initViews with findViewById, not bound by ButterKnife; null until contacts load.
     */
    EditText searchInput;
    ImageView clearButton;
    ListView contactsList;

    private SideBar sideBar;
    private List<EyeuPhoneContact> phoneContacts;
    private ContactsAdapter contactsAdapter;

    private Uri imageUri;
    private String shareText;

    @Override
    protected void onCreate(Bundle bundle) {

        super.onCreate(bundle);

        setContentView(R.layout.activity_contacts_sys);
        ButterKnife.bind(this);

        //init Toolbar
        setToolbarTitle("通讯录");

        // createIntent puts no "shareStr", so this is null when started through it.
        shareText = getIntent().getStringExtra("shareStr");
        imageUri = getIntent().getParcelableExtra("imageUri");

        checkPermissionAndLoad();
    }

    /**
     * Only the image URI goes into the intent.
     */
    public static Intent createIntent(Context c, Uri imageUri) {
        Intent intent = new Intent(c, ContactsSystemActivity.class);
        intent.putExtra("imageUri", imageUri);
        return intent;
    }

    private void checkPermissionAndLoad() {

        if (Build.VERSION.SDK_INT >= 23) {

            final String[] permission = new String[]{Manifest.permission.READ_CONTACTS};
            final ContactsSystemActivity activity = this;

            PermissionManager.getInstance().requestPermissions(this, permission, new PermissionCallback() {
                @Override
                public void onGranted() {
                    if (PermissionManager.getInstance().hasPermission(activity, Manifest.permission.READ_CONTACTS)) {
                        //succeed
                        loadContacts();
                    }
                }

                @Override
                public void onDenied(String rejectPermission) {
                    // As in the grant callback, contacts load only if the permission is really
                    // held.
                    if (PermissionManager.getInstance().hasPermission(activity, Manifest.permission.READ_CONTACTS)) {
                        //succeed
                        loadContacts();
                    }
                }
            });
        } else {
            //load contacts
            loadContacts();
        }
    }

    private void loadContacts() {
        //load contacts
        phoneContacts = ContactUtils.getPhoneContacts(this);
        // A null contact list closes the screen.
        if (phoneContacts == null) {
            finish();
        }
        //load view
        initViews();
        //add listeners
        setupListeners();
    }

    private void setupListeners() {

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });

        searchInput.setHint("搜索联系人");
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                String value = searchInput.getText().toString();
                if ("".equals(value)) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }

                // Any text shows the filtered contacts, and an empty box shows all of them.
                if (value.length() > 0) {
                    contactsAdapter.setContacts(ContactUtils.filterContacts(value, phoneContacts));
                } else {
                    contactsAdapter.setContacts(phoneContacts);
                }
                // Each change scrolls back to the top of the new list.
                contactsList.setSelection(0);
            }
        });

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = contactsAdapter.getPositionForSection(s.charAt(0));
                // -1 means no contact under that letter, so the list stays where it is.
                if (position != -1)
                    contactsList.setSelection(position);
            }
        });
    }

    private void initViews() {

        sideBar = (SideBar) findViewById(R.id.sidrbar);

        clearButton = (ImageView) findViewById(R.id.ivClearText);
        searchInput = (EditText) findViewById(R.id.et_search);
        contactsList = (ListView) findViewById(R.id.lv_contacts);
        // The share text from the intent goes to each contact row through the adapter.
        contactsAdapter = new ContactsAdapter(this, phoneContacts, shareText);
        contactsList.setAdapter(contactsAdapter);
    }
}
