package com.lemon.faceu.openglfilter.gpuimage.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Zip packages of filters and effects are read twice: getFileList reads every entry through to
 * check the package, unzip then writes the listed entries out and checks each against the listing.
 */
public class ZipHelper {

    public static class ZipEntryInfo {
        public String name;
        public boolean isDirectory;
        public long size;
        public long crc;
    }

    /**
     * Entries keyed by their parent folder ("" for the top). Null when the stream holds no entry.
     */
    public static Map<String, ArrayList<ZipEntryInfo>> getFileList(InputStream is) throws IOException {
        Map<String, ArrayList<ZipEntryInfo>> result = new HashMap<>();
        ZipInputStream zis = new ZipInputStream(is);
        byte[] buffer = new byte[8192];
        ZipEntry entry;
        int count = 0;
        while ((entry = zis.getNextEntry()) != null) {
            ZipEntryInfo info = new ZipEntryInfo();
            info.name = entry.getName();
            info.isDirectory = entry.isDirectory();
            if (!info.isDirectory) {
                CRC32 crc = new CRC32();
                long size = 0;
                int len;
                while ((len = zis.read(buffer)) > 0) {
                    crc.update(buffer, 0, len);
                    size += len;
                }
                info.size = size;
                info.crc = crc.getValue();
            }
            String key = parentOf(info.name);
            ArrayList<ZipEntryInfo> list = result.get(key);
            if (list == null) {
                list = new ArrayList<>();
                result.put(key, list);
            }
            list.add(info);
            count++;
        }
        return count == 0 ? null : result;
    }

    /**
     * Writes the entries under destDir; an entry missing from infos or differing from it fails.
     */
    public static void unzip(InputStream is, File destDir, Map<String, ArrayList<ZipEntryInfo>> infos) throws IOException {
        if (!destDir.exists() && !destDir.mkdirs()) {
            throw new IOException("can't create dir " + destDir);
        }
        ZipInputStream zis = new ZipInputStream(is);
        byte[] buffer = new byte[8192];
        ZipEntry entry;
        while ((entry = zis.getNextEntry()) != null) {
            ZipEntryInfo info = find(infos, entry.getName());
            if (info == null) {
                throw new IOException("entry not in file list: " + entry.getName());
            }
            File target = new File(destDir, entry.getName());
            if (!target.getCanonicalPath().startsWith(destDir.getCanonicalPath() + File.separator)) {
                throw new IOException("entry outside dest dir: " + entry.getName());
            }
            if (entry.isDirectory()) {
                target.mkdirs();
                continue;
            }
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            CRC32 crc = new CRC32();
            long size = 0;
            OutputStream os = new FileOutputStream(target);
            try {
                int len;
                while ((len = zis.read(buffer)) > 0) {
                    os.write(buffer, 0, len);
                    crc.update(buffer, 0, len);
                    size += len;
                }
            } finally {
                os.close();
            }
            if (size != info.size || crc.getValue() != info.crc) {
                throw new IOException("entry changed since listed: " + entry.getName());
            }
        }
    }

    private static ZipEntryInfo find(Map<String, ArrayList<ZipEntryInfo>> infos, String name) {
        ArrayList<ZipEntryInfo> list = infos.get(parentOf(name));
        if (list != null) {
            for (ZipEntryInfo info : list) {
                if (info.name.equals(name)) {
                    return info;
                }
            }
        }
        return null;
    }

    private static String parentOf(String name) {
        String path = name.endsWith("/") ? name.substring(0, name.length() - 1) : name;
        int index = path.lastIndexOf('/');
        return index < 0 ? "" : path.substring(0, index);
    }
}
