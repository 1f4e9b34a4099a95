/*
 * Stand-in for FileDownloader 0.3's FileDownloadConfiguration (org.wlf.filedownloader), written for this project
 * from the app's callers: the settings BaiLingApplication gives the downloader.
 */
package org.wlf.filedownloader;

import android.content.Context;

public class FileDownloadConfiguration {
    final Context context;
    final String downloadDir;
    final int downloadTaskSize;
    final int retryDownloadTimes;
    final int connectTimeout;

    private FileDownloadConfiguration(Builder builder) {
        context = builder.context;
        downloadDir = builder.downloadDir;
        downloadTaskSize = builder.downloadTaskSize;
        retryDownloadTimes = builder.retryDownloadTimes;
        connectTimeout = builder.connectTimeout;
    }

    public static class Builder {
        private final Context context;
        private String downloadDir;
        private int downloadTaskSize = 2;
        private int retryDownloadTimes = 0;
        private int connectTimeout = 15000;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
            downloadDir = context.getFilesDir().getAbsolutePath() + "/FileDownloader";
        }

        /** The folder the files are saved in. */
        public Builder configFileDownloadDir(String downloadDir) {
            this.downloadDir = downloadDir;
            return this;
        }

        /** How many downloads run at once; the others wait. */
        public Builder configDownloadTaskSize(int downloadTaskSize) {
            this.downloadTaskSize = Math.max(1, downloadTaskSize);
            return this;
        }

        public Builder configDebugMode(boolean debug) {
            return this;
        }

        /** How often a download that lost its connection is tried again before it fails. */
        public Builder configRetryDownloadTimes(int retryDownloadTimes) {
            this.retryDownloadTimes = Math.max(0, retryDownloadTimes);
            return this;
        }

        /** Connect and read timeout in milliseconds. */
        public Builder configConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public FileDownloadConfiguration build() {
            return new FileDownloadConfiguration(this);
        }
    }
}
