package com.lemon.faceu.openglfilter.movie;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import com.lemon.faceu.openglfilter.config.DebugConfig;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.media.data.FrameInfo;
import com.lemon.media.decoder.AudioNativeDecoder;
import com.lm.components.thread.ThreadHelper;
import com.lm.components.thread.thread.TaskType;
import com.lm.components.utils.FileUtils;

import java.io.File;
import java.io.IOException;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class AudioFilePlayer {
    String path;
    Context mContext;
    AudioDataListener listener;

    public void setListener(AudioDataListener listener) {
        this.listener = listener;
    }

    public AudioFilePlayer(final Context context, final String path) throws IOException {
        this.mContext = context;
        this.path = path;
    }

    public interface PlayCallback {
        void onPlayFinished(boolean stopped);
    }

    public static class AudioFileExtractor implements Runnable {
        private final Object lock = new Object();
        private String mName;
        private volatile boolean mCanceled = false;

        public FrameInfo frameInfo;
        private long decoderHandle = -1;

        private AudioFilePlayer player;
        private PlayCallback callback;
        private long mStartTime;
        private boolean looping;

        //pcm信息
        private final int frameSize;
        private byte[] buffer;
        private long lastPts = -1;


        public AudioFileExtractor(final String name,
                                  final AudioFilePlayer player,
                                  final PlayCallback callback) {
            super();

            this.player = player;
            this.mName = name;
            this.callback = callback;

            frameSize = 176;

            buffer = new byte[frameSize * 2];

        }

        /**
         * frameInfo is created before the task is posted because run reads it. looping is set
         * under lock since run reads it on the IO thread.
         */
        public void play(final boolean loop, final long startAtMS) {
            this.mStartTime = startAtMS;
            synchronized (lock) {
                looping = loop;
            }

            frameInfo = new FrameInfo();
            ThreadHelper.postTask(this, "PlayTask", TaskType.IO);
        }

        public void requestStop() {
            this.mCanceled = true;
        }

        /**
         * timeToPlay goes unchanged to a microsecond seek. Result 1 is end of file: with looping
         * it seeks back to timeToPlay and writes nothing that pass. Result 0 writes the frame with
         * frameBytes 0, and any other result throws, which run catches. mCanceled is checked once
         * per pass.
         */
        private void extractFrames(boolean looping, long timeToPlay, final AudioDataListener listener) {
            AudioNativeDecoder.seekAudioToPositionUs(decoderHandle, timeToPlay);

            while (true) {
                if (DebugConfig.verboseEnabled) {
                    Logger2.d("Movie.AudioFileExtractor", "loop");
                }
                if (mCanceled) {
                    Logger2.d("Movie.AudioFileExtractor", "Stop requested");
                    break;
                }

                int ret = AudioNativeDecoder.getNextAudioFrame(decoderHandle, frameInfo);

                int result = AudioNativeDecoder.getLogicError(ret);

                // 1: 到达文件末尾
                if (result == 1) {
                    if (looping) {
                        AudioNativeDecoder.seekAudioToPositionUs(decoderHandle, timeToPlay);
                    } else {
                        break;
                    }
                }

                // 0: 解码成功
                if (result == 0) {
                    listener.writeData(frameInfo.data, (int)frameInfo.len, frameInfo.pts, 0);
                } else if (result != 1) {
                    throw new RuntimeException("decode audio fail " + result);
                }
            }
        }

        private void playFromPosition(boolean looping, long timeToPlay) {
            extractFrames(looping, timeToPlay, player.listener);
        }

        private static String copyAssetToLocal(Context context, String path) throws IOException {
            File filesDir = context.getFilesDir();
            String assetPath = path.substring("assets://".length());
            String basePath = filesDir.getAbsolutePath() + "/" + "localAudio" + "/";
            String filePath = basePath + assetPath;
            File localFile = new File(filePath);
            if (!localFile.exists()) {
                localFile.getParentFile().mkdirs();
                if (!FileUtils.copyFileFromAssets(context, assetPath, filePath)) {
                    FileUtils.safeDeleteFile(localFile);
                    throw new IOException("cannot copy asset file(" + path + ")");
                }
            }
            return filePath;
        }

        @Override
        public void run() {
            final String path = this.player.path;
            final Context context = this.player.mContext;
            try {
                final String localPath;
                if (path.startsWith("assets://")) {
                    localPath = copyAssetToLocal(context, path);
                } else {
                    localPath = path;
                }
                decoderHandle = AudioNativeDecoder.createAudioDecoder(localPath, 44100);

                final boolean looping;
                synchronized (this.lock) {
                    looping = this.looping;
                }

                playFromPosition(looping, mStartTime);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // -1 is the initial value, meaning createAudioDecoder never returned a handle.
                if (decoderHandle != -1) {
                    AudioNativeDecoder.releaseAudioDecoder(decoderHandle);
                }
                callback.onPlayFinished(mCanceled);
            }
        }
    }
}
