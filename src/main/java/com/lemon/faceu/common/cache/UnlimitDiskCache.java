/*
 * Stores each key as a plain file in one directory with no size limit. Finished entries are named
 * key plus ".u", and in-progress writes use key plus ".t". A write goes to the temp file, and
 * flushTo either deletes it or moves it onto the final name, so readers see only completed
 * entries. Pending temp files are tracked by their output stream.
 */
package com.lemon.faceu.common.cache;

import android.util.Pair;

import com.lemon.faceu.sdk.cache.DiskCache;
import com.lemon.faceu.sdk.utils.LoadSpec;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.utils.FileUtils;
import com.lm.components.utils.IOUtils;
import com.lm.components.utils.StringUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class UnlimitDiskCache implements DiskCache
{
    File cacheDir;
    String cacheName;
    Map<OutputStream, Pair<File ,String>> pendingFiles;

    public UnlimitDiskCache (String dir, String nouse) throws IOException
    {
        // The directory is created up front; if StringUtils2.mkdirs reports failure the
        // constructor throws, which CacheFactory logs and turns into a null cache.
        if (!StringUtils2.mkdirs(dir)) {
            throw new IOException("make directory failed, path: " + dir);
        } else {
            this.cacheDir = new File(dir);
        }

        this.cacheName = nouse;
        this.pendingFiles = new HashMap();
    }

    @Override
    public InputStream openStream (String url, LoadSpec.Options option) {
        File f = new File(this.cacheDir, url + ".u");
        if (option != null)
        {
            // File.length is 0 for a missing file, so this length is reported before it is known
            // whether the entry exists.
            option.value = f.length();
        }

        InputStream res = null;
        try
        {
            // A missing entry surfaces as FileNotFoundException, logged at verbose level; the null
            // return is what callers treat as a miss.
            res = new FileInputStream(f);
        }
        catch (FileNotFoundException e)
        {
            Logger2.v("UnlimitDiskCache", "can't create input stream for key: " + url, e.getMessage());
        }

        return res;
    }

    @Override
    public OutputStream openOutputStream (String url) throws IOException
    {
        File f = new File(this.cacheDir, url + ".t");
        // FileOutputStream creates the temp file, or truncates one already there for the same key.
        FileOutputStream outputStream = new FileOutputStream(f);
        this.pendingFiles.put(outputStream, new Pair(f, url));
        return outputStream;
    }

    @Override
    public void flushTo (OutputStream output, boolean completed) throws IOException
    {
        if (output == null)
        {
            return;
        }

        Pair<File, String> pair = this.pendingFiles.get(output);
        if (pair == null)
        {
            return;
        }

        // The stream is dropped from the map and closed before the file is deleted or moved, so
        // the move acts on the complete file.
        this.pendingFiles.remove(output);
        IOUtils.safeClose(output);

        if (!completed)
        {
            FileUtils.safeDeleteFile(pair.first);
        }
        else
        {
            FileUtils.moveFile(pair.first, new File(this.cacheDir, pair.second + ".u"));
        }
    }

    @Override
    public void delete (String url)
    {
        FileUtils.safeDeleteFile(new File(this.cacheDir, url + ".u"));
    }
}
