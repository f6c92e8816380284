/*
 * Outcome of an image download: the cached file on success, or a failure signal with no detail.
 */
package app.ads;

import java.io.File;

public interface DownloadCallback {
    void onDownloaded(File file);
    void onFailed();
}
