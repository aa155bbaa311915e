// Stand-in for RxDownload's DownloadStatus (zlc.season.rxdownload2.entity): bytes done of a download.
package zlc.season.rxdownload2.entity;

import java.util.Locale;

public class DownloadStatus {

    private final long downloadSize;
    private final long totalSize;

    public DownloadStatus(long downloadSize, long totalSize) {
        this.downloadSize = downloadSize;
        this.totalSize = totalSize;
    }

    /** "NN.NN%"; 0.00% while the total size is unknown. */
    public String getPercent() {
        return String.format(Locale.US, "%.2f%%", totalSize > 0 ? downloadSize * 100.0 / totalSize : 0.0);
    }
}
