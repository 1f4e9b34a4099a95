/*
 * Shared helpers for the video tests: the two seed video URLs on the app's server, waits on
 * FileDownloader's record for a URL, and SlowServer. SlowServer is a one-thread HTTP server on
 * loopback whose first answer is held back until the test counts down release.
 */
package com.dratemex.healthcare.video;

import com.dratemex.healthcare.util.GlobalVar;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import host.Host;

/** For the video tests: the seed videos, a slow server. */
class Videos {
    static final String GAOXUEYA = GlobalVar.server + "lifecycle-web/upload/video/gaoxueya.mp4";
    static final String TANGNIAOBING = GlobalVar.server + "lifecycle-web/upload/video/tangniaobing.mp4";

    /**
     * Polls the download record until it exists with the given status, giving up after 10 s; a URL
     * with no record yet counts as not reached.
     */
    static boolean awaitStatus(final String url, final int status) {
        return Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                DownloadFileInfo info = FileDownloader.getDownloadFile(url);
                return info != null && info.getStatus() == status;
            }
        }, 10000);
    }

    /**
     * Starts the download, waits for the status and returns the record read again afterwards; on
     * timeout it throws with the status it found.
     */
    static DownloadFileInfo download(String url, int status) {
        FileDownloader.start(url);
        if (!awaitStatus(url, status)) {
            throw new AssertionError("status " + FileDownloader.getDownloadFile(url).getStatus() + " of " + url);
        }
        return FileDownloader.getDownloadFile(url);
    }

    /**
     * Answers with the status and a file of the given size. The first request hangs until released: after half
     * the file for 200, before answering for another status. Later ones get it whole at once.
     */
    static class SlowServer extends Thread {
        final ServerSocket socket;
        final CountDownLatch release = new CountDownLatch(1);
        final int status;
        final byte[] body;

        SlowServer(int status, int size) throws Exception {
            // Port 0 takes any free port, with a backlog of 5, bound to loopback only; as a
            // daemon, a thread blocked on release cannot keep the test JVM alive.
            socket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
            this.status = status;
            body = new byte[size];
            setDaemon(true);
            start();
        }

        /**
         * The path part only tells URLs apart: the server never reads it and gives every request
         * the same answer.
         */
        String url(String name) {
            return "http://" + socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort() + "/" + name;
        }

        @Override
        public void run() {
            try {
                // i counts connections; only the first one, i == 0, is held or cut short.
                for (int i = 0; ; i++) {
                    Socket s = socket.accept();
                    InputStream in = s.getInputStream();
                    // Reads request bytes until four CR or LF bytes come in a row, the blank line
                    // that ends the headers; any other byte resets the run to 0.
                    for (int n = 0, c; n < 4 && (c = in.read()) != -1; ) {
                        n = (c == '\r' || c == '\n') ? n + 1 : 0;
                    }
                    // For a non-200 status the first answer is held before anything is written.
                    if (i == 0 && status != 200) {
                        release.await();
                    }
                    OutputStream out = s.getOutputStream();
                    out.write(("HTTP/1.1 " + status + " X\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes());
                    // The first connection gets only half the body, 2048 of 4096 bytes, although
                    // Content-Length announces the full size.
                    out.write(body, 0, i == 0 ? body.length / 2 : body.length);
                    out.flush();
                    // With 200 the first connection stays open after the partial body until
                    // release, so the client sees a stalled transfer.
                    if (i == 0 && status == 200) {
                        release.await();
                    }
                    s.close();
                }
            } catch (Exception ignored) {
            }
        }
    }
}
