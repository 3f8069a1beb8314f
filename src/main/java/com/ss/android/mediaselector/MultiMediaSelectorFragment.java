/*
 * Shows the device's images or videos from MediaStore in a grid, lets the user pick one or
 * several, and reports picks, previews and camera captures to the host activity through Callback2.
 * onAttach binds the activity as the callback, onViewCreated reads the arguments and builds the
 * adapters, and onActivityCreated starts loader 0 for all media. The loader callbacks fill the
 * grid on every load, and the first load with rows also builds the folder list and the folder
 * popup. Picking a row in that popup restarts loader 1 with the folder's bucket id, or loader 0
 * for the first row. selectedMedia is shared by grid clicks, the adapter's checkmarks and the
 * activity's confirm button.
 */
package com.ss.android.mediaselector;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.android.mediaselector.adapter.FolderAdapter;
import com.ss.android.mediaselector.adapter.MediaAdapter;
import com.ss.android.mediaselector.bean.SelectorFolder;
import com.ss.android.mediaselector.bean.SelectorImage;
import com.ss.android.mediaselector.bean.SelectorMediaBase;
import com.ss.android.mediaselector.bean.SelectorVideo;
import com.ss.android.mediaselector.util.DateFormatUtils;
import com.ss.android.mediaselector.util.FileUtils;
import com.ss.android.mediaselector.util.ImageLoader;
import com.ss.android.mediaselector.util.MediaLoaderFactory;
import com.ss.android.mediaselector.widget.SelectorToast;

import java.io.File;
import java.util.ArrayList;

/**
 * Multi image selection fragment
 */
@SuppressWarnings("unchecked")
public class MultiMediaSelectorFragment extends Fragment
        implements View.OnClickListener, MediaAdapter.MediaClickListener {

    @SuppressWarnings("unused")
    private static final String TAG = MultiMediaSelectorFragment.class.getSimpleName();

    // View
    private GridView gridView;
    /**
     * Stays null until the first load with rows calls createFolderWindow; showFolderWindow shows a
     * toast while it is null.
     */
    private PopupWindow folderWindow;
    /**
     * Date label that the scroll listener shows only while the grid is flinging and hides again
     * when scrolling goes idle.
     */
    private TextView timelineView;

    /**
     * List inside folderWindow, assigned in createFolderWindow; showFolderWindow moves its
     * selection to the current folder.
     */
    private ListView folderListView;
    // Adapter
    private MediaAdapter mediaAdapter;
    /**
     * Created at the end of onViewCreated, before onActivityCreated starts the loader whose
     * callbacks pass folders to it.
     */
    private FolderAdapter folderAdapter;

    // Whether to show camera
    private boolean showCamera;
    // Media selection mode: 1 multi, 0 single
    private static int selectCountMode;
    // Maximum number of media selected
    private int maxSelectCount;
    // Media selected types: 2 is video, anything else image
    private int selectMediaType = 1;

    // path of the result of camera
    private File cameraImageFile;
    // Selected media results
    private ArrayList<? super SelectorMediaBase> selectedMedia = new ArrayList<>();

    /**
     * Pixel gap between grid cells, read from resources in onActivityCreated; being static, it is
     * shared by every instance.
     */
    private static int spacing;
    /**
     * Target cell width in pixels; the layout listeners divide the grid width by it to get the
     * column count.
     */
    private static int imageSize;

    /**
     * Camera button inside the optional header; onClick matches the clicked view against it by
     * identity.
     */
    private View cameraView;
    /**
     * Set from the "header_bar_enable" argument in onCreateView; it picks the layout and decides
     * whether the header row is added to the grid.
     */
    private boolean headerBarEnable = false;

    // callback of fragment's work
    private Callback2 callback;

    /**
     * One entry per bucket, filled only while mediaLoaded is false, so it reflects the first load
     * that returned rows.
     */
    private ArrayList<SelectorFolder> folders = new ArrayList<>();
    /**
     * Set after the first non-empty load. From then on addToFolder returns without touching
     * folders, so restarting a loader never adds the same media to a folder twice.
     */
    private boolean mediaLoaded = false;

    /**
     * Serves both loaders: id 0 queries all images or videos, and id 1 queries one bucket named by
     * "bucket_id" in the args bundle. Each finished load replaces the grid's list, while folders
     * change only on the first load with rows.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks =
            new LoaderManager.LoaderCallbacks<Cursor>() {
                // Bucket of the load in progress; it stays empty for loader 0, so
                // addIfMatchesBucket then keeps every row.
                private String bucketId = "";

                @Override
                public Loader<Cursor> onCreateLoader(int id, Bundle imagePath) {
                    // Stays null for any id other than 0 or 1.
                    CursorLoader loader = null;
                    if (id == 0) {
                        // Cleared so that going back to all media after a folder was picked no
                        // longer filters by the old bucket.
                        bucketId = "";
                        if (selectMediaType == 2) {
                            loader = MediaLoaderFactory.createVideoLoader(getActivity());
                        } else {
                            loader = MediaLoaderFactory.createImageLoader(getActivity());
                        }
                    } else if (id == 1) {
                        // The args bundle comes from restartLoader in createFolderWindow; for id 1
                        // it must be non-null and carry "bucket_id".
                        bucketId = imagePath.getString("bucket_id");
                        String[] selectionArgs = {bucketId};
                        if (selectMediaType == 2) {
                            loader = MediaLoaderFactory.createVideoLoaderForBucket(getActivity(), selectionArgs);
                        } else {
                            loader = MediaLoaderFactory.createImageLoaderForBucket(getActivity(), selectionArgs);
                        }
                    }
                    return loader;
                }

                @Override
                public void onLoadFinished(Loader<Cursor> loader, Cursor items) {
                    // A null cursor leaves the grid and folders as they are.
                    if (items == null) {
                        return;
                    }
                    // Collects only the rows that pass every filter below; it becomes the
                    // adapter's new list.
                    ArrayList<SelectorMediaBase> mediaList = new ArrayList<>();
                    if (items.getCount() > 0) {
                        items.moveToFirst();
                        do {
                            // Builds a SelectorVideo when selectMediaType is 2 and a SelectorImage
                            // otherwise, so the cursor must come from the loader of the same type.
                            SelectorMediaBase media =
                                    selectMediaType == 2 ? createVideo(items) : createImage(items);
                            //视频长度有些情况会是0 去掉这种情况
                            if (isLongEnough(media) && addToFolder(media)) {
                                // The && order matters: a video that is too short never reaches
                                // addToFolder, so it is left out of folders as well as the grid. A
                                // row is shown only if its file is non-empty and its bucket
                                // matches the current filter.
                                addIfMatchesBucket(mediaList, media);
                            }
                        } while (items.moveToNext());
                        // Swaps the list into the adapter and then scrolls to the last item.
                        showMediaList(mediaList);
                        // Reapplies checkmarks for the current selection to the new list; the cast
                        // is unchecked because selectedMedia has a wildcard type.
                        if (selectedMedia != null && selectedMedia.size() > 0) {
                            setMediaList((ArrayList<SelectorMediaBase>) selectedMedia);
                        }
                        // Passed on every load, but the list only grows during the first load with
                        // rows.
                        folderAdapter.setFolders(folders);
                        // From here on addToFolder leaves folders alone, so a folder switch that
                        // reloads media cannot add items twice.
                        mediaLoaded = true;
                        // The popup is built once, sized to the grid as it is at this moment.
                        if (folderWindow == null) {
                            createFolderWindow();
                        }
                    } else {
                        // If no medias are loaded, the data source needs to be emptied
                        mediaList.clear();
                        // folders and mediaLoaded stay untouched here, so an empty first load
                        // leaves folderWindow null and a later non-empty load still builds the
                        // folders.
                        showMediaList(mediaList);
                    }
                }

                // Reads path, name, size, bucket id and bucket name from the columns named at
                // IMAGE_PROJECTION indices 1, 2, 3, 5 and 6; getColumnIndexOrThrow throws if the
                // cursor lacks one of them.
                @NonNull
                @SuppressWarnings("ConstantConditions")
                private SelectorImage createImage(Cursor items) {
                    String imagePath = items.getString(
                            items.getColumnIndexOrThrow(MediaLoaderFactory.IMAGE_PROJECTION[1]));
                    String imageName = items.getString(
                            items.getColumnIndexOrThrow(MediaLoaderFactory.IMAGE_PROJECTION[2]));
                    long imageSize = items.getLong(
                            items.getColumnIndexOrThrow(MediaLoaderFactory.IMAGE_PROJECTION[3]));
                    String bucketId = items.getString(
                            items.getColumnIndexOrThrow(MediaLoaderFactory.IMAGE_PROJECTION[5]));
                    String bucketName = items.getString(
                            items.getColumnIndexOrThrow(MediaLoaderFactory.IMAGE_PROJECTION[6]));
                    SelectorImage image = new SelectorImage(imagePath, imageName, imageSize,
                            false, bucketId, bucketName);
                    return image;
                }

                // Images always pass; a video passes only when its duration is at least 1000, so
                // 999 is dropped and 1000 is kept.
                private boolean isLongEnough(SelectorMediaBase media) {
                    boolean result = true;
                    if (media instanceof SelectorVideo) {
                        result = ((SelectorVideo) media).duration >= 1000;
                    }
                    return result;
                }

                // Reads the same columns as createImage, taken from VIDEO_PROJECTION, plus the
                // duration at index 7, which isLongEnough checks.
                @NonNull
                @SuppressWarnings("ConstantConditions")
                private SelectorVideo createVideo(Cursor items) {
                    String videoPath = items.getString(
                            items.getColumnIndexOrThrow(MediaLoaderFactory.VIDEO_PROJECTION[1]));
                    String videoName = items.getString(
                            items.getColumnIndexOrThrow(MediaLoaderFactory.VIDEO_PROJECTION[2]));
                    long videoSize = items.getLong(
                            items.getColumnIndexOrThrow(MediaLoaderFactory.VIDEO_PROJECTION[3]));
                    String bucketId = items.getString(
                            items.getColumnIndexOrThrow(MediaLoaderFactory.VIDEO_PROJECTION[5]));
                    String bucketName = items.getString(
                            items.getColumnIndexOrThrow(MediaLoaderFactory.VIDEO_PROJECTION[6]));
                    long duration = items.getLong(
                            items.getColumnIndexOrThrow(MediaLoaderFactory.VIDEO_PROJECTION[7]));
                    SelectorVideo video = new SelectorVideo(videoPath, videoName, videoSize,
                            false, bucketId, bucketName, duration);
                    return video;
                }

                // Returns false when the file's length is 0, which java.io.File also reports for a
                // missing file, so such rows are hidden. After the first load it returns true
                // without changes. Otherwise it builds a candidate folder and finds an existing
                // one through SelectorFolder's equals, and the first media item of a new folder
                // becomes its cover.
                private boolean addToFolder(SelectorMediaBase media) {
                    File imageFile = new File(media.path);
                    File folderFile = imageFile.getParentFile();
                    if (imageFile.length() == 0) {
                        return false;
                    }
                    if (mediaLoaded) {
                        //已经加载好了。
                        return true;
                    }
                    SelectorFolder folder = new SelectorFolder();
                    folder.mediaType = media.mediaType;
                    folder.folderId = media.bucketId;
                    folder.name = media.bucketName;
                    folder.path = folderFile.getAbsolutePath();
                    folder.cover = media;
                    // Example: photos a and b in the same bucket. a creates the folder with list
                    // [a] and cover a, then b matches it through equals and is appended, so the
                    // list becomes [a, b] and the cover stays a.
                    if (!folders.contains(folder)) {
                        ArrayList<SelectorMediaBase> mediaList = new ArrayList<>();
                        mediaList.add(media);
                        folder.mediaList = mediaList;
                        folders.add(folder);
                    } else {
                        SelectorFolder f = folders.get(folders.indexOf(folder));
                        f.mediaList.add(media);
                    }
                    return true;
                }

                // An empty bucketId (loader 0) keeps every item; otherwise only items whose
                // bucketId equals it are kept.
                private void addIfMatchesBucket(ArrayList<SelectorMediaBase> mediaList,
                                                      SelectorMediaBase item) {
                    //根据路径过滤
                    if (TextUtils.isEmpty(bucketId) || item.bucketId.equals(bucketId)) {
                        mediaList.add(item);
                    }
                }

                @Override
                public void onLoaderReset(Loader<Cursor> loader) {

                }
            };

    /**
     * The host activity must implement Callback2; if it does not, a ClassCastException with a
     * clearer message is thrown and the fragment cannot attach.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callback = (Callback2) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("The Activity must implement MultiMediaSelectorFragment.Callback interfaces...");
        }
    }

    /**
     * getArguments() must be non-null here and in onViewCreated; the "header_bar_enable" flag
     * picks the layout that has a header.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        headerBarEnable = getArguments().getBoolean("header_bar_enable", false);
        View layout = headerBarEnable ? inflater.inflate(R.layout.mediaselector_fragment_multi_image_with_header, container, false) :
                inflater.inflate(R.layout.mediaselector_fragment_multi_image, container, false);
        return layout;
    }

    /**
     * Reads all settings from the arguments before building the adapter. A default selection is
     * used only in multi mode (1) when "default_image_result" is present, and a null list there is
     * replaced by an empty one.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        selectMediaType = getArguments().getInt("select_media_type");
        maxSelectCount = getArguments().getInt("max_select_count");
        selectCountMode = getArguments().getInt("select_count_mode");
        if (selectCountMode == 1 &&
                getArguments().containsKey("default_image_result")) {
            selectedMedia = getArguments().getParcelableArrayList("default_image_result");
            if (selectedMedia == null) {
                selectedMedia = new ArrayList<>();
            }
        }
        showCamera = getArguments().getBoolean("show_camera", true);

        mediaAdapter = new MediaAdapter(getActivity(), showCamera, selectMediaType, maxSelectCount);
        // Checkmarks appear only in multi mode; single mode hands the tapped item straight to the
        // callback.
        mediaAdapter.setShowCheckmark(selectCountMode == 1);
        mediaAdapter.setCallback(this);

        timelineView = (TextView) view.findViewById(R.id.multi_choice_timeline);
        timelineView.setVisibility(View.GONE);
        // Sends the starting selection to the activity's confirm button, which requires the host
        // to be a MultiMediaSelectorActivity.
        notifySelectionChanged();

        gridView = (GridView) view.findViewById(R.id.multi_choice_photo_grid);
        // The header's recorder and selector buttons lead through onClick to callback.onConfirm
        // and onCancel, and its camera button leads to openCamera.
        if (headerBarEnable) {
            View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.mediaselector_fragment_multi_header, null);
            headerView.setOnClickListener(null);
            headerView.findViewById(R.id.ll_video_recorder).setOnClickListener(MultiMediaSelectorFragment.this);
            headerView.findViewById(R.id.ll_video_seletor).setOnClickListener(MultiMediaSelectorFragment.this);
            cameraView = headerView.findViewById(R.id.ll_camera);
            cameraView.setOnClickListener(MultiMediaSelectorFragment.this);
            if (gridView instanceof HeaderGridView) {
                ((HeaderGridView) gridView).addHeaderView(headerView);
            }
        }
        // The date label is shown only during a fling and hidden when scrolling goes idle.
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    timelineView.setVisibility(View.GONE);
                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    timelineView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Shows the date of the item after the first visible one, or of the last item when
                // that would pass the end. Example: with 10 items, first visible 3 shows item 4,
                // and first visible 9 shows item 9.
                if (timelineView.getVisibility() == View.VISIBLE) {
                    //当前想要展示最右边的日期
                    int rightIndex = firstVisibleItem + 1 == view.getAdapter().getCount() ?
                            view.getAdapter().getCount() - 1 : firstVisibleItem + 1;
                    // Items must be SelectorMediaBase or null; a null item leaves the label as it
                    // is.
                    SelectorMediaBase media = (SelectorMediaBase) view.getAdapter().getItem(rightIndex);
                    if (media != null) {
                        timelineView.setText(DateFormatUtils.formatFileDate(media.path));
                    }
                }
            }
        });
        // The one-shot layout listener sets the cell width from the measured grid: columns = width
        // / imageSize and itemWidth = (width - spacing * (columns - 1)) / columns. Example: width
        // 1080, imageSize 300, spacing 6 gives 3 columns and (1080 - 12) / 3 = 356. It removes
        // itself after the first run, using the API 16 method where available and the older one
        // below it.
        gridView.setAdapter(mediaAdapter);
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onGlobalLayout() {
                        int columnsNumber = gridView.getWidth() / imageSize;
                        int itemWidth = (gridView.getWidth() - spacing * (columnsNumber - 1)) / columnsNumber;
                        mediaAdapter.setItemSize(itemWidth);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });

        // Positions count whole header rows, so each header takes away a full row of columns.
        // Example: 1 header and 4 columns turn position 5 into clickIndex 1.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view1, int position, long id1) {
                int clickIndex = position;
                if (parent.getAdapter() instanceof HeaderGridView.HeaderViewGridAdapter) {
                    clickIndex -= ((HeaderGridView.HeaderViewGridAdapter) parent.getAdapter()).getHeadersCount() * gridView.getNumColumns();
                }
                // With the camera cell shown, index 0 is that cell: in video mode it calls
                // onConfirm, and in image mode it opens the camera. Multi mode previews at
                // clickIndex - 1, because the media list has no camera cell.
                if (mediaAdapter.isShowCamera()) {
                    if (clickIndex == 0) {
                        if (selectMediaType == 2) {
                            if (callback != null) {
                                callback.onConfirm();
                            }
                        } else {
                            openCamera();
                        }
                    } else {
                        // If there is a camera, adding a header view will increase the positioning by 1
                        if (selectCountMode == 1) {
                            if (callback != null) {
                                callback.onMediaPreview(mediaAdapter.getMediaList(), clickIndex - 1);
                            }
                        } else {
                            toggleSelection(mediaAdapter.getMedia(clickIndex));
                        }
                    }
                } else {
                    // Without a camera cell the index maps straight to the media list.
                    if (selectCountMode == 1) {
                        if (callback != null) {
                            callback.onMediaPreview(mediaAdapter.getMediaList(), clickIndex);
                        }
                    } else {
                        toggleSelection(mediaAdapter.getMedia(clickIndex));
                    }
                }
            }
        });

        // folderAdapter is ready before onActivityCreated starts the loader whose callbacks use
        // it.
        folderAdapter = new FolderAdapter(getActivity(), selectMediaType);
    }

    /**
     * initLoader reuses an existing loader with id 0, so a recreated fragment gets the existing
     * loader's data instead of starting a new query.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().getSupportLoaderManager().initLoader(0, null, loaderCallbacks);
        spacing = getResources().getDimensionPixelOffset(R.dimen.imageselector_space_size);
        imageSize = getResources().getDimensionPixelOffset(R.dimen.imageselector_image_size);
    }

    /**
     * Handles only request 100 from openCamera with RESULT_OK, and reports the file that was
     * chosen before the camera started.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                if (cameraImageFile != null && callback != null) {
                    callback.onCameraImageCaptured(cameraImageFile);
                }
            }
        }
    }

    /**
     * Refuses when the selection is already full, e.g. max 9 with 9 selected. It also refuses when
     * no app handles ACTION_IMAGE_CAPTURE, and otherwise resets ImageLoader and requests garbage
     * collection before creating the output file.
     */
    private void openCamera() {
        if (maxSelectCount == selectedMedia.size()) {
            SelectorToast.makeText(getActivity(), R.string.imageselector_msg_amount_limit, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            ImageLoader.reset();
            System.gc();
            // Kept in a field so onActivityResult can report the same file once the camera
            // returns.
            cameraImageFile = FileUtils.createPhotoFile();
            // No photo file without mounted storage, so the camera is not opened.
            if (cameraImageFile == null) {
                return;
            }
            // The camera app writes the photo to this file Uri instead of returning it in the
            // result Intent.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(cameraImageFile));
            startActivityForResult(takePictureIntent, 100);
        } else {
            SelectorToast.makeText(getActivity(), R.string.imageselector_msg_no_camera, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Null input is ignored. Multi mode removes the item if it is already selected, found by
     * equals, and otherwise adds it unless the count equals maxSelectCount; each change updates
     * the confirm button before the callback runs. Single mode passes the item to onMediaSelected
     * and leaves the selection list alone.
     */
    private void toggleSelection(SelectorMediaBase media) {
        if (media == null) {
            return;
        }
        if (selectCountMode == 1) {
            if (selectedMedia.contains(media)) {
                selectedMedia.remove(media);
                notifySelectionChanged();
                if (callback != null) {
                    callback.onMediaRemoved(media);
                }
            } else {
                // First determine if the maximum number is exceeded
                if (maxSelectCount == selectedMedia.size()) {
                    SelectorToast.makeText(getActivity(), R.string.imageselector_msg_amount_limit, Toast.LENGTH_SHORT).show();
                    return;
                }

                selectedMedia.add(media);
                notifySelectionChanged();
                if (callback != null) {
                    callback.onMediaAdded(media);
                }
            }
        } else if (selectCountMode == 0) {
            if (callback != null) {
                callback.onMediaSelected(media);
            }
        }
    }

    /**
     * Casts the host to MultiMediaSelectorActivity, so any other host throws a ClassCastException
     * here.
     */
    private void notifySelectionChanged() {
        ((MultiMediaSelectorActivity) getActivity()).updateConfirmButton(selectedMedia);
    }

    /**
     * Does nothing before onViewCreated has created the adapter.
     */
    public void setShowCamera(boolean show) {
        if (mediaAdapter != null) {
            mediaAdapter.setShowCamera(show);
        }
    }

    private void scrollToTop() {
        if (gridView != null) {
            gridView.smoothScrollToPosition(0);
        }
    }

    /**
     * Replaces the adapter's data, then posts a selection of the last position so it runs on the
     * UI thread after the update has been queued.
     */
    private void showMediaList(final ArrayList<SelectorMediaBase> mediaList) {
        if (mediaAdapter != null) {
            mediaAdapter.setMediaList(mediaList);
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    gridView.setSelection(mediaList.size() - 1);
                }
            });
        }
    }

    /**
     * Updates only the adapter's checkmarks; selectedMedia keeps its current list.
     */
    private void setMediaList(ArrayList<SelectorMediaBase> mediaList) {
        mediaAdapter.setSelectedMedia(mediaList);
    }

    /**
     * Stores the caller's list itself rather than a copy, so later toggles change that list too;
     * the adapter must already exist.
     */
    public void setSelectedMedia(ArrayList<SelectorMediaBase> medias) {
        selectedMedia = medias;
        mediaAdapter.setSelectedMedia((ArrayList<SelectorMediaBase>) selectedMedia);
        notifySelectionChanged();
    }

    /**
     * Clicks reported by the adapter go through the same toggle path as grid clicks in single
     * mode.
     */
    @Override
    public void onMediaClick(SelectorMediaBase item) {
        toggleSelection(item);
    }

    /**
     * Returns false until the first load with rows has created the window.
     */
    public boolean isFolderShowing() {
        return folderWindow != null && folderWindow.isShowing();
    }

    public void dismissFolderWindow() {
        if (folderWindow != null && folderWindow.isShowing()) {
            folderWindow.dismiss();
        }
    }

    /**
     * callback is set in onAttach; the recorder button confirms, the selector button cancels, and
     * the header camera button opens the camera.
     */
    @Override
    public void onClick(View v) {
        if (v == cameraView) {
            openCamera();
        } else if (v.getId() == R.id.ll_video_recorder) {
            callback.onConfirm();
        } else if (v.getId() == R.id.ll_video_seletor) {
            callback.onCancel();
        }
    }

    /**
     * Sizes the popup to the grid's current width and height and does nothing if the grid does not
     * exist yet. Row 0 returns to all media: it destroys loader 1, restarts loader 0, restores the
     * camera cell and sets the "all" title. Any other row loads that folder through loader 1 and
     * hides the camera cell.
     */
    private void createFolderWindow() {
        if (gridView != null) {
            int height = gridView.getHeight();
            int width = gridView.getWidth();
            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.mediaselector_folder_pop_window, null);
            folderListView = (ListView) contentView.findViewById(R.id.folder_listview);
            folderListView.setAdapter(folderAdapter);
            folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 0) {
                        getActivity().getSupportLoaderManager().destroyLoader(1);
                        getActivity().getSupportLoaderManager().restartLoader(0, null, loaderCallbacks);
                        setShowCamera(showCamera);
                        if (selectMediaType == 2) {
                            getActivity().setTitle(R.string.imageselector_video_folder_all);
                        } else {
                            getActivity().setTitle(R.string.imageselector_image_folder_all);
                        }
                    } else {
                        // If the row has no folder, nothing is reloaded, but the camera cell is
                        // still hidden below.
                        SelectorFolder folder = (SelectorFolder) parent.getAdapter().getItem(position);
                        if (null != folder) {
                            Bundle bundle = new Bundle();
                            bundle.putString("bucket_id", folder.folderId);
                            getActivity().getSupportLoaderManager().restartLoader(1, bundle, loaderCallbacks);
                            getActivity().setTitle(folder.name);
                        }
                        setShowCamera(false);
                    }
                    // Remembered so that showFolderWindow can move the list to this row when the
                    // popup opens again.
                    folderAdapter.setSelectedIndex(position);
                    if (folderWindow.isShowing()) {
                        folderWindow.dismiss();
                    }
                    scrollToTop();
                }
            });
            folderWindow = new PopupWindow(contentView, width, height);
            folderWindow.setBackgroundDrawable(
                    new PaintDrawable(getResources().getColor(R.color.imageselector_customer_actionbar_back_color)));
            folderWindow.setFocusable(true);
        }
    }

    /**
     * Toggles the popup and shows a toast while it does not exist yet, which is the case until
     * media has loaded.
     */
    public void showFolderWindow(View anchor) {
        if (folderWindow == null) {
            SelectorToast.makeText(getActivity(), R.string.imageselector_no_folder, Toast.LENGTH_SHORT).show();
            return;
        }
        if (folderWindow.isShowing()) {
            folderWindow.dismiss();
        } else {
            folderWindow.showAsDropDown(anchor);
            // Select the default select option
            int index = folderAdapter.getSelectedIndex();
            // Maps the remembered row to a list position: 0 stays 0 and any other row moves back
            // one, so row 3 selects position 2.
            index = index == 0 ? index : index - 1;
            folderListView.setSelection(index);
        }
    }

    /**
     * Dismisses the popup, whose size was fixed from the grid when it was built, and runs the same
     * one-shot cell-size calculation again once the grid has its new width.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        int orientation = newConfig.orientation;
        if (folderWindow != null && folderWindow.isShowing()) {
            folderWindow.dismiss();
        }
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onGlobalLayout() {
                        int columnsNumber = gridView.getWidth() / imageSize;
                        int itemWidth = (gridView.getWidth() - spacing * (columnsNumber - 1)) / columnsNumber;
                        mediaAdapter.setItemSize(itemWidth);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });

        super.onConfigurationChanged(newConfig);
    }

    /**
     * The host activity must implement it: onMediaSelected fires in single mode, onMediaAdded and
     * onMediaRemoved fire after each multi-mode toggle, onMediaPreview gets the list and the index
     * for a multi-mode click, and onCameraImageCaptured gets the photo file. onConfirm and
     * onCancel, which the fragment also calls, come from SelectorCallback.
     */
    public interface Callback2 extends SelectorCallback {

        void onMediaSelected(SelectorMediaBase item);

        void onMediaAdded(SelectorMediaBase item);

        void onMediaRemoved(SelectorMediaBase item);

        void onMediaPreview(final ArrayList<SelectorMediaBase> mediaList, final int selection);

        void onCameraImageCaptured(File result);
    }

}
