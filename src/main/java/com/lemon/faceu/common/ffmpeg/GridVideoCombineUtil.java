/*
 * Builds FFmpeg command lines that join several videos into one and queues them on
 * FFmpegTaskManager, passing back whatever enqueue returns. combineQuadrants cuts a square into
 * four triangles, combineGrid stacks videos in rows and columns, and overlayWatermark puts one
 * video, through PNG masks, into a corner of another. Each builder first asks audioMixArgs which
 * inputs have audio. That gives an optional amix filter, which goes in front of the video filter
 * graph, and the audio stream to map. Mask bitmaps are drawn with BitmapComposeUtils and written
 * as PNGs under the volatile cache dir, then read by FFmpeg.
 */
package com.lemon.faceu.common.ffmpeg;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Pair;

import com.lemon.faceu.common.util.BitmapUtils;
import com.lemon.faceu.common.util.StorageUtil;
import com.lemon.faceu.contants.Constants;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.utils.BitmapComposeUtils;
import com.lm.components.utils.DeviceUtils;
import com.lm.components.utils.StringUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GridVideoCombineUtil {

    /**
     * Commands ask FFmpeg for this many threads, but a single-core reading is replaced by 4.
     */
    private static final int threadCount = DeviceUtils.getCpuCoreCount();
    private static final String SAVE_PATH = Constants.volatileCacheDir + "/";

    /**
     * Crops inputs 0 and 1 to maxWidth x maxWidth/2 and inputs 2 and 3 to maxWidth/2 x maxWidth,
     * then pads each to a full square. Two diagonal blends then give a square split along both
     * diagonals: input 0 fills the top triangle, input 1 the bottom, input 2 the left and input 3
     * the right. For maxWidth 720 the crops are 720x360 and 360x720, and the output is 720x720.
     */
    public static String combineQuadrants(String topLeft, String topRight, String bottomLeft, String bottomRight, String output,
                                          final int maxWidth, FFmpegTaskManager.TaskCallback callback) {

        Pair<String, String> audioFilter = audioArgs(topLeft, topRight, bottomLeft, bottomRight);
        String format = "ffmpeg -threads %s" +
                " -i %s" +
                " -i %s" +
                " -i %s" +
                " -i %s" +
                " -filter_complex %s[0:v]crop=%d:%d[ct];[ct]pad=iw:ih*2:0:0[t];[1:v]crop=%d:%d[cb];[cb]pad=iw:ih*2:0:ih[b];" +
                "[2:v]crop=%d:%d[cl];[cl]pad=iw*2:ih:0:0[l];[3:v]crop=%d:%d[cr];[cr]pad=iw*2:ih:iw:0[r];[t][l]blend=all_expr='if(gt(X,Y),A,B)':shortest=1[tl];" +
                "[r][b]blend=all_expr='if(gt(X,Y),A,B)':shortest=1[rb];[tl][rb]blend=all_expr='if(gt(W-X,Y),A,B)':shortest=1 -shortest %s" +
                "-c:v libx264 -preset ultrafast -y %s";
        // Arguments must follow the placeholder order. The audio filter text is put directly
        // before [0:v], and the -map text carries its own trailing space, so an empty audio map
        // leaves "-shortest -c:v".
        String result = String.format(format,
                String.valueOf(1 == threadCount ? 4 : threadCount),
                topLeft,
                topRight,
                bottomLeft,
                bottomRight,
                audioFilter.first,
                maxWidth,
                maxWidth / 2,
                maxWidth,
                maxWidth / 2,
                maxWidth / 2,
                maxWidth,
                maxWidth / 2,
                maxWidth,
                TextUtils.isEmpty(audioFilter.second) ? "" : String.format("-map %s ", audioFilter.second),
                output
        );
        return FFmpegTaskManager.getInstance().enqueue(result, callback);
    }

    /**
     * Stacks vCount x hCount videos into one grid video, optionally cropping each input
     * and overlaying a grid mask.
     */
    public static String combineGrid(final int vCount, final int hCount, List<String> videoPaths, final int outWidth, final int outHeight,
                                     boolean cropVideos, boolean addMask, String output, FFmpegTaskManager.TaskCallback callback) {
        // Needs at least vCount*hCount paths; any beyond that count are ignored. vCount is the
        // number of videos per row (the hstack width) and hCount is the number of rows.
        if (vCount <= 0 || hCount <= 0) throw new IllegalArgumentException("vCount、hCount不能小于0！");
        int videoCount = videoPaths.size();
        int len = vCount * hCount;
        if (videoCount < len) throw new IllegalArgumentException("视频数量不足" + vCount * hCount + "个！");
        List<String> cmd = new LinkedList<>();
        cmd.add("ffmpeg");
        cmd.add("-threads");
        cmd.add(String.valueOf(1 == threadCount ? 4 : threadCount));
        for (int i = 0; i < len; i++) {
            cmd.add("-i");
            cmd.add(videoPaths.get(i));
        }
        cmd.add("-filter_complex");
        Pair<String, String> audioFilter = audioMixArgs(videoPaths.subList(0, len));
        // Cell size when cropping: for vCount 3, hCount 2 and a 720x480 output, each input is
        // cropped to 240x240.
        final int w = outWidth / vCount;
        final int h = outHeight / hCount;
        String videoCrops = "";
        String tempOut;
        List<String> videoFilters = new ArrayList<>();
        if (cropVideos) {
            for (int i = 0; i < len; i++) {
                // Each crop ends in ';' and is labelled s<i>, and the stacking code below refers
                // to those labels in place of the raw i:v streams.
                videoCrops += String.format("[" + i + ":v]crop=%d:%d:exact=1[s" + i + "];", w, h);
                videoFilters.add("s" + i);
            }
        } else {
            for (int i = 0; i < len; i++) {
                videoFilters.add(i + ":v");
            }
        }
        String filterComplex = "";
        // With a single row or column, one hstack (vCount > 1) or vstack (hCount > 1) covers every
        // input.
        if (vCount == 1 || hCount == 1) {
            if (len > 1) {
                String h_vsWithBrackets = "";
                for (int i = 0; i < len; i++) {
                    h_vsWithBrackets += "[" + videoFilters.get(i) + "]";
                }
                if (vCount > 1) {
                    tempOut = "crop+stack";
                    filterComplex += h_vsWithBrackets + "hstack=inputs=" + vCount + ":shortest=1[" + tempOut + "]";
                } else {
                    tempOut = "crop+stack";
                    filterComplex += h_vsWithBrackets + "vstack=inputs=" + hCount + ":shortest=1[" + tempOut + "]";
                }
            } else {
                // Only one video, so no stack filter is made and the later -map points straight at
                // that input's own label.
                tempOut = videoFilters.get(0);
            }
        } else {
            // one hstack per row, then a vstack over all rows
            for (int row = 0; row < hCount; row++) {
                // For vCount 3 and hCount 2 this emits
                // "[s0][s1][s2]hstack=inputs=3:shortest=1[h0];[s3][s4][s5]...[h1];", and then
                // "[h0][h1]vstack=inputs=2[crop+stack]".
                final int startIndex = row * vCount;
                for (int col = 0; col < vCount; col++) {
                    filterComplex += "[" + videoFilters.get(startIndex + col) + "]";
                }
                filterComplex += "hstack=inputs=" + vCount + ":shortest=1[h" + row + "];";
            }
            if (hCount > 1) {
                for (int row = 0; row < hCount; row++) {
                    filterComplex += "[h" + row + "]";
                }
                filterComplex += "vstack=inputs=" + hCount;
            }
            tempOut = "crop+stack";
            filterComplex += "[" + tempOut + "]";
        }
        // audioMixArgs ends a non-empty filter with ';', so plain string joining keeps the graph
        // valid.
        String vFilter = audioFilter.first +
                videoCrops +
                filterComplex;
        if (addMask) {
            {
                // Draws a pattern as large as the whole output and saves it to a new PNG, which
                // the movie source reads back as the overlay.
                Bitmap bitmap = BitmapComposeUtils.createXorPattern(vCount, hCount, outWidth, outHeight, 0xffffffff);
                String maskFile = SAVE_PATH + StorageUtil.generateFileName() + ".png";
                BitmapUtils.saveToFile(bitmap, new File(maskFile), Bitmap.CompressFormat.PNG);
                bitmap.recycle();
                if (!TextUtils.isEmpty(vFilter)) {
                    vFilter += ";";
                }
                // Overlays the mask on the stacked result, and the final output label moves from
                // the stack to "o".
                vFilter += String.format("movie=%s[mask];[%s][mask]overlay=0:0[o]", maskFile, tempOut);
                tempOut = "o";
            }

        }
        cmd.add(vFilter);
        if (!TextUtils.isEmpty(audioFilter.second)) {
            // Some of these entries hold a flag and its value separated by a space; they become
            // one string in joinArguments.
            cmd.add("-map " + audioFilter.second);
        }
        if (!TextUtils.isEmpty(tempOut)) {
            cmd.add("-map [" + tempOut + "]");
        }
        cmd.add("-shortest");
        cmd.add("-c:v libx264 -preset ultrafast");
        cmd.add("-y");
        cmd.add(output);

        return FFmpegTaskManager.getInstance().enqueue(joinArguments(cmd), callback);
    }

    /**
     * Joins the entries with a space after each one, including the last, giving a single command
     * string.
     */
    private static String joinArguments(List<String> cmd) {
        final StringBuilder stringBuilder = new StringBuilder();
        for (String s : cmd) {
            stringBuilder.append(s).append(" ");
        }
        return stringBuilder.toString();
    }

    /**
     * Overlays the foreground video, framed by a generated border mask, onto the bottom right
     * of the background video.
     */
    public static String overlayWatermark(final String bgVideoPath, final String videoPath, final int paddingLeftRight, final int paddingTopBottom, int w, int borderWidth, int borderColor, int borderRadius, int gradient, String output,
                                          FFmpegTaskManager.TaskCallback callback) {
        Bitmap canvasMaskBitmap = BitmapComposeUtils.createBorderedCircle(w, 0, 0,
                0, borderWidth, borderColor, borderRadius, gradient);
        String canvasMask = SAVE_PATH + StorageUtil.generateFileName() + ".png";
        BitmapUtils.saveToFile(canvasMaskBitmap, new File(canvasMask), Bitmap.CompressFormat.PNG);
        canvasMaskBitmap.recycle();

        // The second mask is larger than the first by borderRadius + borderWidth and is drawn with
        // an opaque white fill.
        Bitmap videoMaskBitmap = BitmapComposeUtils.createBorderedCircle(w + borderRadius + borderWidth, 0, 0xffffffff,
                0, 0, 0, 0, 0);
        String videoMask = SAVE_PATH + "s" + StorageUtil.generateFileName() + ".png";
        BitmapUtils.saveToFile(videoMaskBitmap, new File(videoMask), Bitmap.CompressFormat.PNG);
        videoMaskBitmap.recycle();

        List<String> cmd = new LinkedList<>();
        cmd.add("ffmpeg");
        cmd.add("-threads");
        cmd.add(String.valueOf(1 == threadCount ? 4 : threadCount));
        cmd.add("-i");
        cmd.add(bgVideoPath);
        cmd.add("-i");
        cmd.add(videoPath);
        cmd.add("-i");
        cmd.add(canvasMask);
        cmd.add("-i");
        cmd.add(videoMask);
        cmd.add("-filter_complex");
        Pair<String, String> audioFilter = audioArgs(bgVideoPath, videoPath);
        // Multiplies the foreground video (input 1) by the white mask (input 3) and lays the
        // border canvas (input 2) on top. The result is then overlaid on the background (input 0),
        // set in from the right edge by paddingLeftRight and from the bottom by paddingTopBottom.
        cmd.add("" + String.format("%s[3:v]format=rgba,setsar=1/1[bm];[1:v]format=rgba,setsar=1/1[fv];" +
                        "[fv][bm]blend=all_mode=multiply,format=yuva420p9be[bc];" +
                        "[bc][2:v]overlay=0:0[c];" +
                        "[0:v][c]overlay=W-w-%d:H-h-%d:shortest=1",
                audioFilter.first,
                paddingLeftRight,
                paddingTopBottom
        ));
        if (!TextUtils.isEmpty(audioFilter.second)) {
            cmd.add("-map " + audioFilter.second);
        }
        cmd.add("-shortest");
        cmd.add("-c:v libx264 -preset ultrafast");
        cmd.add("-y");
        cmd.add(output);

        return FFmpegTaskManager.getInstance().enqueue(joinArguments(cmd), callback);
    }

    /**
     * Counts "yes" or "true" (case-insensitive) or the integer 1 as having audio. Any exception in
     * reading the metadata is logged and reported as no audio, and the retriever is released in
     * every case.
     */
    private static boolean hasAudioTrack(String filePath) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        boolean hasAudio = false;
        try {
            mmr.setDataSource(filePath);
            String hasAudioKey = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            if (StringUtils2.emptyIfNull(hasAudioKey).toLowerCase().equals("yes")
                    || StringUtils2.emptyIfNull(hasAudioKey).toLowerCase().equals("true")
                    || StringUtils2.toInt(hasAudioKey) == 1) {
                hasAudio = true;
            }
        } catch (Exception e) {
            Logger2.e("GridVideoCombineUtil", "faled to retrieve audio info for video:" + filePath);
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                Logger2.e("GridVideoCombineUtil", "failed to release retriever for video:" + filePath);
            }
        }
        return hasAudio;
    }

    /**
     * Copies the varargs into a list so that the input index of each path matches its position.
     */
    private static Pair<String, String> audioArgs(String... videoPaths) {
        List<String> paths = new ArrayList<>();
        for (String videoPath : videoPaths) {
            paths.add(videoPath);
        }
        return audioMixArgs(paths);
    }

    // Returns the amix filter (empty if at most one input has audio) and the audio stream to map.
    private static Pair<String, String> audioMixArgs(final List<String> videoPaths) {
        String outAudioTag = "";
        String audioFilter = "";
        List<String> audioInputTags = new ArrayList<>();
        // Probes each path in order, and a path with audio adds the tag of its FFmpeg input index.
        for (int i = 0; i < videoPaths.size(); i++) {
            if (hasAudioTrack(videoPaths.get(i))) {
                audioInputTags.add(i + ":a");
            }
        }
        // Example: if inputs 0 and 2 have audio this gives
        // "[0:a][2:a]amix=inputs=2:duration=shortest[am];" with the map target "[am]".
        if (audioInputTags.size() >= 2) {
            for (String inputTag : audioInputTags) {
                audioFilter += "[" + inputTag + "]";
            }
            outAudioTag = "[am]";
            audioFilter += String.format("amix=inputs=" + audioInputTags.size() + ":duration=shortest%s;", "[am]");
        } else if (audioInputTags.size() == 1) {
            // A single audio stream is mapped directly, as an unbracketed tag such as "1:a", with
            // no mix filter.
            outAudioTag = audioInputTags.get(0);
        }

        return new Pair<>(audioFilter, outAudioTag);
    }
}
