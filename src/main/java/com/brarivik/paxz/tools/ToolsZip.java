/*
 * Packs a folder tree into a zip file and unpacks a zip file into a folder. ZipFolder hands the
 * open stream to zipFiles, which walks the tree depth first and names each entry by its path under
 * the folder. UnZipFolder reads the entries back in order. Both route bytes through copy, which
 * leaves its streams open so the zip stream can move on to the next entry.
 */
package com.brarivik.paxz.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ToolsZip {

    /** 把文件夹中的文件压缩到 zipPath，条目名相对于该文件夹（不含文件夹本身） */
    public static void ZipFolder(String folder, String zipPath) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
            zipFiles(new File(folder), "", out);
        }
    }

    private static void zipFiles(File dir, String prefix, ZipOutputStream out) throws IOException {
        File[] files = dir.listFiles();
        // listFiles gives null when dir is not a readable directory, and then that folder adds no
        // entries instead of failing.
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // A directory gets its own entry ending in "/", so empty subfolders survive. Its
                // children then carry the longer prefix, e.g. "sub/b.txt".
                out.putNextEntry(new ZipEntry(prefix + f.getName() + "/"));
                out.closeEntry();
                zipFiles(f, prefix + f.getName() + "/", out);
            } else {
                out.putNextEntry(new ZipEntry(prefix + f.getName()));
                try (InputStream in = new FileInputStream(f)) {
                    copy(in, out);
                }
                out.closeEntry();
            }
        }
    }

    /** 解压 zipPath 到 folder */
    public static void UnZipFolder(String zipPath, String folder) throws Exception {
        File root = new File(folder).getCanonicalFile();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                File f = new File(root, e.getName()).getCanonicalFile();
                // An entry such as "../x" resolves outside root and aborts the extraction with an
                // IOException; files already written stay.
                if (!f.getPath().startsWith(root.getPath())) {
                    throw new IOException("bad zip entry " + e.getName());
                }
                if (e.isDirectory()) {
                    f.mkdirs();
                } else {
                    f.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(f)) {
                        copy(in, out);
                    }
                }
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        // Reading a ZipInputStream stops at the end of the current entry, so each call copies
        // exactly one entry's data.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
    }
}
