package com.ss.android.medialib;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Locale;

/**
 * Stand-in for the media library's native ffmpeg audio manager (a JNI wrapper, not served;
 * obfuscated name kept as org.libsdl.app.AudioPlayerFS calls it). The decoding hands on to
 * Debian's ffmpeg program, which streams 44.1 kHz 16-bit stereo PCM: one file from an in-point at
 * a speed (a/d/e), or a voice and a music file (a/f/g) that are mixed here, sample by sample, with
 * the volumes that can change while they play.
 */
public class d {
    private static final d INSTANCE = new d();

    private Process single;
    private Process voice;
    private Process music;
    private int chunkSize = 4096;
    private volatile double voiceVolume = 1.0;
    private volatile double musicVolume = 1.0;

    public static d a() {
        return INSTANCE;
    }

    /** Opens one file for play from inpoint (ms) at speed; d() then gives its PCM in bufSize chunks. */
    public synchronized void a(String file, double speed, int bufSize, long inpoint) {
        e();
        chunkSize = bufSize > 0 ? bufSize : chunkSize;
        single = decode(file, inpoint, tempo(speed));
    }

    public byte[] d() {
        return read(single);
    }

    /** Play starts: the decoder already streams, so there is nothing more to start. */
    public void c() {
    }

    public synchronized void e() {
        stop(single);
        single = null;
    }

    /** Opens a voice and a music file, each from its in-point (ms), with their volumes; f() gives the mix. */
    public synchronized void a(String audioFile, long audioInpoint, double audioVolume, String musicFile, long musicInpoint,
                               double musicVolume) {
        g();
        a(audioVolume, musicVolume);
        voice = decode(audioFile, audioInpoint, null);
        music = decode(musicFile, musicInpoint, null);
    }

    public byte[] f() {
        byte[] v = read(voice);
        byte[] m = read(music);
        if (v == null && m == null) {
            return null;
        }
        int length = Math.max(v == null ? 0 : v.length, m == null ? 0 : m.length) & ~1;
        byte[] out = new byte[length];
        for (int i = 0; i < length; i += 2) {
            double sum = sample(v, i) * voiceVolume + sample(m, i) * musicVolume;
            int s = (int) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sum));
            out[i] = (byte) s;
            out[i + 1] = (byte) (s >> 8);
        }
        return out;
    }

    public synchronized void g() {
        stop(voice);
        stop(music);
        voice = null;
        music = null;
    }

    public void a(double audioVolume, double musicVolume) {
        this.voiceVolume = audioVolume;
        this.musicVolume = musicVolume;
    }

    private static double sample(byte[] pcm, int i) {
        return pcm == null || i + 1 >= pcm.length ? 0 : (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
    }

    /** ffmpeg's atempo takes 0.5 .. 2.0 per filter, so other speeds chain two. */
    private static String tempo(double speed) {
        if (speed < 0.5) {
            return String.format(Locale.US, "atempo=0.5,atempo=%f", speed / 0.5);
        }
        if (speed > 2.0) {
            return String.format(Locale.US, "atempo=2.0,atempo=%f", speed / 2.0);
        }
        return String.format(Locale.US, "atempo=%f", speed);
    }

    private static Process decode(String file, long inpointMs, String filter) {
        String[] command = {"ffmpeg", "-v", "error", "-ss", String.format(Locale.US, "%.3f", inpointMs / 1000.0), "-i", file,
                "-f", "s16le", "-ac", "2", "-ar", "44100", "pipe:1"};
        if (filter != null) {
            String[] withFilter = Arrays.copyOf(command, command.length + 2);
            System.arraycopy(command, 7, withFilter, 9, command.length - 7);
            withFilter[7] = "-af";
            withFilter[8] = filter;
            command = withFilter;
        }
        try {
            return new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        } catch (IOException e) {
            return null;
        }
    }

    /** The next chunk of a decoder's PCM, or null at its end. */
    private byte[] read(Process process) {
        if (process == null) {
            return null;
        }
        byte[] buffer = new byte[chunkSize];
        int filled = 0;
        try {
            InputStream in = process.getInputStream();
            while (filled < buffer.length) {
                int n = in.read(buffer, filled, buffer.length - filled);
                if (n < 0) {
                    break;
                }
                filled += n;
            }
        } catch (IOException e) {
            return null;
        }
        return filled == 0 ? null : Arrays.copyOf(buffer, filled);
    }

    private static void stop(Process process) {
        if (process != null) {
            process.destroy();
        }
    }
}
