/*
 * Stand-in for FileDownloader 0.3's OnDeleteDownloadFilesListener (org.wlf.filedownloader.listener), written for
 * this project: the callbacks of deleting several downloads (called on the main thread).
 */
package org.wlf.filedownloader.listener;

import org.wlf.filedownloader.DownloadFileInfo;

import java.util.List;

public interface OnDeleteDownloadFilesListener {

    void onDeleteDownloadFilesPrepared(List<DownloadFileInfo> downloadFilesNeedDelete);

    void onDeletingDownloadFiles(List<DownloadFileInfo> downloadFilesNeedDelete, List<DownloadFileInfo> downloadFilesDeleted,
                                 List<DownloadFileInfo> downloadFilesSkip, DownloadFileInfo downloadFileDeleting);

    void onDeleteDownloadFilesCompleted(List<DownloadFileInfo> downloadFilesNeedDelete, List<DownloadFileInfo> downloadFilesDeleted);
}
