/*
 * Holds the process-wide state of a grid recording: the chosen GridStruct, one clip path per cell
 * and a composing flag. add passes a new clip to replaceCurrent, which either reports it straight
 * back or stores it in the current cell and starts a GridVideoComposer. The composer's result
 * returns through composeCallback and goes to the single registered ManagerCallback. setGridStruct
 * must run before add, because it sizes the path list.
 */
package com.lemon.faceu.plugin.camera.grid;

import com.lemon.faceu.contants.Constants;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GridCameraManager {
    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads from each creating one.
     */
    static volatile GridCameraManager instance;
    ManagerCallback listener;

    /**
     * Set from onComposeStart until success or failure, and add ignores new clips while it is
     * true.
     */
    boolean composing;
    int currentIndex;
    int count;
    GridStruct gridStruct;

    List<String> paths;

    public static GridCameraManager getInstance() {
        if (instance == null) {
            synchronized (GridCameraManager.class) {
                if (instance == null) {
                    instance = new GridCameraManager();
                }
            }
        }

        return instance;
    }

    GridVideoComposer.ComposeCallback composeCallback = new GridVideoComposer.ComposeCallback() {
        @Override
        public void onComposeSuccess(String outputPath) {
            GridCameraManager.this.onComposeSuccess(outputPath);
        }

        @Override
        public void onComposeError() {
            Logger2.i("GridCameraManager", "compose video failed");
            GridCameraManager.this.onComposeFail();
        }
    };

    public void setListener(ManagerCallback listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    /**
     * A null grid is ignored and the previous one is kept. Otherwise the path list is rebuilt with
     * one empty string per cell, so four cells give four entries and paths.set by index works; old
     * cached grid files are then removed.
     */
    public void setGridStruct(GridStruct grid) {
        if (grid == null) {
            return;
        }
        gridStruct = grid;
        count = gridStruct.getCount();
        currentIndex = 0;

        paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            paths.add("");
        }

        clearCache();
    }

    public GridStruct getGridStruct() {
        // With no grid set, preset 1 from GridFactory is installed, so callers get that grid
        // rather than null.
        if (gridStruct == null) {
            setGridStruct(GridFactory.getGridStruct(1));
            Logger2.e("GridCameraManager", "gridStruct is null");
        }
        return gridStruct;
    }

    public void clearCache() {
        File file = new File(Constants.gridCacheDir);
        String[] filenames = file.list();
        // list() returns null when the directory is missing or unreadable, which leaves nothing to
        // delete.
        if (filenames == null || filenames.length == 0) {
            return;
        }

        // Delete every cached grid file asynchronously
        io.reactivex.Flowable.fromArray((Object[]) filenames)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.functions.Consumer<Object>() {
                    @Override
                    public void accept(Object filename) throws Exception {
                        delete((String) filename);
                    }

                    public void delete(String filename) {
                        FileUtils.safeDeleteFile(Constants.gridCacheDir + "/" + filename);
                    }
                });

    }

    public void add(String filepath) {
        if (composing) {
            return;
        }

        replaceCurrent(filepath);
    }

    void composeVideo() {
        new GridVideoComposer(gridStruct, paths, composeCallback).compose();
    }

    /**
     * Composes again from the paths already stored, without changing any cell.
     */
    public void startCompose() {
        onComposeStart();
        composeVideo();
    }


    void replaceCurrent(String filepath) {
        // A single plain cell needs no composing: the recorded file itself is reported as the
        // result, and composing is never set.
        if (count == 1 && !gridStruct.isCircular()) {
            onComposeSuccess(filepath);
            return;
        }

        onComposeStart();
        paths.set(currentIndex, filepath);
        composeVideo();
    }

    void onComposeStart() {
        composing = true;

        if (listener != null) {
            listener.onComposeStart();
        }
    }

    void onComposeSuccess(String outputPath) {
        composing = false;

        if (listener != null) {
            listener.onComposeSuccess(outputPath);
        }
    }

    void onComposeFail() {
        composing = false;

        if (listener != null) {
            listener.onComposeFail();
        }
    }

    public interface ManagerCallback {
        void onComposeStart();
        void onComposeSuccess(String outputPath);
        void onComposeFail();
    }
}
