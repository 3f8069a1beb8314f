package com.ss.eyeu.share.util;

import com.ss.android.eyeu.share.util.FileCopier;

import java.io.File;
import java.io.IOException;

/** The share library's name for the file copy (FileCopier). */
public class FileCopyUtils {
    /** Copies src over dest. */
    public static void copyFile(File src, File dest) throws IOException {
        FileCopier.copy(src, dest);
    }
}
