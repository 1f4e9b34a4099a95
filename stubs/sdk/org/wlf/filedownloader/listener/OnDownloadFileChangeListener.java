/*
 * Stand-in for FileDownloader 0.3's OnDownloadFileChangeListener (org.wlf.filedownloader.listener), written for
 * this project: a record was created, changed or deleted (called on the main thread).
 */
package org.wlf.filedownloader.listener;

import org.wlf.filedownloader.DownloadFileInfo;

public interface OnDownloadFileChangeListener {

    void onDownloadFileCreated(DownloadFileInfo downloadFileInfo);

    void onDownloadFileUpdated(DownloadFileInfo downloadFileInfo, Type type);

    void onDownloadFileDeleted(DownloadFileInfo downloadFileInfo);

    enum Type {
        DOWNLOAD_STATUS
    }
}
