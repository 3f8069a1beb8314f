/*
 * Lets the user pick images or videos from a grid fragment and returns them to the caller as an
 * activity result. On Android M and later, onCreate first asks for storage read permission. After
 * that, init reads the intent extras, adds or reuses the grid fragment and binds the toolbar
 * views, in that order. The fragment reports picks through the Callback2 methods, which update
 * selectedMedia, the one list shared by the count indicator, the preview screen and the result.
 * Every RESULT_OK result is put under image_select_result, either as parcelable media or as path
 * strings, depending on selectedMediaMode.
 */
package com.ss.android.mediaselector;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.android.mediaselector.bean.SelectorImage;
import com.ss.android.mediaselector.bean.SelectorMediaBase;
import com.ss.android.mediaselector.bean.SelectorVideo;
import com.ss.android.mediaselector.util.FileUtils;
import com.ss.android.mediaselector.widget.SelectorToast;
import com.ss.baselibrary.permission.PermissionListener;
import com.ss.baselibrary.permission.PermissionManager;

import java.io.File;
import java.util.ArrayList;

public class MultiMediaSelectorActivity extends FragmentActivity implements View.OnClickListener, MultiMediaSelectorFragment.Callback2 {

	private static final String TAG = MultiMediaSelectorActivity.class.getSimpleName();

	private View backButton;
	private TextView titleView;
	private TextView commitButton;
	private TextView previewButton;

	/**
	 * A value of 0 gives a single choice, with the preview button, footer and count indicator
	 * hidden; only 1 loads a default list from the intent.
	 */
	private int selectCountMode;
	/**
	 * Passed to both the grid fragment and the preview screen; readIntent sets 30 when the intent
	 * lacks the extra.
	 */
	private int maxSelectCount;

	private TextView countIndicator;
	private RelativeLayout topBar;

	private boolean headerBarEnable = false;
	private boolean showCamera = false;
	/**
	 * A value of 2 turns initial paths into SelectorVideo objects; any other value turns them into
	 * SelectorImage objects.
	 */
	private int selectMediaType = 1;
	/**
	 * When false, onMediaSelected rejects any path that FileUtils.isGif reports as a GIF.
	 */
	private boolean selectGif = true;

	/**
	 * 最终选择的文件list
	 */
	private ArrayList<? super SelectorMediaBase> selectedMedia = new ArrayList<>();

	private MultiMediaSelectorFragment gridFragment;
	/**
	 * When true, the initial list and the results are parcelable media objects; when false, they
	 * are plain path strings.
	 */
	private boolean selectedMediaMode = false;

	/**
	 * Launches with no extras, so readIntent falls back to its defaults: media type 1, at most 30
	 * items and count mode 1.
	 */
	public static void startFromFragment(Fragment fragment, int requestCode) {
		final Intent intent = new Intent(fragment.getContext(), MultiMediaSelectorActivity.class);
		fragment.startActivityForResult(intent, requestCode);
	}

	/**
	 * Launches a single pick: media type 1, one item and count mode 0. The context is cast to
	 * Activity to start the request, so it must be one.
	 */
	public static void start(Context context, int requestCode) {
		final Intent intent = new Intent(context, MultiMediaSelectorActivity.class);
		intent.putExtra("select_media_type", 1);
		intent.putExtra("max_select_count", 1);
		intent.putExtra("select_count_mode", 0);
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mediaselector_activity_default);
		// From M on, init waits for the permission callback; below M no runtime request is made
		// and init runs at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// 申请READ_EXTERNAL_STORAGE权限
			PermissionManager.getInstance().requestPermissions(this,
					new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
					new PermissionListener() {
						@Override
						public void onAllGranted() {
							// 权限都通过了
							if (PermissionManager.getInstance().hasPermission(MultiMediaSelectorActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
								init();
							}
						}

						@Override
						public void onDenied(String permission) {
							// Only a denial of the storage permission closes the screen; other
							// denials are ignored.
							if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
								Toast.makeText(getApplicationContext(), getString(R.string.permission_denied), Toast.LENGTH_LONG).show();
								finish();
							}
						}
					});
		} else {
			init();
		}

	}

	/**
	 * Order matters: setupGridFragment needs the fields that readIntent sets, and bindViews ends
	 * with updateCountIndicator, which reads selectedMedia.
	 */
	private void init() {
		readIntent();
		setupGridFragment();
		bindViews();
	}

	private void readIntent() {
		final Intent intent = getIntent();
		selectMediaType = intent.getIntExtra("select_media_type", 1);
		maxSelectCount = intent.getIntExtra("max_select_count", 30);
		selectCountMode = intent.getIntExtra("select_count_mode", 1);
		headerBarEnable = intent.getBooleanExtra("header_bar_enable", false);
		// show_camera is read only when the header bar is off; with the header bar on, showCamera
		// stays false.
		if (!headerBarEnable) {
			showCamera = intent.getBooleanExtra("show_camera", false);
		}
		selectedMediaMode = intent.getBooleanExtra("selected_media_mode", false);

		// Only count mode 1 takes a default list; in mode 0, selectedMedia stays the empty list it
		// was created with.
		if (selectCountMode == 1) {
			if (selectedMediaMode) {
				// In media mode the extra holds parcelable media and may be absent; a null result
				// is replaced by an empty list below.
				selectedMedia = intent.getParcelableArrayListExtra("default_multi_choice_media_list");
			} else {
				addInitialMedia(intent.getStringArrayListExtra("default_multi_choice_media_list"));
			}
			if (selectedMedia == null) {
				selectedMedia = new ArrayList<>();
			}
		}

		selectGif = intent.getBooleanExtra("select_gif", true);
	}

	/**
	 * Wraps each non-empty path in a media object created with true; a null or empty list adds
	 * nothing. For example, with media type 2, the paths a, "" and b give two SelectorVideo
	 * entries.
	 */
	private void addInitialMedia(ArrayList<String> selectedImages) {
		if (null != selectedImages && selectedImages.size() > 0) {
			for (String image : selectedImages) {
				if (TextUtils.isEmpty(image)) {
					continue;
				}
				if (selectMediaType == 2) {
					selectedMedia.add(new SelectorVideo(image, true));
				} else {
					selectedMedia.add(new SelectorImage(image, true));
				}
			}
		}
	}

	private void setupGridFragment() {
		gridFragment = (MultiMediaSelectorFragment) getSupportFragmentManager().findFragmentById(R.id.imageselector_image_grid);
		// A fragment already in the container, as after recreation, is reused as is, so its
		// arguments are not rebuilt from the current intent.
		if (gridFragment != null) {
			return;
		}
		final Bundle bundle = new Bundle();
		bundle.putInt("select_media_type", selectMediaType);
		bundle.putInt("max_select_count", maxSelectCount);
		bundle.putInt("select_count_mode", selectCountMode);
		bundle.putBoolean("show_camera", showCamera);
		bundle.putBoolean("header_bar_enable", headerBarEnable);
		// The raw cast is needed because the field's wildcard type does not fit
		// putParcelableArrayList.
		bundle.putParcelableArrayList("default_image_result", (ArrayList) selectedMedia);

		gridFragment = new MultiMediaSelectorFragment();
		gridFragment.setArguments(bundle);
		// commitAllowingStateLoss lets the add go through even after the activity state has been
		// saved.
		getSupportFragmentManager().beginTransaction().add(R.id.imageselector_image_grid, gridFragment).commitAllowingStateLoss();
	}

	private void bindViews() {
		topBar = findViewById(R.id.imageselector_top_bar);

		previewButton = findViewById(R.id.multi_choice_preview);
		previewButton.setOnClickListener(this);
		backButton = findViewById(R.id.multi_choice_back);
		backButton.setOnClickListener(this);
		commitButton = findViewById(R.id.multi_choice_commint);
		countIndicator = findViewById(R.id.count_indicator);
		titleView = findViewById(R.id.title_photo);
		titleView.setOnClickListener(this);
		commitButton.setOnClickListener(this);

		final View footer = findViewById(R.id.multi_choice_footer);
		// Count mode 0 hides the preview button and, if the layout has one, the footer.
		if (selectCountMode == 0) {
			previewButton.setVisibility(View.GONE);
		}
		if (footer != null) {
			footer.setVisibility(selectCountMode == 0 ? View.GONE : View.VISIBLE);
		}
		updateCountIndicator();
	}

	/**
	 * Enables preview only when resultList has at least one item; null counts as empty.
	 */
	public void updateConfirmButton(ArrayList<? super SelectorMediaBase> resultList) {
		if (resultList == null || resultList.size() <= 0) {
			previewButton.setEnabled(false);
		} else {
			previewButton.setEnabled(true);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	@Override
	public void setTitle(@StringRes int titleId) {
		titleView.setText(titleId);
	}

	/**
	 * Back first closes an open folder window, and cancels the activity only when no folder window
	 * is showing.
	 */
	@Override
	public void onClick(View v) {
		if (v == previewButton) {
			onMediaPreview(null, 0);
		} else if (v == backButton) {
			if (gridFragment.isFolderShowing()) {
				gridFragment.dismissFolderWindow();
			} else {
				setResult(RESULT_CANCELED);
				finishSelf();
			}
		} else if (v == commitButton) {
			submitSelection();
		} else if (v == titleView) {
			gridFragment.showFolderWindow(topBar);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// The back key mirrors the back button and is always reported as handled, so the default
		// back handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (gridFragment.isFolderShowing()) {
				gridFragment.dismissFolderWindow();
			} else {
				setResult(RESULT_CANCELED);
				finishSelf();
			}
			handled = true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			gridFragment.showFolderWindow(topBar);
			handled = super.onKeyDown(keyCode, event);
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Confirm and cancel take no action here; results are sent from the selection callbacks and
	 * submitSelection.
	 */
	@Override
	public void onConfirm() {

	}

	@Override
	public void onCancel() {

	}

	/**
	 * In count mode 0 the indicator is hidden and the commit button is left unchanged. Otherwise
	 * an empty list disables commit, while, for example, three items show 3 and enable it.
	 */
	private void updateCountIndicator() {
		if (selectCountMode == 0) {
			countIndicator.setVisibility(View.GONE);
			return;
		}
		if (selectedMedia == null || selectedMedia.size() <= 0) {
			commitButton.setEnabled(false);
			countIndicator.setVisibility(View.GONE);
		} else {
			countIndicator.setVisibility(View.VISIBLE);
			commitButton.setEnabled(true);
			countIndicator.setText(String.valueOf(selectedMedia.size()));
		}
	}

	@Override
	public void onMediaSelected(SelectorMediaBase media) {
		if (!selectGif && FileUtils.isGif(media.path)) {
			SelectorToast.makeText(this, R.string.imageselector_can_not_select_gif, Toast.LENGTH_SHORT).show();
		} else if (media.mediaType == SelectorMediaBase.MEDIA_TYPE_VIDEO && ((SelectorVideo) media).duration < 2000) {
			SelectorToast.makeText(this, R.string.imageselector_video_too_short, Toast.LENGTH_SHORT).show();
		} else {
			final Intent data = new Intent();

			selectedMedia.add(media);
			if (selectedMediaMode) {
				data.putParcelableArrayListExtra("image_select_result", (ArrayList) selectedMedia);
			} else {
				final ArrayList<String> selectPaths = new ArrayList<>();
				for (SelectorMediaBase base : (ArrayList<SelectorMediaBase>)selectedMedia) {
					selectPaths.add(base.path);
				}
				data.putStringArrayListExtra("image_select_result", selectPaths);
			}
			setResult(RESULT_OK, data);
			finishSelf();
		}
	}

	@Override
	public void onMediaAdded(SelectorMediaBase media) {
		// The contains check keeps out items that equals already matches, so the count shows
		// distinct items.
		if (!selectedMedia.contains(media)) {
			selectedMedia.add(media);
		}
		updateCountIndicator();
	}

	@Override
	public void onMediaRemoved(SelectorMediaBase media) {
		// Removing an item that is not in the list leaves the list unchanged, but the indicator is
		// still refreshed.
		if (selectedMedia.contains(media)) {
			selectedMedia.remove(media);
		}
		updateCountIndicator();
	}

	@Override
	public void onCameraImageCaptured(File imageFile) {
		if (imageFile == null) {
			return;
		}

		final Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		mediaScanIntent.setData(Uri.fromFile(imageFile));
		sendBroadcast(mediaScanIntent);

		final Intent data = new Intent();
		// In media mode the photo is appended to the current selection and flagged as coming from
		// the camera. In path mode the result holds only the new photo's path, without earlier
		// picks.
		if (selectedMediaMode) {
			SelectorImage image = new SelectorImage(imageFile.getAbsolutePath());
			image.isFromCamra = true;
			selectedMedia.add(image);
			data.putParcelableArrayListExtra("image_select_result", (ArrayList)selectedMedia);
		} else {
			final ArrayList<String> resultList = new ArrayList<>();
			resultList.add(imageFile.getAbsolutePath());
			data.putStringArrayListExtra("image_select_result", resultList);
		}
		setResult(RESULT_OK, data);
		finishSelf();
	}

	public void submitSelection() {
		// An empty selection does nothing and leaves the screen open.
		if (selectedMedia != null && selectedMedia.size() > 0) {
			final Intent data = new Intent();
			if (selectedMediaMode) {
				data.putParcelableArrayListExtra("image_select_result", (ArrayList)selectedMedia);
			} else {
				final ArrayList<String> results = new ArrayList<>();
				for (Object obj : selectedMedia) {
					final SelectorMediaBase mediaBase = (SelectorMediaBase)obj;
					results.add(mediaBase.path);
				}
				data.putExtra("image_select_result", results);
			}
			setResult(RESULT_OK, data);
			finishSelf();
		}
	}

	@Override
	public void onMediaPreview(ArrayList<SelectorMediaBase> previewMediaList, int currentIndex) {
		// Request code 9001 is the one onActivityResult accepts. The preview button passes a null
		// list and index 0.
		MediaPreviewActivity.launch(this, previewMediaList, selectedMedia, maxSelectCount, currentIndex, false, 9001);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores results that have no data or that come from other requests.
		if (data == null || requestCode != 9001) {
			return;
		}
		final ArrayList<SelectorMediaBase> selectedMediaFromResult = data.getParcelableArrayListExtra("preview_select_result");
		final boolean hasSubmitted = data.getBooleanExtra("preview_select_send", false);
		// Only a changed selection replaces the list and is pushed back to the grid fragment. The
		// send flag then submits whatever is selected, even when nothing changed.
		if (hasSelectionChanged(selectedMediaFromResult)) {
			replaceSelectedMedia(selectedMediaFromResult);
			gridFragment.setSelectedMedia((ArrayList<SelectorMediaBase>) selectedMedia);
			updateCountIndicator();
		}
		if (hasSubmitted) {
			submitSelection();
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
											   @NonNull int[] grantResults) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			// Takes bits 8 to 15 of the request code. For example, 0x0005 gives 0 and is forwarded
			// to PermissionManager, while 0x0105 gives 1 and is not.
			final int code = (requestCode >> 8) & 0xFF;
			if (code == 0) {
				PermissionManager.getInstance().onRequestPermissionsResult(this, permissions, grantResults);
			}
		}
	}

	/**
	 * Compares item by item in order, so the same items in a different order count as a change,
	 * and so does a null entry on either side. For example, [a, b] against [b, a] returns true at
	 * index 0.
	 */
	private boolean hasSelectionChanged(ArrayList<SelectorMediaBase> selectedMediaFromResult) {
		if (selectedMediaFromResult.size() != selectedMedia.size()) {
			return true;
		} else {
			for (int i = 0; i < selectedMedia.size(); i++) {
				if (selectedMedia.get(i) == null || selectedMediaFromResult.get(i) == null) {
					return true;
				}
				if (!selectedMedia.get(i).equals(selectedMediaFromResult.get(i))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The old list is emptied before the field is pointed at the list from the preview result.
	 */
	private void replaceSelectedMedia(ArrayList<SelectorMediaBase> selectedMediaFromResult) {
		if (selectedMedia != null) {
			selectedMedia.clear();
		}
		selectedMedia = null;
		selectedMedia = selectedMediaFromResult;
	}

	private void finishSelf() {
		finish();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
