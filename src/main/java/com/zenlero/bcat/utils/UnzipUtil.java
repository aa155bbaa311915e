/*
 * Extracts a zip archive into a directory after deleting that directory's current contents, and
 * reports the regular files it wrote to a callback. Entry names are decoded as GBK first. When
 * that decoding fails, ZipInputStream throws IllegalArgumentException and the whole archive is
 * read again as UTF-8. Entries that resolve outside the output directory are skipped. Entries
 * inside __MACOSX folders or whose names start with ._ are written to disk but left out of the
 * reported list.
 */
package com.zenlero.bcat.utils;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipUtil {

    /**
     * 正式开始解压文件
     */
    @SuppressLint("NewApi")
    public static void unzip(String zipPath, String outPath,
                             @NonNull SetIsSuccessListener setIsSuccessListener) throws Exception {
        // I/O errors reach the caller as exceptions. fail() only means nothing was extracted.
        // Runs once, before either charset attempt. The UTF-8 retry overwrites whatever the GBK
        // pass already wrote.
        FileUtil.deleteAllFile(new File(outPath));
        try (ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipPath), Charset.forName("GBK"))) {
            startUnzip(inZip, outPath, setIsSuccessListener);
        } catch (IllegalArgumentException e) {
            // A new stream is opened because the failed one has already been read up to the entry
            // it could not decode.
            try (ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipPath), StandardCharsets.UTF_8)) {
                startUnzip(inZip, outPath, setIsSuccessListener);
            }
        }
    }

    private static void startUnzip(ZipInputStream inZip, String outPath, @NonNull SetIsSuccessListener setIsSuccessListener) throws Exception {
        List<File> fileList = new ArrayList<>();
        // Becomes true once a directory is created or any bytes are written. An archive holding
        // only empty files or only skipped entries therefore ends in fail().
        boolean isSuccess = false;
        ZipEntry zipEntry;
        while ((zipEntry = inZip.getNextEntry()) != null) {
            String szName = zipEntry.getName();//获取文件名
            if (zipEntry.isDirectory()) {//判断是否是目录，如果是目录则创建一个目录
                System.out.println("正在创建解压目录 - " + szName);
                // Directory entry names end in a slash, so "img/icons/" becomes "img/icons".
                szName = szName.substring(0, szName.length() - 1);//去掉末尾的分隔符
                File folder = new File(outPath + File.separator + szName);//在解压路径上追加截取后的路径
                // 跳过指向解压目录之外的条目
                if (!isInsideOutPath(folder, outPath)) {
                    continue;
                }
                folder.mkdirs();//创建目录
                isSuccess = true;
            } else {
                System.out.println("正在创建解压文件 - " + szName);
                File file = new File(outPath + File.separator + szName);
                // 跳过指向解压目录之外的条目
                if (!isInsideOutPath(file, outPath)) {
                    continue;
                }
                // A file entry can come before any entry for its directory, so missing parent
                // directories are created here.
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }
                // 获取文件的输出流 （在解压路径上追加文件名）
                try (FileOutputStream out = new FileOutputStream(file)) {
                int len;
                byte[] buffer = new byte[1024 * 5];
                // 读取（字节）字节到缓冲区 ，从ZIP文件条目中读取实际的字节 输出流写出  ZipInputStream读解压文件的字符流
                while ((len = inZip.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    out.flush();
                    isSuccess = true;
                }
                }
                // __MACOSX folders and ._ files are macOS metadata. They are extracted but not
                // reported.
                if (!file.getParentFile().getAbsolutePath().contains("__MACOSX")
                        && !file.getName().startsWith("._")) {
                    fileList.add(file);
                }
            }
        }
        inZip.close();
        if (isSuccess) {
            // The list holds only files, never directories, and can be empty when the archive
            // contained only directories.
            setIsSuccessListener.success(fileList);
        } else {
            setIsSuccessListener.fail();
        }
    }

    private static boolean isInsideOutPath(File target, String outPath) throws IOException {
        // The trailing separator keeps a sibling such as /data/out2 from counting as inside
        // /data/out. Canonical paths resolve "..", so an entry named "../x" compares as /data/x
        // and is rejected.
        String base = new File(outPath).getCanonicalPath() + File.separator;
        return (target.getCanonicalPath() + File.separator).startsWith(base);
    }

    public interface SetIsSuccessListener {
        void success(List<File> files);
        void fail();
    }

}
