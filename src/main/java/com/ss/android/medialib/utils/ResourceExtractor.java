/*
 * Copies raw Android resources into files named dstDir + name + ".yuv" through a lazily created
 * shared instance. The constructor fills a static table of raw resource ids whose indexes line up
 * with filterNames, and extractResources walks part of that table, copying each resource stream to
 * disk. Copy failures are printed and not rethrown, so callers cannot tell whether a file was
 * written.
 */
package com.ss.android.medialib.utils;

import android.content.Context;

import com.ss.android.medialib.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ResourceExtractor {
    private static ResourceExtractor instance = null;
    public static String[] filterNames = {"retro", "", "rich", "years", "literature", "retro", ""};
    public static String fileExtension = ".yuv";
    /**
     * Static, so every construction rewrites the same table that all instances read.
     */
    static int[] rawResourceIds = new int[8];

    public ResourceExtractor()
    {
        rawResourceIds[0] = R.raw.retro;
        rawResourceIds[1] = 0;
        rawResourceIds[2] = R.raw.rich;
        rawResourceIds[3] = R.raw.years;
        rawResourceIds[4] = R.raw.literature;
        rawResourceIds[5] = R.raw.retro;
        rawResourceIds[6] = 0;
        rawResourceIds[7] = R.raw.color_map373_3;
    }

    /**
     * synchronized makes the null check and creation atomic, so concurrent first calls share one
     * instance.
     */
    public synchronized static ResourceExtractor getInstance()
    {
        if(instance == null)
        {
            instance = new ResourceExtractor();
        }
        return instance;
    }

    public void extractResources(Context ctx, String dstDir)
    {
        // With 7 names the loop runs i = 2 to 5, copying the rich, years, literature and retro
        // entries.
        for(int i = 2; i <= filterNames.length - 2; i++)
        {
            InputStream is = ctx.getResources().openRawResource(rawResourceIds[i]);
            // dstDir is joined without a separator, so it must already end with one.
            copyStream(is, dstDir + filterNames[i] + fileExtension);
        }
    }
    private static void copyStream(InputStream is, String dstFile)
    {
        OutputStream os = null;
        try
        {
            os = new FileOutputStream(dstFile);

            byte[] buffer = new byte[1024];
            int bytesRead;

            // read returns -1 at end of stream, ending the copy; 1 KB is moved per pass.
            while ((bytesRead = is.read(buffer)) > 0)
            {
                os.write(buffer, 0, bytesRead);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // Both streams are closed in finally, including the resource stream passed in, so
            // callers must not reuse it.
            if (is != null) try { is.close(); } catch (IOException ex) {ex.printStackTrace();};
            if (os != null) try { os.close(); } catch (IOException ex) {ex.printStackTrace();};
        }
    }
}
