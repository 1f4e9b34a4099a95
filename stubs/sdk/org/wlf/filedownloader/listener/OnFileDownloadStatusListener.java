/*
 * Stand-in for FileDownloader 0.3's OnFileDownloadStatusListener (org.wlf.filedownloader.listener), written for
 * this project: the status callbacks, called on the main thread, and the reason a download failed.
 */
package org.wlf.filedownloader.listener;

import org.wlf.filedownloader.DownloadFileInfo;

public interface OnFileDownloadStatusListener {

    void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo);

    void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo);

    void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo);

    /** downloadSpeed in KB/s, remainingTime in seconds (-1 when unknown). */
    void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime);

    void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo);

    void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo);

    void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason);

    class FileDownloadStatusFailReason extends Exception {
        public static final String TYPE_NETWORK_DENIED = "TYPE_NETWORK_DENIED";
        public static final String TYPE_URL_ILLEGAL = "TYPE_URL_ILLEGAL";
        public static final String TYPE_NETWORK_TIMEOUT = "TYPE_NETWORK_TIMEOUT";
        public static final String TYPE_STORAGE_SPACE_IS_FULL = "TYPE_STORAGE_SPACE_IS_FULL";
        public static final String TYPE_STORAGE_SPACE_CAN_NOT_WRITE = "TYPE_STORAGE_SPACE_CAN_NOT_WRITE";
        public static final String TYPE_FILE_NOT_DETECT = "TYPE_FILE_NOT_DETECT";
        public static final String TYPE_BAD_HTTP_RESPONSE_CODE = "TYPE_BAD_HTTP_RESPONSE_CODE";
        public static final String TYPE_HTTP_FILE_NOT_EXIST = "TYPE_HTTP_FILE_NOT_EXIST";
        public static final String TYPE_SAVE_FILE_NOT_EXIST = "TYPE_SAVE_FILE_NOT_EXIST";

        private final String type;

        public FileDownloadStatusFailReason(String detailMessage, String type) {
            super(detailMessage);
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
