/* Stand-in for the media library's native engine (libmain/face-sticker: face detection, mask
 * rendering on the preview surface, video encoding). The renderer is not rebuilt: the preview is
 * not drawn on and masks are not applied. What the video screen reads back is real: a photo
 * request writes the preview frame (NV21, preview size) to the photo path and reports it; the
 * recorder's PCM is written as a WAV file; a recording keeps the preview frames and stopRecord
 * hands them to the ffmpeg program, which writes the MP4 at the video path. */
package com.ss.android.medialib;

import android.view.Surface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class MediaEngine {

    private StickerCaller caller;
    private int width;
    private int height;
    private String photoPath;
    private boolean photoPending = true;
    private RandomAccessFile wav;
    private FileOutputStream frames;
    private File framesFile;
    private String videoPath;
    private int frameCount;
    private long recordStart;
    private int wavRate;
    private int wavChannels;

    public void setStickerCaller(StickerCaller caller) {
        this.caller = caller;
    }

    public int initFaceDetector(String detector, String alignNet, String leftEye, String rightEye, String nose,
                                String mouth, String contour, String meanEigen, String sdmContour, String sdmEye,
                                String sdmMouth) {
        return 0;
    }

    public int startPreview(int width, int height, Surface surface, String maskPath, String maskVertPath,
                            String photoPath, int rotation, int facing) {
        this.width = width;
        this.height = height;
        this.photoPath = photoPath;
        return 0;
    }

    public int stopPreview() {
        return 0;
    }

    public int setMask(String maskPath, String maskVertPath) {
        return 0;
    }

    /** flag 1: the frame is the photo; the first such frame of a run is written and reported. */
    public int processFrame(byte[] data, int flag) {
        synchronized (this) {
            if (frames != null) {
                try {
                    frames.write(data, 0, Math.min(data.length, width * height * 3 / 2));
                    frameCount++;
                } catch (IOException e) {
                    stopFrames();
                }
            }
        }
        if (flag != 1) {
            photoPending = true;
            return 0;
        }
        if (!photoPending || caller == null) {
            return 0;
        }
        photoPending = false;
        int result = 0;
        try (FileOutputStream out = new FileOutputStream(photoPath)) {
            out.write(data, 0, Math.min(data.length, width * height * 3 / 2));
        } catch (IOException e) {
            result = -1;
        }
        caller.onPhotoTaken(result, width, height);
        return result;
    }

    public synchronized int startRecord(String faceRecordPath, String videoPath, int width, int height, boolean cpuEncode) {
        this.videoPath = videoPath;
        framesFile = new File(videoPath + ".nv21");
        frameCount = 0;
        recordStart = System.currentTimeMillis();
        try {
            frames = new FileOutputStream(framesFile);
        } catch (IOException e) {
            frames = null;
        }
        if (caller != null) {
            caller.onEncodeMode(cpuEncode ? 1 : 0);
            caller.onRecordMode(1);
        }
        return 0;
    }

    /** Encodes the kept frames at the rate they came in; 0 when the MP4 was written. */
    public synchronized int stopRecord() {
        if (frames == null) {
            return -1;
        }
        stopFrames();
        long millis = Math.max(1, System.currentTimeMillis() - recordStart);
        int rate = (int) Math.max(1, Math.min(60, frameCount * 1000L / millis));
        try {
            Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "rawvideo",
                    "-pix_fmt", "nv21", "-s", width + "x" + height, "-r", String.valueOf(rate),
                    "-i", framesFile.getPath(), "-pix_fmt", "yuv420p", videoPath)
                    .redirectErrorStream(true).start();
            try (InputStream log = ffmpeg.getInputStream()) {
                while (log.read() != -1) {
                    // ffmpeg's messages are not needed; reading keeps it from blocking
                }
            }
            return frameCount > 0 && ffmpeg.waitFor() == 0 ? 0 : -1;
        } catch (IOException | InterruptedException e) {
            return -1;
        } finally {
            framesFile.delete();
        }
    }

    private void stopFrames() {
        try {
            frames.close();
        } catch (IOException ignored) {
        }
        frames = null;
    }

    /** Opens a 16-bit PCM WAV file; its sizes are filled in by closeWavFile. */
    public int initWavFile(String path, int sampleRate, int channels) {
        try {
            wav = new RandomAccessFile(path, "rw");
            wav.setLength(0);
            wavRate = sampleRate;
            wavChannels = channels;
            writeWavHeader(0);
            return 0;
        } catch (IOException e) {
            wav = null;
            return -1;
        }
    }

    public int addPCMData(byte[] data, int length) {
        try {
            wav.write(data, 0, length);
            return length;
        } catch (IOException | NullPointerException e) {
            return -1;
        }
    }

    public int closeWavFile() {
        if (wav == null) {
            return -1;
        }
        try {
            writeWavHeader((int) wav.length() - 44);
            wav.close();
            return 0;
        } catch (IOException e) {
            return -1;
        } finally {
            wav = null;
        }
    }

    private void writeWavHeader(int dataSize) throws IOException {
        int byteRate = wavRate * wavChannels * 2;
        wav.seek(0);
        wav.writeBytes("RIFF");
        wav.writeInt(Integer.reverseBytes(36 + dataSize));
        wav.writeBytes("WAVEfmt ");
        wav.writeInt(Integer.reverseBytes(16));
        wav.writeShort(Short.reverseBytes((short) 1));
        wav.writeShort(Short.reverseBytes((short) wavChannels));
        wav.writeInt(Integer.reverseBytes(wavRate));
        wav.writeInt(Integer.reverseBytes(byteRate));
        wav.writeShort(Short.reverseBytes((short) (wavChannels * 2)));
        wav.writeShort(Short.reverseBytes((short) 16));
        wav.writeBytes("data");
        wav.writeInt(Integer.reverseBytes(dataSize));
        wav.seek(wav.length());
    }
}
