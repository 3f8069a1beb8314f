/*
 * Fills a horizontal RecyclerView with one thumbnail per time step of a video, with a header row
 * at position 0 and a footer row at the last position. The constructor reads the duration through
 * VideoFrameReader, which fixes the row count. It then reserves one cache JPEG path per thumbnail
 * row and sizes the decoded frames. Binding only decodes whichever JPEG already exists for a row
 * and shows a placeholder otherwise. loadThumbnails decodes frames on a background thread, writes
 * the JPEGs and pushes them into the visible views, and adapter position p maps to imagePaths[p -
 * 1].
 */
package com.lemon.faceu.editor.panel.cut;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.faceu.common.ffmpeg.VideoFrameReader;
import com.lemon.faceu.common.util.BitmapUtils;
import com.lemon.faceu.contants.Constants;
import com.lemon.faceu.editor.R;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.thread.ThreadHelper;
import com.lm.components.utils.DimenUtils;
import com.lm.components.utils.FileNameUtils;
import com.lm.components.utils.FileUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class VideoPreviewAdapter extends RecyclerView.Adapter {

    private static final String TAG = "VideoPreviewAdapter";

    private int frameWidth;
    private int frameHeight = DimenUtils.dp2px(57);

    /**
     * Shared by all instances and used only to keep cache file names distinct when several are
     * created within the same millisecond.
     */
    static Random random = new Random(System.currentTimeMillis());

    private String videoPath;

    /**
     * Degrees read from the video; a nonzero value makes extractFrame rotate each frame before
     * saving it.
     */
    private long rotation;

    /**
     * Used for both the header at position 0 and the footer at the last position; onBindViewHolder
     * tells them apart by position.
     */
    private final int headerType = 1001;

    private final int itemType = 1002;

    /**
     * Seconds of video per thumbnail row for videos of 10 s or more.
     */
    private int stepFrame;
    private float duration;

    private boolean isShortVideo;

    /**
     * Seconds per row for short videos, a fifth of the duration, e.g. 7 s gives 1.4 s.
     */
    private float stepSeconds;

    /**
     * One cache path per thumbnail row; index i belongs to adapter position i + 1.
     */
    private List<String> imagePaths = new ArrayList<>();

    /**
     * Fraction of a full step covered by the last thumbnail of a long video, set by getItemCount;
     * e.g. 25 s at stepFrame 2 is 12.5 steps, giving 0.5. It stays 1 for short videos.
     */
    private float lastItemRatio = 1f;

    private RecyclerView recyclerView;
    private Context mContext;
    private VideoFrameReader videoDecoder;

    class ItemHolder extends RecyclerView.ViewHolder {

        TextView timeText;

        ImageView previewImage;

        LinearLayout timeItem;

        /**
         * Width from the inflated layout, kept so onBindViewHolder can restore it after the last
         * row has narrowed this recycled view.
         */
        int timeItemWidth;

        public ItemHolder(View itemView) {
            super(itemView);

            timeText = (TextView) itemView.findViewById(R.id.tv_video_time_text);
            previewImage = (ImageView) itemView.findViewById(R.id.im_video_preview_item);
            timeItem = (LinearLayout) itemView.findViewById(R.id.ll_time_item);
            timeItemWidth = timeItem.getLayoutParams().width;

            RelativeLayout.LayoutParams itemlp =
                    (RelativeLayout.LayoutParams) previewImage.getLayoutParams();
            // One pixel wider than the truncated segment width.
            itemlp.width = (int) VideoSeekBarView.segmentWidth + 1;
            previewImage.setLayoutParams(itemlp);
        }
    }

    class HeaderHolder extends RecyclerView.ViewHolder {

        ImageView headerImage;

        TextView timeText;

        ImageView timeSpot;

        public HeaderHolder(View itemView) {
            super(itemView);

            headerImage = (ImageView) itemView.findViewById(R.id.iv_header);
            timeText = (TextView) itemView.findViewById(R.id.tv_video_time_text);
            timeSpot = (ImageView) itemView.findViewById(R.id.im_video_time_spot);
        }
    }

    /**
     * Order matters: duration must be read before the loop, because getItemCount derives the row
     * count and isShortVideo from it. With a null path there is no reader, so duration is 0 and
     * the adapter uses the short layout of 7 rows.
     */
    public VideoPreviewAdapter(RecyclerView recyclerView, Context context, String videoPath,
                               int stepFrame) {
        this.mContext = context;
        this.videoPath = videoPath;
        this.recyclerView = recyclerView;
        this.stepFrame = stepFrame;

        if (this.videoPath != null) {
            videoDecoder = new VideoFrameReader(this.videoPath);
        }

        duration = getVideoDuration();
        stepSeconds = duration / 5;

        String cacheDir = Constants.volatileCacheDir;

        FileUtils.ensureDir(cacheDir);

        // One path per thumbnail row, header and footer excluded; the timestamp plus a random
        // number keeps the names apart.
        for (int i = 0; i < getItemCount() - 2; i++) {
            imagePaths.add(cacheDir + "/" + FileNameUtils.toFileName(
                    System.currentTimeMillis() + "-" + random.nextInt(1000000)) + ".jpg");
        }

        fitFrameSize();
    }

    /**
     * The reader's value is divided by 1,000,000, the same microsecond unit extractFrame passes to
     * getFrame; e.g. 12,500,000 gives 12.5 s. An exception or a missing reader yields 0.
     */
    public float getVideoDuration() {
        if (videoDecoder != null) {
            long duration;
            try {
                duration = videoDecoder.getDuration();
            } catch (Exception e) {
                Logger2.d(TAG, e.getMessage());
                return 0;
            }

            return duration / 1000000f;
        } else {
            return 0f;
        }
    }

    /**
     * Works in two phases. On the calling thread it collects the ImageView tagged with each row's
     * path, which is null for rows not currently attached. A posted task then extracts and saves
     * each frame and hands the file back to the UI thread. toIndex is exclusive, index 0 (the
     * header) is skipped and indices past the last thumbnail are dropped.
     */
    public void loadThumbnails(final int fromIndex, final int toIndex) {
        final List<ImageView> views = new ArrayList<>();

        for (int index = fromIndex; index < toIndex; index++) {
            if (index - 1 < this.imagePaths.size() && index != 0) {
                String tempPath = imagePaths.get(index - 1);
                ImageView imageView = (ImageView) recyclerView.findViewWithTag(tempPath);
                views.add(imageView);
            }
        }

        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                for (int index = fromIndex; index < toIndex; index++) {
                    if (index - 1 < imagePaths.size() && index != 0) {
                        final String imagePath = imagePaths.get(index - 1);

                        // Long videos take the frame at stepFrame * (index - 1) seconds, e.g.
                        // stepFrame 2 and index 3 give 4 s.
                        if (isShortVideo) {
                            extractFrame((index - 1) * stepSeconds, index - 1);
                        } else {
                            extractFrame(stepFrame * (index - 1), index - 1);
                        }

                        // Maps index back to an offset into views. When fromIndex is 0 the header
                        // was skipped, so views[0] holds index 1. Otherwise views[k] holds index
                        // fromIndex + k, e.g. fromIndex 3 and index 5 give views[2].
                        final int itemPosition = fromIndex == 0 ? index - 1 : index;

                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Null entries are rows that were off screen when collected; they
                                // pick up the saved file later in onBindViewHolder.
                                if (itemPosition - fromIndex < views.size() &&
                                        views.get(itemPosition - fromIndex) != null) {
                                    loadThumb(imagePath, views.get(itemPosition - fromIndex));
                                }
                            }
                        });
                    }
                }
            }
        }, "loadNewData");
    }

    /**
     * Header and footer share the header layout and HeaderHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == headerType) {
            View view = View.inflate(mContext, R.layout.item_video_preview_header, null);
            return new HeaderHolder(view);
        } else {
            View view = View.inflate(mContext, R.layout.item_video_preview, null);
            return new ItemHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Short videos label only the first thumbnail (":00"). Long ones label every fifth row
        // with its start time, e.g. stepFrame 2 and position 11 give 20 s, shown as ":20".
        if (itemType == getItemViewType(position)) {
            if (isShortVideo) {
                if ((position - 1) == 0) {
                    ((ItemHolder) holder).timeText.setVisibility(View.VISIBLE);
                    ((ItemHolder) holder).timeText.setText(formatTime(position - 1));
                }
            } else {
                if ((position - 1) % 5 == 0) {
                    ((ItemHolder) holder).timeText.setVisibility(View.VISIBLE);
                    ((ItemHolder) holder).timeText.setText(formatTime((position - 1) * stepFrame));
                } else {
                    ((ItemHolder) holder).timeText.setVisibility(View.GONE);
                }
            }

            String imagePath = imagePaths.get(position - 1);

            ItemHolder itemHolder = (ItemHolder) holder;
            ImageView imageView = itemHolder.previewImage;

            // The last thumbnail is cut to lastItemRatio of a segment and loses its time label; an
            // exact multiple gives ratio 0 and skips this branch. The else branch restores full
            // widths because holders are recycled between positions. For short videos the ratio
            // stays 1, so the fifth row keeps full width but gets the narrow time item.
            if (position == getItemCount() - 2 && lastItemRatio != 0f) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                lp.width = (int) (((int) VideoSeekBarView.segmentWidth + 1) * lastItemRatio);
                imageView.setLayoutParams(lp);

                RelativeLayout.LayoutParams timeItemlp =
                        (RelativeLayout.LayoutParams) ((ItemHolder) holder).timeItem.getLayoutParams();
                timeItemlp.width = DimenUtils.dp2px(3);
                ((ItemHolder) holder).timeItem.setLayoutParams(timeItemlp);

                ((ItemHolder) holder).timeText.setVisibility(View.GONE);
            } else {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                lp.width = (int) VideoSeekBarView.segmentWidth + 1;
                imageView.setLayoutParams(lp);

                RelativeLayout.LayoutParams timeItemlp =
                        (RelativeLayout.LayoutParams) itemHolder.timeItem.getLayoutParams();
                timeItemlp.width = itemHolder.timeItemWidth;
                itemHolder.timeItem.setLayoutParams(timeItemlp);
            }

            // The tag is the key loadThumbnails uses to find this view again.
            imageView.setTag(imagePath);
            // Until the background task has written the file, decoding fails and the placeholder
            // shows.
            loadThumb(imagePath, imageView);
        } else {
            // header or footer
            if (position == 0) {
                final HeaderHolder headerHolder = (HeaderHolder) holder;
                headerHolder.timeSpot.setVisibility(View.GONE);
                headerHolder.timeText.setVisibility(View.GONE);
            } else {
                // The footer shows the total length truncated to whole seconds.
                HeaderHolder headerHolder = (HeaderHolder) holder;
                headerHolder.timeSpot.setVisibility(View.VISIBLE);
                headerHolder.timeText.setVisibility(View.VISIBLE);
                headerHolder.timeText.setText(formatTime((int) duration));
            }
        }
    }

    private void loadThumb(String imagePath, ImageView imageView) {
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.bg_nophoto);
        }
    }

    /**
     * The first and last positions are header type; everything between is a thumbnail row.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0 || position == getItemCount() - 1) {
            return headerType;
        }

        return itemType;
    }

    /**
     * Also sets isShortVideo and lastItemRatio, which other methods read afterwards. Under 10 s
     * the count is fixed at 7: header, 5 thumbnails and footer. Otherwise it is ceil(duration /
     * stepFrame) + 2, e.g. 25 s at stepFrame 2 gives 13 thumbnails and 15 rows.
     */
    @Override
    public int getItemCount() {
        if (duration < 10) {
            isShortVideo = true;
            return 7;
        } else {
            isShortVideo = false;
        }

        lastItemRatio = duration / stepFrame - (int) (duration / stepFrame);
        return (int) (Math.ceil(duration / stepFrame) + 2);
    }


    /**
     * Seconds as ":ss" under a minute or "m:ss" from a minute on, e.g. 42 gives ":42" and 75 gives
     * "1:15".
     */
    private String formatTime(int time) { // second
        int minute = time / 60;
        int second = (time - minute * 60) % 60;
        return minute == 0 ? String.format(Locale.getDefault(), ":%02d", second) :
                String.format(Locale.getDefault(), "%d:%02d", minute, second);
    }

    /**
     * Scales the 57 dp height by the video's width/height ratio, then grows both sides by 1.2,
     * truncating to int each time, until the width reaches one segment. E.g. height 100 on a 9:16
     * video gives width 56; with segmentWidth 80 the width goes to 67, then 80, and the height to
     * 120, then 144. Errors are only logged.
     */
    private void fitFrameSize() {
        try {
            float val;
            rotation = videoDecoder.getRotation();
            val = videoDecoder.getOriginalWidth() / (float) videoDecoder.getOriginalHeight();
            frameWidth = (int) (frameHeight * val);

            while (frameWidth < VideoSeekBarView.segmentWidth) {
                frameWidth *= 1.2;
                frameHeight *= 1.2;
            }
        } catch (Exception e) {
            Logger2.d(TAG, e.getMessage());
        }
    }

    /**
     * Converts the second to microseconds and copies the reader's raw pixels into an ARGB_8888
     * bitmap of the fitted size. It then applies the video rotation and writes the result as JPEG
     * to imagePaths[framePostion], the file loadThumb decodes. Any exception returns null.
     */
    private Bitmap extractFrame(float second, int framePostion) {

        if (videoDecoder != null) {
            int time = (int) (second * 1000000f);

            try {
                Bitmap bitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
                // copyPixelsFromBuffer needs at least frameWidth * frameHeight * 4 bytes in the
                // returned buffer.
                bitmap.copyPixelsFromBuffer(
                        ByteBuffer.wrap(videoDecoder.getFrame(time, frameWidth, frameHeight)));
                Logger2.i(TAG, "get frame by time us " + time);

                if (rotation != 0) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(rotation);
                    // A 90 or 270 degree rotation swaps the saved image's width and height.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                }

                String imagePath = imagePaths.get(framePostion);
                BitmapUtils.saveToFile(bitmap, new File(imagePath), Bitmap.CompressFormat.JPEG);

                return bitmap;
            } catch (Exception e) {
                Logger2.d(TAG, "getBitmap error " + e);
                return null;
            }

        } else {
            return null;
        }
    }
}
