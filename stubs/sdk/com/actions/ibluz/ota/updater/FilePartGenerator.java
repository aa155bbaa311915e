// Stand-in for the Actions Bluetooth SDK's FilePartGenerator: packs the files for a bank into one
// part file in the cache folder: "PART", bank (1), file count (1), then each file's length (4,
// big endian) and bytes.
package com.actions.ibluz.ota.updater;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class FilePartGenerator {

    public static final int ERROR_NO_PART = 1;
    public static final int ERROR_READ = 2;
    public static final int ERROR_TOO_LARGE = 3;

    private FilePartGenerator() {
    }

    public interface FilePartGenerateListener {

        void onGenerateSuccess(String filePath);

        void onGenerateFail(int error);
    }

    public static void generateFilePartWithConfig(byte bank, UpdatePartConfig config, List<String> files,
                                                  Context context, FilePartGenerateListener listener) {
        UpdatePartConfig.Part part = config.getPart(bank);
        if (part == null) {
            listener.onGenerateFail(ERROR_NO_PART);
            return;
        }
        File out = new File(context.getCacheDir(), part.name + ".part");
        try (DataOutputStream o = new DataOutputStream(new FileOutputStream(out))) {
            o.writeBytes("PART");
            o.writeByte(bank);
            o.writeByte(files.size());
            for (String file : files) {
                byte[] data = readFile(file);
                o.writeInt(data.length);
                o.write(data);
            }
        } catch (IOException e) {
            listener.onGenerateFail(ERROR_READ);
            return;
        }
        if (out.length() > part.maxSize) {
            out.delete();
            listener.onGenerateFail(ERROR_TOO_LARGE);
            return;
        }
        listener.onGenerateSuccess(out.getPath());
    }

    static byte[] readFile(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
