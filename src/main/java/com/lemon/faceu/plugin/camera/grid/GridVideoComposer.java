/*
 * Runs one composition of recorded clips into a new temporary mp4 in the volatile cache directory;
 * the file is created when the composer is built. doCompose picks the output size and the
 * GridVideoCombineUtil call from the grid: a 1 × 1 grid keeps the first clip's size, layout 1
 * tiles the clips, layout 2 overlays the second clip as a small square on the first, and layout 3
 * joins four clips into quadrants. The result arrives later in composeListener, which forwards it
 * to the ComposeCallback.
 */
package com.lemon.faceu.plugin.camera.grid;

import android.graphics.Point;
import android.media.MediaMetadataRetriever;

import com.lemon.faceu.common.ffmpeg.FFmpegTaskManager;
import com.lemon.faceu.common.ffmpeg.GridVideoCombineUtil;
import com.lemon.faceu.common.util.StorageUtil;
import com.lemon.faceu.contants.Constants;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.utils.StringUtils2;

import java.io.File;
import java.util.List;

public class GridVideoComposer {
    GridStruct gridStruct;
    List<String> inputPaths;
    List<GridCell> regions;

    String outputPath;

    int outputWidth;
    int outputHeight;

    ComposeCallback callback;

    long mStartTime;

    /**
     * On success the reported path is this composer's outputPath field, not the callback's
     * argument, which shadows it here.
     */
    FFmpegTaskManager.TaskCallback composeListener = new FFmpegTaskManager.TaskCallback() {
        @Override
        public void onResult(String outputPath, boolean resultVal) {
            if (resultVal) {
                Logger2.i("GridVideoComposer", "compose waste time:" + (System.currentTimeMillis() - mStartTime));
                callback.onComposeSuccess(GridVideoComposer.this.outputPath);
            } else {
                Logger2.i("GridVideoComposer", "compose failed");
                callback.onComposeError();
            }
        }
    };


    public GridVideoComposer(GridStruct gridStruct, List<String> inputPaths,
                             ComposeCallback listener) {
        this.gridStruct = gridStruct;
        this.inputPaths = inputPaths;
        this.regions = this.gridStruct.getRegions();
        this.callback = listener;

        File file = StorageUtil.createTempFile(Constants.volatileCacheDir, ".mp4");
        outputPath = file.getAbsolutePath();
    }

    void compose() {
        doCompose();
    }

    void doCompose() {
        // Only logs the size of each input, opening each file's metadata.
        for (String videoPath : inputPaths) {
            Point size = getVideoSize(videoPath);
            Logger2.i("GridVideoComposer", "output width:%d, output height:%d", size.x, size.y);
        }

        int columns = gridStruct.getColumns();
        int rows = gridStruct.getRows();

        // A single cell is encoded at the first clip's own size rather than at a
        // GridSizeCalculator size.
        if (columns == 1 & rows == 1) {
            mStartTime = System.currentTimeMillis();

            Point size = getVideoSize(inputPaths.get(0));
            // A clip whose size cannot be read comes back as 0 × 0, so the error callback fires
            // and no FFmpeg task starts.
            if (size.x == 0 || size.y == 0) {
                callback.onComposeError();
                Logger2.e("GridVideoComposer", "video size is 0");
                return;
            }

            outputWidth = size.x;
            outputHeight = size.y;
            GridVideoCombineUtil.combineGrid(columns, rows, inputPaths, outputWidth, outputHeight,
                    false, true, outputPath,
                    composeListener);
            Logger2.i("GridVideoComposer", "final output width:%d, final output height:%d", outputWidth,outputHeight);
            return;
        }

        mStartTime = System.currentTimeMillis();

        Point point = GridSizeCalculator.calculateSize(gridStruct, 0, true);
        switch (gridStruct.getLayoutType()) {
            case 1: {
                GridCell first = regions.get(0);

                if (first.isKeepAspect()) {
                    // With kept aspect, the output is the cells placed side by side, so 2 columns
                    // of 540 × 960 give 1080 × 960.
                    outputWidth = point.x * columns;
                    outputHeight = point.y * rows;
                } else {
                    // Otherwise the output is square, using the cell's width as the side when
                    // there are more rows than columns and its height when there are not.
                    outputWidth = rows > columns ? point.x : point.y;
                    outputHeight = rows > columns ? point.x : point.y;
                }

                boolean isSpecial = !first.isKeepAspect();
                boolean isCircular = gridStruct.isCircular();
                GridVideoCombineUtil.combineGrid(columns, rows, inputPaths, outputWidth,
                        outputHeight, isSpecial, isCircular,
                        outputPath, composeListener);
                break;
            }

            case 2: {
                outputWidth = point.x;
                outputHeight = point.y;

                // The margin is 0.5% of the width, and the thumbnail side is the part of the width
                // to the right of region 1's second point. At width 960 the margin is round(4.8) =
                // 5, and a point at x 0.75 gives a 240 square.
                int margin = Math.round(outputWidth * 0.005f);
                int thumbSize = Math.round(outputWidth * (1 - regions.get(1).getPoints().get(1).x));

                point = GridSizeCalculator.calculateSize(gridStruct, 1, true);
                int xOffset = point.x /2 - margin;

                GridVideoCombineUtil.overlayWatermark(
                        inputPaths.get(0), inputPaths.get(1), thumbSize, thumbSize, xOffset,
                        0,  0,  margin, -1, outputPath, composeListener);
                break;
            }

            case 3: {
                outputWidth = point.x;
                outputHeight = point.y;

                // Needs four clips, which go to combineQuadrants in the cell-list order 2, 4, 1,
                // 3.
                String videoPath1 = inputPaths.get(0);
                String videoPath2 = inputPaths.get(1);
                String videoPath3 = inputPaths.get(2);
                String videoPath4 = inputPaths.get(3);

                GridVideoCombineUtil.combineQuadrants(videoPath2, videoPath4, videoPath1,
                        videoPath3, outputPath, outputWidth, composeListener);
                break;
            }
        }

        Logger2.i("GridVideoComposer", "final output width:%d, final output height:%d", outputWidth,outputHeight);
    }

    /**
     * Returns 0 × 0 when the file or its metadata cannot be read. The retriever is released in
     * every case, and any failure while releasing is ignored.
     */
    public Point getVideoSize(String videoPath) {
        Point size = new Point();

        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            retr.setDataSource(videoPath);

            String width = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

            size.x = StringUtils2.parseInt(width);
            size.y = StringUtils2.parseInt(height);
        } catch (Exception e) {
            Logger2.i("GridVideoComposer", "get video info failed");
        } finally {
            try {
                retr.release();
            } catch (Exception ignored) {
            }
        }

        return size;
    }

    interface ComposeCallback {
        void onComposeSuccess(String outputPath);
        void onComposeError();
    }
}
