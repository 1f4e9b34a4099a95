/*
 * Stand-in for FileDownloader 0.3's DownloadFileInfo (org.wlf.filedownloader), written for this project: one
 * download record. Status numbers as the app compares them: 0 unknown, 1 waiting, 2 preparing, 3 prepared,
 * 4 downloading, 5 completed, 6 paused, 7 error, 8 file not exist, 9 retrying.
 */
package org.wlf.filedownloader;

import java.io.File;

public class DownloadFileInfo {
    final String url;
    final String fileName;
    final String fileDir;
    volatile int status;
    volatile long fileSize;
    volatile long downloadedSize;
    /** Changed by every start, pause and delete; a running download stops when it no longer matches. */
    transient volatile int generation;

    DownloadFileInfo(String url, String fileDir, String fileName) {
        this.url = url;
        this.fileDir = fileDir;
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return fileDir + File.separator + fileName;
    }

    public int getStatus() {
        return status;
    }

    public long getFileSizeLong() {
        return fileSize;
    }

    public long getDownloadedSizeLong() {
        return downloadedSize;
    }
}
