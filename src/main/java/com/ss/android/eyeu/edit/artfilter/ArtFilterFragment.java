package com.ss.android.eyeu.edit.artfilter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.edit.artfilter.engine.ArtFilterEngine;
import com.ss.android.eyeu.edit.artfilter.model.ArtFilter;
import com.ss.android.eyeu.model.MediaInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * The art filter page on one picture: ArtFilterScreen picks a style, the art filter engine renders
 * it, and each style's result is kept as a file for the save.
 */
public class ArtFilterFragment extends Fragment {

    private PublishSubject<Void> finishSubject;
    private PublishSubject<Pair<MediaInfo, String>> saveSubject;
    private List<ArtFilter> filters;
    private String path;

    private ArtFilterScreen screen;
    private Subscription styleSubscription;
    private final Map<String, File> results = new ConcurrentHashMap<>();

    public void init(PublishSubject<Void> finishSubject, PublishSubject<Pair<MediaInfo, String>> saveSubject,
                     List<ArtFilter> filters, String path) {
        this.finishSubject = finishSubject;
        this.saveSubject = saveSubject;
        this.filters = filters;
        this.path = path;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_art_filter, container, false);
        screen = new ArtFilterScreen(getContext(), view, finishSubject, saveSubject, filters, false);
        styleSubscription = screen.mStyleSubject.subscribe(this::applyStyle);
        Bitmap original = BitmapFactory.decodeFile(path);
        MediaInfo mediaInfo = new MediaInfo();
        mediaInfo.type = 1;
        mediaInfo.path = path;
        mediaInfo.originalPath = path;
        if (original != null) {
            mediaInfo.width = original.getWidth();
            mediaInfo.height = original.getHeight();
        }
        screen.setMediaInfo(mediaInfo);
        screen.setOriginalBitmap(original);
        return view;
    }

    /** Renders the style off the main thread into a file of its own; a failure blocks the apply. */
    private void applyStyle(String styleName) {
        Observable.fromCallable(() -> {
            File file = new File(getContext().getCacheDir(), "art_filter_" + styleName + ".jpg");
            Bitmap result = ArtFilterEngine.render(BitmapFactory.decodeFile(path), styleName);
            try (FileOutputStream out = new FileOutputStream(file)) {
                result.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            results.put(styleName, file);
            return result;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(bitmap -> {
            if (screen != null) {
                screen.showBitmap(bitmap);
            }
        }, error -> {
            if (screen != null) {
                screen.showNoNetwork();
            }
        });
    }

    /** The rendered picture of a style, null when it has none. */
    public File getArtFilterFile(String styleName) {
        return styleName != null ? results.get(styleName) : null;
    }

    public String getSelectedFilterName() {
        return screen != null ? screen.getSelectedStyleName() : null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        styleSubscription.unsubscribe();
        screen.release();
        screen = null;
    }
}
