/*
 * Builds ffmpeg command lines for re-encoding with an overlay and mixed sound, for concatenation,
 * audio/video merging, slow-down, GIF export and rotation, and hands each one to the
 * FFmpegTaskManager queue. Each method collects arguments in a list, joins them with single spaces
 * and enqueues the string, returning the task id when the method has a return value. The queue
 * runs one task at a time and reports a boolean result. Each method turns that result into
 * onSuccess or onFailed on the caller's ResultCallback. A returned id can be passed to cancelTask.
 */
package com.lemon.faceu.common.ffmpeg;

import android.util.Log;

import com.lm.components.utils.DeviceUtils;
import com.lm.components.utils.StringUtils2;

import java.util.LinkedList;
import java.util.List;

public final class FFmpegCommandBuilder {

    /**
     * Read once when the class loads and used only to choose the -threads value in encodeVideo.
     */
    private static final int threadCount = DeviceUtils.getCpuCoreCount();
    /**
     * Created on the first getInstance call; the builder keeps no per-call state, so one instance
     * serves every caller.
     */
    private static FFmpegCommandBuilder instance = null;

    private FFmpegCommandBuilder() {

    }

    /**
     * Each enqueued command leads to at most one of these two calls, delivered on the main thread
     * by the task manager. Neither is called if the task is canceled while it runs.
     */
    public interface ResultCallback {
        void onSuccess();

        void onFailed();
    }

    public static FFmpegCommandBuilder getInstance() {
        if (instance == null) {
            instance = new FFmpegCommandBuilder();
        }
        return instance;
    }

    /**
     * Produces an mp4 at outPath from src. The video is stream-copied unless an overlay forces a
     * filter. The audio is mixed with sound, dropped, or copied, depending on sound and
     * ignoreSoundInSrc. Returns the task id.
     */
    public String encodeVideo(String src, int angle, String overlay,
                              String sound, boolean ignoreSoundInSrc, String outPath, long videoBitrate,
                              final ResultCallback callback) {
        List<String> ffmpegCmd = new LinkedList<>();
        ffmpegCmd.add("ffmpeg");
        ffmpegCmd.add("-threads");
        // A one-core device still gets 4 threads. For example, 8 cores gives "-threads 8" and 1
        // core gives "-threads 4".
        ffmpegCmd.add(String.valueOf((1 == threadCount) ? 4 : threadCount));
        ffmpegCmd.add("-i");
        ffmpegCmd.add(src);
        final boolean hasOverlay = overlay != null && !overlay.isEmpty();
        // The overlay is added as a second input and drawn at the top-left corner through a filter
        // graph, so the video must be re-encoded. Without an overlay the video stream is copied as
        // is.
        if (hasOverlay) {
            ffmpegCmd.add("-i");
            ffmpegCmd.add(overlay);
            ffmpegCmd.add("-filter_complex");
            ffmpegCmd.add("overlay=0:0");
        } else {
            ffmpegCmd.add("-codec:v");
            ffmpegCmd.add("copy");
        }
        boolean hasAudio = sound != null && !sound.isEmpty();
        String amixCmd = null;
        if (hasAudio) {
            // The sound input loops up to 999 times, and amix with duration=first stops at the end
            // of the first input, so a short sound keeps playing across the whole source.
            String loopCount = "999";
            String inputStream;
            // An ignored source track is still fed to amix as its first input, muted with
            // volume=0, so the length of that track sets the length of the mix.
            if (ignoreSoundInSrc) {
                inputStream = "[0:a]volume=0[a0];amovie=%s:loop=%s[s];[a0][s]";
            } else {
                inputStream = "amovie=%s:loop=%s[s];[0][s]";
            }
            amixCmd = String.format(inputStream
                    + "amix=duration=first:dropout_transition=0", sound, loopCount);
        } else if (ignoreSoundInSrc) {
            ffmpegCmd.add("-an");
        } else {
            ffmpegCmd.add("-codec:a copy");
        }

        if (amixCmd != null) {
            // Both graphs must go into the single -filter_complex argument, so the "overlay=0:0"
            // just added is replaced by the two graphs joined with ';'. For example, it becomes
            // "overlay=0:0;amovie=s.mp3:loop=999[s];[0][s]amix=...".
            if (hasOverlay) {
                String last = ffmpegCmd.remove(ffmpegCmd.size() - 1);
                ffmpegCmd.add(String.format("%s;%s", last, amixCmd));
            } else {
                ffmpegCmd.add(String.format("-filter_complex %s", amixCmd));
            }
        }

        // Turns off B-frames, sets a 15 fps output rate and uses the fastest low-latency encoder
        // settings.
        ffmpegCmd.add("-bf");
        ffmpegCmd.add("0");
        ffmpegCmd.add("-r");
        ffmpegCmd.add(String.valueOf(15));
        ffmpegCmd.add("-vb");
        // Caps the bitrate at 5242880. A value of 2000000 passes through, while 0, negative values
        // and 6000000 all become 5242880.
        ffmpegCmd.add(String.valueOf((0 < videoBitrate && videoBitrate < 5242880) ? videoBitrate : 5242880));
        ffmpegCmd.add("-tune");
        ffmpegCmd.add("zerolatency");
        ffmpegCmd.add("-preset");
        ffmpegCmd.add("ultrafast");
        // Rotation is written only as stream metadata. An angle of 0 adds nothing.
        if (angle != 0) {
            ffmpegCmd.add("-metadata:s:v:0");
            ffmpegCmd.add("rotate=" + StringUtils2.normalizeRotation(angle));
        }

        StringBuilder sb = new StringBuilder();
        for (String cmd : ffmpegCmd) {
            sb.append(cmd).append(" ");
        }
        // The joined list already ends in a space, so this produces "... -f mp4 <outPath>" with
        // the output path last.
        sb.append("-f").append(" mp4 ").append(outPath);
        // The callback is called without a null check, so callers must pass a non-null
        // ResultCallback.
        return FFmpegTaskManager.getInstance().enqueue(sb.toString(), new FFmpegTaskManager.TaskCallback() {
            @Override
            public void onResult(String taskId, boolean ok) {
                if (ok) {
                    callback.onSuccess();
                } else {
                    callback.onFailed();
                }
            }
        });

    }

    /**
     * Joins the clips listed in the concat-demuxer file at fileListPath into outPath by stream
     * copy. -safe 0 lets the list use any path, and -y overwrites an existing output.
     */
    public String concatVideos(String outPath, String fileListPath,
                               final ResultCallback callback) {
        List<String> ffmpegCmd = new LinkedList<>();
        ffmpegCmd.add("ffmpeg");
        ffmpegCmd.add("-f");
        ffmpegCmd.add("concat");
        ffmpegCmd.add("-safe");
        ffmpegCmd.add("0");
        ffmpegCmd.add("-i");
        ffmpegCmd.add(fileListPath);
        ffmpegCmd.add("-y");
        ffmpegCmd.add("-c");
        ffmpegCmd.add("copy");
        ffmpegCmd.add(outPath);
        StringBuilder sb = new StringBuilder();
        for (String cmd : ffmpegCmd) {
            sb.append(cmd).append(" ");
        }
        return FFmpegTaskManager.getInstance().enqueue(sb.toString(), new FFmpegTaskManager.TaskCallback() {
            @Override
            public void onResult(String taskId, boolean ok) {
                if (ok) {
                    callback.onSuccess();
                } else {
                    callback.onFailed();
                }
            }
        });
    }

    /**
     * Takes audio from alteredAudio (input 0) and video from video (input 1) and copies both
     * streams. Because -t comes before the first -i, it limits only the audio input, to
     * videoDuration seconds; 3.5f gives "-t 3.5".
     */
    public String mergeAudioVideo(String video, String alteredAudio,
                                  String outPath, float videoDuration,
                                  final ResultCallback callback) {
        String cmd = "ffmpeg -t " + videoDuration
                + " -i " + alteredAudio + " -i " + video
                + " -map 0:a -map 1:v -acodec copy -vcodec copy " + outPath;
        Log.i("Compose CMD", cmd);
        return FFmpegTaskManager.getInstance().enqueue(cmd, new FFmpegTaskManager.TaskCallback() {
            @Override
            public void onResult(String taskId, boolean ok) {
                if (ok) {
                    callback.onSuccess();
                } else {
                    callback.onFailed();
                }
            }
        });
    }

    /**
     * When slow is set, the timestamps are doubled, so the video plays at half speed. Otherwise
     * the file is passed through ffmpeg with its default settings for the output name.
     */
    public String setVideoSpeed(String srcVideo, String outputVideo, boolean slow,
                                final ResultCallback callback) {
        List<String> ffmpegCmd = new LinkedList<>();
        ffmpegCmd.add("ffmpeg");
        ffmpegCmd.add("-i");
        ffmpegCmd.add(srcVideo);
        if (slow) {
            ffmpegCmd.add("-filter:v");
            ffmpegCmd.add("setpts=2.0*PTS");
        }
        ffmpegCmd.add(outputVideo);
        StringBuilder sb = new StringBuilder();
        for (String cmd : ffmpegCmd) {
            sb.append(cmd).append(" ");
        }
        return FFmpegTaskManager.getInstance().enqueue(sb.toString(), new FFmpegTaskManager.TaskCallback() {
            @Override
            public void onResult(String taskId, boolean ok) {
                if (ok) {
                    callback.onSuccess();
                } else {
                    callback.onFailed();
                }
            }
        });
    }

    /**
     * Exports a GIF. Passing -1 for startMs, dur or fps leaves that option out. outWidth and
     * outHeight are skipped only when both are -1 and there is no watermark.
     */
    public String makeGif(String video, String watermark, int startMs, int dur,
                          int outWidth, int outHeight, int fps, String outFile, boolean slow,
                          final ResultCallback callback) {
        List<String> ffmpegCmd = new LinkedList<>();
        ffmpegCmd.add("ffmpeg");
        if (startMs != -1) {
            ffmpegCmd.add("-ss");
            // Converts milliseconds to seconds, so 1500 becomes "1.5". Placed before -i, the seek
            // applies to the input.
            ffmpegCmd.add(startMs / 1000.0 + "");
        }
        if (dur != -1) {
            ffmpegCmd.add("-t");
            // dur is passed unchanged to -t, which ffmpeg reads as seconds.
            ffmpegCmd.add(dur + "");
        }
        ffmpegCmd.add("-i");
        ffmpegCmd.add(video);
        boolean hasWatermark = watermark != null && !watermark.isEmpty();
        if (hasWatermark) {
            ffmpegCmd.add("-filter_complex");
            // The watermark is loaded as a movie source, scaled to the same size as the video and
            // drawn over it at 0:0. The result is then split: one copy builds a palette of up to
            // 250 colours and the other is mapped through that palette.
            String format = "movie=%s[w];[0:v]scale=%d:%d:flags=lanczos[s];[w]scale=%d:%d:flags=lanczos[ws];"
                    + "[s][ws]overlay=0:0[r];[r]split[r1][r2];[r1]palettegen=stats_mode"
                    + "=diff:max_colors=250[p];[r2][p]paletteuse=dither=none:diff_mode"
                    + "=rectangle";
            if (!slow) {
                ffmpegCmd.add(String.format(format, watermark, outWidth,
                        outHeight, outWidth, outHeight));
            } else {
                // The same graph, with setpts=2.0*PTS applied to the video before scaling to halve
                // the playback speed.
                format = "movie=%s[w];[0:v]setpts=2.0*PTS,scale=%d:%d"
                        + ":flags=lanczos[s];[w]scale=%d:%d:flags=lanczos[ws];"
                        + "[s][ws]overlay=0:0[r];[r]split[r1][r2];[r1]palettegen="
                        + "stats_mode=diff:max_colors=250[p];[r2][p]paletteuse="
                        + "dither=none:diff_mode=rectangle";
                ffmpegCmd.add(String.format(format, watermark, outWidth,
                        outHeight, outWidth, outHeight));
            }
        } else {
            String speed = slow ? "setpts=2.0*PTS," : "";
            // Scaling runs when either dimension is set, and the other may stay -1, which the
            // scale filter reads as "keep the aspect ratio" (for example 320 and -1). When no size
            // is given, only the slow-down is applied and no palette is generated.
            if (outWidth != -1 || outHeight != -1) {
                String format = speed + "scale=" + outWidth + ":" + outHeight
                        + ":flags=lanczos[r];[r]split[r1][r2];[r1]palettegen"
                        + "=stats_mode=diff:max_colors=250[p];[r2][p]paletteuse"
                        + "=dither=none:diff_mode=rectangle";
                ffmpegCmd.add("-filter_complex");
                ffmpegCmd.add(format);
            } else if (slow) {
                ffmpegCmd.add("-filter_complex");
                ffmpegCmd.add("setpts=2.0*PTS");
            }
        }
        if (fps != -1) {
            ffmpegCmd.add("-r");
            ffmpegCmd.add(fps + "");
        }
        ffmpegCmd.add("-f");
        ffmpegCmd.add("gif");
        ffmpegCmd.add(outFile);

        StringBuilder sb = new StringBuilder();
        for (String cmd : ffmpegCmd) {
            sb.append(cmd).append(" ");
        }

        return FFmpegTaskManager.getInstance().enqueue(sb.toString(), new FFmpegTaskManager.TaskCallback() {
            @Override
            public void onResult(String taskId, boolean ok) {
                if (ok) {
                    callback.onSuccess();
                } else {
                    callback.onFailed();
                }
            }
        });

    }

    /**
     * Rewrites only the rotation metadata by stream copy, using the negated normalized angle. The
     * task id from enqueue is discarded, so this task cannot be passed to cancelTask.
     */
    public void rotateVideo(String src, String out, int angle,
                            final ResultCallback callback) {
        List<String> ffmpegCmd = new LinkedList<>();
        ffmpegCmd.add("ffmpeg");
        ffmpegCmd.add("-i");
        ffmpegCmd.add(src);
        ffmpegCmd.add("-c copy");
        ffmpegCmd.add("-metadata:s:v:0");
        ffmpegCmd.add("rotate=" + -StringUtils2.normalizeRotation(angle));
        ffmpegCmd.add(out);
        StringBuilder sb = new StringBuilder();
        for (String cmd : ffmpegCmd) {
            sb.append(cmd).append(" ");
        }
        FFmpegTaskManager.getInstance().enqueue(sb.toString(), new FFmpegTaskManager.TaskCallback() {
            @Override
            public void onResult(String taskId, boolean ok) {
                if (ok) {
                    callback.onSuccess();
                } else {
                    callback.onFailed();
                }
            }
        });
    }

    public void cancelTask(String id) {
        // Null or empty ids are ignored. Any other id is forwarded to the task manager, which
        // removes a queued task or stops the running one.
        if (id == null || id.isEmpty()) {
            return;
        }
        FFmpegTaskManager.getInstance().cancel(id);
    }
}
