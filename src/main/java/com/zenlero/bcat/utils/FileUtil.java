/*
 * File helpers: one deletes a file or a whole directory tree, children first; the other copies an
 * input stream into voice/name/fileName under the app's private files directory.
 */
package com.zenlero.bcat.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    /*删除文件, 或目录和其中的一切*/
    public static void deleteAllFile(File file) {
        // listFiles returns null for a plain file or an unreadable path, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAllFile(child);
            }
        }
        // Runs after the children because a directory deletes only once it is empty; the result is
        // ignored.
        file.delete();
    }

    /**
     * Saves the stream as voice/name/fileName in the app's files and returns the file, or null
     * when it cannot be written.
     */
    public static File saveVoiceFile(Context context, InputStream inputStream, String name, String fileName) {
        File dir = new File(context.getFilesDir(), "voice" + File.separator + name);
        // Creates any missing parent folders; if this fails, opening the output stream throws and
        // null is returned.
        dir.mkdirs();
        File file = new File(dir, fileName);
        // Both streams close when the block ends, including the stream the caller passed in.
        try (InputStream in = inputStream; FileOutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }
}
