/*
 * Helpers to open, buffer, copy and fully read byte streams. The readers work in layers:
 * readString calls readBytes(File), which opens the file with openInputStream and passes it to
 * readBytes(InputStream). That method copies everything into a memory buffer through copy.
 * Failures go to the log as null results rather than exceptions, except in copy, which rethrows.
 * copy closes the input stream it is given but never the output stream.
 */
package com.ss.android.eyeu.im;

import com.bytedance.article.common.utility.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Closes a <code>Closeable</code> unconditionally.
     * <p>
     * equivalent to {@link Closeable#close()}, but the <code>IOException</code> is never thrown.  This is
     * normally used to close resources in cleanup blocks.
     *
     * @param closeable
     *            the object to close, may be null or already closed
     */
    public static boolean closeQuietly(final Closeable closeable) {
        // Returns true only when a non-null closeable closed without an IOException. Null input
        // and a failed close both give false.
        try {
            if (closeable != null) {
                closeable.close();
                return true;
            }
        } catch (final IOException ioe) {
            // ignore
        }

        return false;
    }

    /**
     * Wraps the stream in a BufferedInputStream with a 512 KB buffer (512 * 1024 = 524288 bytes)
     * unless it is already buffered. In that case the same stream comes back.
     */
    public static InputStream bufferedInput(final InputStream in) {
        if (!(in instanceof BufferedInputStream)) {
            return new BufferedInputStream(in, 512 * 1024);
        }

        return in;
    }

    public static OutputStream bufferedOutput(final OutputStream out) {
        if (!(out instanceof BufferedOutputStream)) {
            return new BufferedOutputStream(out, 512 * 1024);
        }

        return out;
    }

    /**
     * Returns null instead of throwing when the file cannot be opened, so callers must expect
     * null.
     */
    public static FileInputStream openInputStream(final File file){
        FileInputStream fileInputStream = null;
        try {
            fileInputStream  = new FileInputStream(file);
        }catch (FileNotFoundException ex){
            Logger.e("FileUtils","catch",ex);
        }
        return fileInputStream;
    }

    /**
     * Reads into a 512 KB array until read returns -1, and flushes after every chunk. The input,
     * including any buffer wrapper added here, is always closed in finally. The output is left
     * open for the caller.
     */
    public static void copy(InputStream input, OutputStream output) throws IOException {

        try {
            final byte[] buffer = new byte[512 * 1024];
            input = bufferedInput(input);
            output = bufferedOutput(output);

                while (true){
                    int n = input.read(buffer);
                    if (n == -1){
                        break;
                    }

                    output.write(buffer,0,n);
                    output.flush();
                }

            output.flush();
        } catch (final IOException e) {
            throw e;
        } finally {
            closeQuietly(input);
        }
    }

    /**
     * Returns null when the input is null or when an IOException occurs during the copy. The copy
     * closes the input whether it succeeds or fails.
     */
    public static byte[] readBytes(InputStream input) {
        byte[] bytes = null;
        if (input != null) {
            ByteArrayOutputStream output = null;

            try {
                output = new ByteArrayOutputStream(512 * 1024);
                FileUtils.copy(input, output);
                bytes = output.toByteArray();
            } catch (final IOException e) {
                Logger.e("FileUtils", "catch", e);
            } finally {
                closeQuietly(output);
            }
        }

        return bytes;
    }

    /**
     * A missing file makes openInputStream return null, so this returns null without touching the
     * disk again.
     */
    public static byte[] readBytes(final File input) {
        return readBytes(FileUtils.openInputStream(input));
    }

    public static String readString(final File file) {
        final byte[] bytes = readBytes(file);
        // Decodes with the platform default charset, and passes null through when the file could
        // not be read.
        return bytes == null ? null : new String(bytes);
    }
}
