/*
 * Stand-in for FileDownloader 0.3 (org.wlf.filedownloader), written for this project from the app's callers: a
 * download manager that really downloads over HTTP (HttpURLConnection, resuming with a Range request where the
 * server answers 206) into the configured folder, runs at most the configured number of downloads at once,
 * retries a lost connection, keeps its records across restarts (SharedPreferences) and reports every status
 * change to the registered listeners on the main thread. Status numbers: see DownloadFileInfo.
 */
package org.wlf.filedownloader;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener.DeleteDownloadFileFailReason;
import org.wlf.filedownloader.listener.OnDeleteDownloadFilesListener;
import org.wlf.filedownloader.listener.OnDownloadFileChangeListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener.FileDownloadStatusFailReason;
import org.wlf.filedownloader.listener.OnRetryableFileDownloadStatusListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FileDownloader {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final List<DownloadFileInfo> FILES = new CopyOnWriteArrayList<DownloadFileInfo>();
    private static final List<OnFileDownloadStatusListener> STATUS_LISTENERS =
            new CopyOnWriteArrayList<OnFileDownloadStatusListener>();
    private static final List<OnDownloadFileChangeListener> CHANGE_LISTENERS =
            new CopyOnWriteArrayList<OnDownloadFileChangeListener>();
    private static FileDownloadConfiguration config;
    private static ExecutorService downloads;
    private static SharedPreferences records;

    private FileDownloader() {
    }

    /** Takes the settings and reads back the records; downloads that were running when the app stopped are paused. */
    public static synchronized void init(FileDownloadConfiguration configuration) {
        if (downloads != null) {
            for (DownloadFileInfo info : FILES) {
                info.generation++;
            }
            downloads.shutdown();
        }
        config = configuration;
        downloads = Executors.newFixedThreadPool(configuration.downloadTaskSize);
        records = configuration.context.getSharedPreferences("FileDownloader", 0);
        STATUS_LISTENERS.clear();
        CHANGE_LISTENERS.clear();
        FILES.clear();
        List<DownloadFileInfo> saved = new Gson().fromJson(records.getString("files", "[]"),
                new TypeToken<List<DownloadFileInfo>>() {
                }.getType());
        for (DownloadFileInfo info : saved) {
            if (info.status == 5 && !new File(info.getFilePath()).exists()) {
                info.status = 8;
            } else if (info.status != 5 && info.status != 7 && info.status != 8) {
                info.status = 6;
            }
            FILES.add(info);
        }
    }

    public static List<DownloadFileInfo> getDownloadFiles() {
        return new ArrayList<DownloadFileInfo>(FILES);
    }

    public static DownloadFileInfo getDownloadFile(String url) {
        for (DownloadFileInfo info : FILES) {
            if (info.url.equals(url)) {
                return info;
            }
        }
        return null;
    }

    public static void registerDownloadStatusListener(OnFileDownloadStatusListener listener) {
        if (listener != null && !STATUS_LISTENERS.contains(listener)) {
            STATUS_LISTENERS.add(listener);
        }
    }

    public static void unregisterDownloadStatusListener(OnFileDownloadStatusListener listener) {
        STATUS_LISTENERS.remove(listener);
    }

    public static void registerDownloadFileChangeListener(OnDownloadFileChangeListener listener) {
        if (listener != null && !CHANGE_LISTENERS.contains(listener)) {
            CHANGE_LISTENERS.add(listener);
        }
    }

    public static void unregisterDownloadFileChangeListener(OnDownloadFileChangeListener listener) {
        CHANGE_LISTENERS.remove(listener);
    }

    /**
     * Starts the download of the url: a new record (file name = the url's last path segment) when there is none,
     * else resumes a paused, failed or lost one. A running or completed download is left as it is.
     */
    public static synchronized void start(String url) {
        DownloadFileInfo info = getDownloadFile(url);
        if (info == null) {
            String name = Uri.parse(url).getLastPathSegment();
            info = new DownloadFileInfo(url, config.downloadDir, name == null ? String.valueOf(url.hashCode()) : name);
            FILES.add(info);
            changed(info, 0);
        } else if (info.status != 0 && info.status != 6 && info.status != 7 && info.status != 8) {
            return;
        }
        final DownloadFileInfo task = info;
        final int generation = ++task.generation;
        status(task, 1, null);
        downloads.execute(new Runnable() {
            @Override
            public void run() {
                download(task, generation);
            }
        });
    }

    /** Downloads the file again from its start. */
    public static synchronized void reStart(String url) {
        DownloadFileInfo info = getDownloadFile(url);
        if (info != null) {
            info.generation++;
            synchronized (info) {
                new File(info.getFilePath()).delete();
                info.downloadedSize = 0;
                info.fileSize = 0;
                info.status = 6;
            }
        }
        start(url);
    }

    public static synchronized void pause(String url) {
        DownloadFileInfo info = getDownloadFile(url);
        if (info != null && (info.status == 1 || info.status == 2 || info.status == 3 || info.status == 4
                || info.status == 9)) {
            info.generation++;
            status(info, 6, null);
        }
    }

    public static void pauseAll() {
        for (DownloadFileInfo info : FILES) {
            pause(info.url);
        }
    }

    public static void delete(final String url, final boolean deleteDownloadedFile,
                              final OnDeleteDownloadFileListener listener) {
        new Thread() {
            @Override
            public void run() {
                final DownloadFileInfo info = getDownloadFile(url);
                if (info == null) {
                    final DownloadFileInfo unknown = new DownloadFileInfo(url, config.downloadDir,
                            String.valueOf(Uri.parse(url).getLastPathSegment()));
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDeleteDownloadFileFailed(unknown,
                                    new DeleteDownloadFileFailReason("no such download", "TYPE_FILE_RECORD_IS_NOT_EXIST"));
                        }
                    });
                    return;
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDeleteDownloadFilePrepared(info);
                    }
                });
                final boolean deleted = remove(info, deleteDownloadedFile);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (deleted) {
                            listener.onDeleteDownloadFileSuccess(info);
                        } else {
                            listener.onDeleteDownloadFileFailed(info,
                                    new DeleteDownloadFileFailReason("file not deleted", "TYPE_DELETE_FILE_FAILED"));
                        }
                    }
                });
            }
        }.start();
    }

    public static void delete(final List<String> urls, final boolean deleteDownloadedFile,
                              final OnDeleteDownloadFilesListener listener) {
        new Thread() {
            @Override
            public void run() {
                final List<DownloadFileInfo> need = new ArrayList<DownloadFileInfo>();
                for (String url : urls) {
                    DownloadFileInfo info = getDownloadFile(url);
                    if (info != null) {
                        need.add(info);
                    }
                }
                final List<DownloadFileInfo> deleted = new ArrayList<DownloadFileInfo>();
                final List<DownloadFileInfo> skipped = new ArrayList<DownloadFileInfo>();
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDeleteDownloadFilesPrepared(need);
                    }
                });
                for (final DownloadFileInfo info : need) {
                    if (remove(info, deleteDownloadedFile)) {
                        deleted.add(info);
                    } else {
                        skipped.add(info);
                    }
                    final List<DownloadFileInfo> deletedNow = new ArrayList<DownloadFileInfo>(deleted);
                    final List<DownloadFileInfo> skippedNow = new ArrayList<DownloadFileInfo>(skipped);
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDeletingDownloadFiles(need, deletedNow, skippedNow, info);
                        }
                    });
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDeleteDownloadFilesCompleted(need, deleted);
                    }
                });
            }
        }.start();
    }

    /** Stops the download, drops its record and (if asked) its file; false when the file stays. */
    private static boolean remove(final DownloadFileInfo info, boolean deleteDownloadedFile) {
        synchronized (FileDownloader.class) {
            info.generation++;
            FILES.remove(info);
            save();
        }
        File file = new File(info.getFilePath());
        boolean deleted;
        synchronized (info) {
            deleted = !deleteDownloadedFile || !file.exists() || file.delete();
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                for (OnDownloadFileChangeListener listener : CHANGE_LISTENERS) {
                    listener.onDownloadFileDeleted(info);
                }
            }
        });
        return deleted;
    }

    /** One download, on a worker: connect, then copy the body into the file, until done, paused or failed. */
    private static void download(DownloadFileInfo info, int generation) {
        int retries = 0;
        while (true) {
            if (!status(info, generation, 2, null)) {
                return;
            }
            HttpURLConnection conn = null;
            RandomAccessFile out = null;
            try {
                File file = new File(info.getFilePath());
                File dir = file.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    fail(info, generation, FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_CAN_NOT_WRITE, dir.getPath());
                    return;
                }
                try {
                    out = new RandomAccessFile(file, "rw");
                } catch (IOException e) {
                    fail(info, generation, FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_CAN_NOT_WRITE, e.toString());
                    return;
                }
                long from = Math.min(info.downloadedSize, out.length());
                URLConnection connection = new URL(info.url).openConnection();
                if (!(connection instanceof HttpURLConnection)) {
                    fail(info, generation, FileDownloadStatusFailReason.TYPE_URL_ILLEGAL, info.url);
                    return;
                }
                conn = (HttpURLConnection) connection;
                conn.setConnectTimeout(config.connectTimeout);
                conn.setReadTimeout(config.connectTimeout);
                if (from > 0) {
                    conn.setRequestProperty("Range", "bytes=" + from + "-");
                }
                int code = conn.getResponseCode();
                if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                    fail(info, generation, FileDownloadStatusFailReason.TYPE_HTTP_FILE_NOT_EXIST, "HTTP " + code);
                    return;
                }
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    fail(info, generation, FileDownloadStatusFailReason.TYPE_BAD_HTTP_RESPONSE_CODE, "HTTP " + code);
                    return;
                }
                if (code == HttpURLConnection.HTTP_OK) {
                    from = 0;
                }
                long length = conn.getContentLength();
                synchronized (info) {
                    if (info.generation != generation) {
                        return;
                    }
                    info.downloadedSize = from;
                    info.fileSize = length < 0 ? 0 : from + length;
                    out.setLength(from);
                    out.seek(from);
                }
                if (!status(info, generation, 3, null) || !status(info, generation, 4, null)) {
                    return;
                }
                InputStream in = conn.getInputStream();
                byte[] buffer = new byte[8192];
                long shownAt = 0;
                long shownSize = from;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    synchronized (info) {
                        if (info.generation != generation) {
                            return;
                        }
                        out.write(buffer, 0, n);
                        info.downloadedSize += n;
                    }
                    long now = System.currentTimeMillis();
                    if (now - shownAt >= 500) {
                        float speed = shownAt == 0 ? 0 : (info.downloadedSize - shownSize) / 1024f / ((now - shownAt) / 1000f);
                        long remaining = speed <= 0 || info.fileSize <= 0 ? -1
                                : (long) ((info.fileSize - info.downloadedSize) / 1024f / speed);
                        downloading(info, speed, remaining);
                        shownAt = now;
                        shownSize = info.downloadedSize;
                    }
                }
                if (info.fileSize <= 0) {
                    info.fileSize = info.downloadedSize;
                }
                status(info, generation, 5, null);
                return;
            } catch (MalformedURLException e) {
                fail(info, generation, FileDownloadStatusFailReason.TYPE_URL_ILLEGAL, e.toString());
                return;
            } catch (IOException e) {
                String type = e instanceof SocketTimeoutException ? FileDownloadStatusFailReason.TYPE_NETWORK_TIMEOUT
                        : FileDownloadStatusFailReason.TYPE_NETWORK_DENIED;
                if (retries >= config.retryDownloadTimes) {
                    fail(info, generation, type, e.toString());
                    return;
                }
                retries++;
                if (!status(info, generation, 9, retries)) {
                    return;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException interrupted) {
                    return;
                }
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    /** Sets the status of a running download unless it was paused, restarted or deleted meanwhile. */
    private static boolean status(DownloadFileInfo info, int generation, int status, Integer retryTimes) {
        synchronized (FileDownloader.class) {
            if (info.generation != generation) {
                return false;
            }
            status(info, status, retryTimes);
            return true;
        }
    }

    private static void fail(DownloadFileInfo info, int generation, String type, String message) {
        final FileDownloadStatusFailReason reason = new FileDownloadStatusFailReason(message, type);
        synchronized (FileDownloader.class) {
            if (info.generation != generation) {
                return;
            }
            info.status = 7;
            save();
        }
        final DownloadFileInfo failed = info;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                for (OnFileDownloadStatusListener listener : STATUS_LISTENERS) {
                    listener.onFileDownloadStatusFailed(failed.url, failed, reason);
                }
                changed(failed, 1);
            }
        });
    }

    /** Saves the new status and tells the listeners on the main thread. */
    private static synchronized void status(final DownloadFileInfo info, final int status, final Integer retryTimes) {
        info.status = status;
        save();
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                for (OnFileDownloadStatusListener listener : STATUS_LISTENERS) {
                    switch (status) {
                        case 1:
                            listener.onFileDownloadStatusWaiting(info);
                            break;
                        case 2:
                            listener.onFileDownloadStatusPreparing(info);
                            break;
                        case 3:
                            listener.onFileDownloadStatusPrepared(info);
                            break;
                        case 5:
                            listener.onFileDownloadStatusCompleted(info);
                            break;
                        case 6:
                            listener.onFileDownloadStatusPaused(info);
                            break;
                        case 9:
                            if (listener instanceof OnRetryableFileDownloadStatusListener) {
                                ((OnRetryableFileDownloadStatusListener) listener).onFileDownloadStatusRetrying(info, retryTimes);
                            }
                            break;
                        default:
                            break;
                    }
                }
                changed(info, 1);
            }
        });
    }

    private static void downloading(final DownloadFileInfo info, final float speed, final long remaining) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                for (OnFileDownloadStatusListener listener : STATUS_LISTENERS) {
                    listener.onFileDownloadStatusDownloading(info, speed, remaining);
                }
            }
        });
    }

    /** Tells the change listeners: 0 created (posted), 1 updated (already on the main thread). */
    private static void changed(final DownloadFileInfo info, final int what) {
        if (what == 1) {
            for (OnDownloadFileChangeListener listener : CHANGE_LISTENERS) {
                listener.onDownloadFileUpdated(info, OnDownloadFileChangeListener.Type.DOWNLOAD_STATUS);
            }
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                for (OnDownloadFileChangeListener listener : CHANGE_LISTENERS) {
                    listener.onDownloadFileCreated(info);
                }
            }
        });
    }

    private static synchronized void save() {
        records.edit().putString("files", new Gson().toJson(FILES)).apply();
    }
}
