// Stand-in for RxDownload (zlc.season.rxdownload2): downloads a URL to a file with OkHttp over one
// connection (maxThread and maxDownloadNumber are accepted and ignored), retrying up to maxRetryCount times.
package zlc.season.rxdownload2;

import android.content.Context;

import io.reactivex.Observable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import zlc.season.rxdownload2.entity.DownloadStatus;

public class RxDownload {

    private static RxDownload instance;
    private final OkHttpClient client = new OkHttpClient();
    private String defaultSavePath;
    private int maxRetryCount;

    public static synchronized RxDownload getInstance(Context context) {
        if (instance == null) {
            instance = new RxDownload();
        }
        return instance;
    }

    public RxDownload defaultSavePath(String path) {
        defaultSavePath = path;
        return this;
    }

    public RxDownload maxThread(int max) {
        return this;
    }

    public RxDownload maxRetryCount(int max) {
        maxRetryCount = max;
        return this;
    }

    public RxDownload maxDownloadNumber(int max) {
        return this;
    }

    /**
     * Saves url to savePath/saveName (savePath null: the default path) on the subscribing thread,
     * emitting the progress; completes when the file is whole, fails on an HTTP or I/O error.
     */
    public Observable<DownloadStatus> download(String url, String saveName, String savePath) {
        File file = new File(savePath != null ? savePath : defaultSavePath, saveName);
        return Observable.<DownloadStatus>create(emitter -> {
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " for " + url);
                }
                ResponseBody body = response.body();
                long total = body.contentLength();
                file.getParentFile().mkdirs();
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    String last = null;
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        DownloadStatus status = new DownloadStatus(done, total);
                        if (!status.getPercent().equals(last)) {
                            last = status.getPercent();
                            emitter.onNext(status);
                        }
                    }
                }
            } catch (IOException e) {
                file.delete();
                throw e;
            }
            emitter.onComplete();
        }).retry(maxRetryCount);
    }
}
