/*
 * Extracts a downloaded effect zip into a folder under targetPath named from the effect's display
 * name (or name), id and version. unzip reads the archive twice through ZipHelper, first to list
 * its entries and then to extract them into a timestamped temporary directory, which must hold
 * exactly one top-level directory. renameFolder moves that directory to the final path, the
 * temporary directory is removed, and checkUnzipResult compares entry counts, only logging and
 * reporting a mismatch. Any earlier failure ends unzip with an IllegalStateException or an
 * IOException.
 */
package com.lemon.faceu.effect.panel.data;

import com.lemon.faceu.common.effectstg.EffectInfo;
import com.lemon.faceu.openglfilter.gpuimage.util.ZipHelper;
import com.lemon.faceu.analytics.AnalyticsManager;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.utils.FileUtils;
import com.lm.components.utils.FileUtils2;
import com.lm.components.utils.IOUtils;
import com.lm.components.utils.StringUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 特效资源解压器
 *
 */
public class EffectUnzipper {

    private static final String TAG = "EffectUnzipper";

    /**
     * Returns targetPath + "/" + folder name. Example: a safe display name "SummerSunshine" (14
     * chars) is cut to "SummerSuns", so effect id 123 at version 4 gives "SummerSuns_123_4".
     */
    public static String unzip(EffectInfo effectInfo, String targetPath, String zipFilePath) throws IOException {
        final String zipMd5 = FileUtils2.getFileMd5(zipFilePath);
        Logger2.i(TAG, "effect zip md5 is " + zipMd5 +
                " effect id is " + effectInfo.getEffectId() +
                " effect zip url is " + effectInfo.getZip());
        AnalyticsManager.getInstance().getLogger().i(TAG, "effect zip md5 is " + zipMd5 +
                " effect id is " + effectInfo.getEffectId() +
                " effect zip url is " + effectInfo.getZip());

        // 首先删除目标父文件内的所有已经存在的匹配子文件，理论上不应该存在
        String displayName = StringUtils2.toSafeFileName(effectInfo.getDisplayName());
        // An empty safe display name falls back to the safe form of getName(), and the
        // 10-character cut below applies to either.
        if (displayName.isEmpty()) {
            displayName = StringUtils2.toSafeFileName(effectInfo.getName());
        }
        // 截取前10位
        if (displayName.length() > 10) {
            displayName = displayName.substring(0, 10);
        }

        final String unzippedName = displayName + "_" + effectInfo.getEffectId() + "_" + effectInfo.getVersion();
        final String unzippedPath = targetPath + "/" + unzippedName;

        // A folder already at the final path is removed before extraction; if that removal fails,
        // nothing is extracted.
        if (FileUtils.exists(unzippedPath)) {
            if (!FileUtils.safeDeleteFileOrDir(unzippedPath)) {
                throw new IllegalStateException("remove directory failed:" + unzippedPath);
            }
        }

        final String tempName = effectInfo.getEffectId() + "_" + effectInfo.getVersion();
        final String tempPath = targetPath + "/" + tempName;

        // 首先解压到一个临时文件夹
        File tempDir = new File(tempPath + "_temp_" + System.currentTimeMillis());
        // The directory name ends in the current time in milliseconds, e.g. "123_4_temp_" plus the
        // time, so it differs from earlier runs for the same id and version; an existing one is
        // deleted first.
        if (tempDir.exists()) {
            FileUtils.safeDeleteFile(tempDir);
        }

        // XXX 维护两份流，导致了文件的重复读取，如何合并？
        // 解压资源
        // 解析zip包
        FileInputStream fis = new FileInputStream(zipFilePath);
        // First pass: ZipHelper.unzip needs this entry listing, and its stream is closed before
        // the second read. A null listing aborts.
        Map<String, ArrayList<ZipHelper.ZipEntryInfo>> zipContent = ZipHelper.getFileList(fis);
        IOUtils.safeClose(fis);
        if (zipContent == null) {
            throw new IllegalStateException("empty zip:" + zipFilePath);
        }

        // 再解压zip包
        fis = new FileInputStream(zipFilePath);
        boolean unzipped = false;
        try {
            ZipHelper.unzip(fis, tempDir, zipContent);
            unzipped = true;
        } finally {
            IOUtils.safeClose(fis);
            // If extraction throws, the partial temporary directory is deleted before the
            // exception propagates. On success it is kept for the checks below.
            if (!unzipped) {
                FileUtils.safeDeleteFileOrDir(tempDir.getAbsolutePath());
            }
        }

        // 确定唯一的子文件夹
        File[] tempFiles = tempDir.listFiles();
        // listFiles returns null when the temporary directory does not exist or is not a
        // directory.
        if (tempFiles == null) {
            throw new IllegalStateException("unzip file? have not file");
        }

        // With exactly one entry, the loop below only checks whether that entry is a directory.
        if (tempFiles.length != 1) {
            throw new IllegalStateException("zip file have multiple files, count: " + tempFiles.length);
        }

        File subDir = null;
        for (File f : tempFiles) {
            if (f.isDirectory()) {
                subDir = f;
                break;
            }
        }

        if (subDir == null) {
            throw new IllegalStateException("res folder can't found!");
        }

        // 文件重命名
        if (!renameFolder(subDir, unzippedPath)) {
            throw new IllegalStateException(String.format("rename to %s failed!", unzippedPath));
        }

        // After the move, the temporary directory is removed and the count check runs against the
        // final path.
        FileUtils.safeDeleteFileOrDir(tempDir.getAbsolutePath());
        checkUnzipResult(effectInfo, zipFilePath, unzippedPath);
        return unzippedPath;
    }

    // 检测解压后的文件数量与zip包内的文件数量是否一致
    private static void checkUnzipResult(EffectInfo effectInfo, String zipFilePath, String dirPath) {
        // Compares only entry counts, not names. A mismatch logs both lists and reports a
        // Throwable with the effect id. Exceptions are only logged, so this check never fails
        // unzip.
        try {
            List<String> zipFiles = FileUtils2.listZipFiles(zipFilePath);
            List<String> unzipFiles = FileUtils2.listDirFiles(dirPath);
            if (zipFiles.size() != unzipFiles.size()) {
                for (String f : zipFiles) {
                    AnalyticsManager.getInstance().getLogger().i(
                            TAG, "zip file is " + f + " effect id is " + effectInfo.getEffectId());
                }
                for (String f : unzipFiles) {
                    AnalyticsManager.getInstance().getLogger().i(
                            TAG, "unzip file is " + f + " effect id is " + effectInfo.getEffectId());
                }
                AnalyticsManager.getInstance().reportThrowable(new Throwable("effect unzip error " + effectInfo.getEffectId()));
                AnalyticsManager.getInstance().getLogger().i(TAG, "effect unzip error " + effectInfo.getEffectId());
            }
        } catch (Exception e) {
            Logger2.i(TAG, e.getMessage());
        }
    }

    /**
     * Replaces any existing newPath, then moves subDir there with File.renameTo. Failures are
     * logged and returned as false, which unzip turns into an exception.
     */
    static boolean renameFolder(File subDir, String newPath) {
        // 1. 文件夹不存在，正常重命名
        // 2. 文件夹存在，删除文件夹后重命名
        if (FileUtils.exists(newPath)) {

            if (!FileUtils.safeDeleteFileOrDir(newPath)) {
                Logger2.e(TAG, "remove directory failed, " + newPath);
                return false;
            }
        }

        if (!subDir.renameTo(new File(newPath))) {
            Logger2.e(TAG, "rename to %s failed!", newPath);
            return false;
        }

        return true;
    }
}
