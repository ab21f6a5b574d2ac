/*
 * Handles file work on the app's private storage: finding its root folder, deleting recursively,
 * writing bytes or UTF-8 text, and reading an ECG value file. readEcgFile reads the text through
 * readText, which always closes the stream, and then splits it into values. A read failure is only
 * logged, and readEcgFile then returns an empty list.
 */
package com.brarivik.paxz.tools;

import com.brarivik.paxz.base.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ToolsFileOperation {

    /** 应用的文件根目录 */
    public static String obtainAppRootPath() {
        File root = new File(BaseApplication.instance.getFilesDir(), "paxz");
        // The mkdirs result is ignored, so the path is returned whether or not the folder exists.
        root.mkdirs();
        return root.getAbsolutePath();
    }

    /** 删除文件或整个文件夹 */
    public static void deleteFile(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion;
        // children are deleted first because a folder must be empty before it can be removed.
        File[] children = file.listFiles();
        if (children != null) {
            for (File f : children) {
                deleteFile(f);
            }
        }
        file.delete();
    }

    public static void createFolder(String path) {
        new File(path).mkdirs();
    }

    public static void createFileWithByte(String path, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
        }
    }

    public static void saveFile(String path, String content) throws IOException {
        createFileWithByte(path, content.getBytes(StandardCharsets.UTF_8));
    }

    /** 读取整个流中的 UTF-8 文本，读完后关闭流 */
    public static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /** 读取心电 csv 文件中的数值（逗号或换行分隔），按顺序以字符串返回；读不到时为空列表 */
    public static List<String> readEcgFile(String path) {
        List<String> values = new ArrayList<>();
        try {
            // The split also accepts semicolons and any whitespace; a leading separator produces
            // an empty first piece, which the check below drops.
            for (String s : readText(new FileInputStream(path)).split("[,;\\s]+")) {
                if (!s.isEmpty()) {
                    values.add(s);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return values;
    }
}
