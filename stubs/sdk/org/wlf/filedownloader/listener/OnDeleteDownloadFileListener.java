/*
 * Stand-in for FileDownloader 0.3's OnDeleteDownloadFileListener (org.wlf.filedownloader.listener), written for
 * this project: the callbacks of deleting one download (called on the main thread).
 */
package org.wlf.filedownloader.listener;

import org.wlf.filedownloader.DownloadFileInfo;

public interface OnDeleteDownloadFileListener {

    void onDeleteDownloadFilePrepared(DownloadFileInfo downloadFileNeedDelete);

    void onDeleteDownloadFileSuccess(DownloadFileInfo downloadFileDeleted);

    void onDeleteDownloadFileFailed(DownloadFileInfo downloadFileInfo, DeleteDownloadFileFailReason failReason);

    class DeleteDownloadFileFailReason extends Exception {
        private final String type;

        public DeleteDownloadFileFailReason(String detailMessage, String type) {
            super(detailMessage);
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
