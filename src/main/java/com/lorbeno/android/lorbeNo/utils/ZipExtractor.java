/*
 * Unpacks entries one at a time from a ZipInputStream. A directory entry is created as a folder. A
 * file entry gets its parent folders, then its bytes are copied to the same relative path under
 * destinationPath. Any IOException ends extraction and is only logged, so files already written
 * stay on disk and the caller gets no signal.
 */
package com.lorbeno.android.lorbeNo.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip into a folder, keeping the paths inside it.
 */
public class ZipExtractor {

    private final String zipPath;
    private final String destinationPath;

    public ZipExtractor(String zipPath, String destinationPath) {
        this.zipPath = zipPath;
        this.destinationPath = destinationPath;
    }

    public void extract() {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File target = new File(destinationPath, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parents are made for file entries too, because a zip need not list a directory
                // entry before the files inside it.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    for (int read; (read = zip.read(buffer)) > 0; )
                        out.write(buffer, 0, read);
                }
            }
        } catch (IOException e) {
            AppUtils.log(AppUtils.AppLogger.e, "ZipExtractor", zipPath + " " + e);
        }
    }
}
