/*
 * Stand-in for FileDownloader 0.3's OnRetryableFileDownloadStatusListener (org.wlf.filedownloader.listener),
 * written for this project: the status callbacks plus the retry one.
 */
package org.wlf.filedownloader.listener;

import org.wlf.filedownloader.DownloadFileInfo;

public interface OnRetryableFileDownloadStatusListener extends OnFileDownloadStatusListener {

    /** retryTimes counts from 1. */
    void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryTimes);
}
