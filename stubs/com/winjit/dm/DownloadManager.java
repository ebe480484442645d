package com.winjit.dm;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

/**
 * Replacement of the maker's download library (not served by any registry): queues URLs and runs
 * at most maxNumDownload of them at once, each over HTTP into a file of the app's. A URL's file is
 * whole once its download has finished, so COMPLETE holds across restarts.
 */
public class DownloadManager {

    public enum Status {IN_PROGRESS, COMPLETE, INCOMPLETE}

    private final DownloadActivity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ArrayDeque<String> queue = new ArrayDeque<String>();
    private final Set<String> running = new HashSet<String>();
    private final File folder;
    private boolean autoStart = true;
    private int maxNumDownload = 1;

    DownloadManager(DownloadActivity activity) {
        this.activity = activity;
        folder = new File(activity.getFilesDir(), "downloads");
    }

    /** Downloads always run on their own threads, so they go on in the background. */
    public void setDownloadBackgroud(boolean background) {
    }

    /** There is no network policy here: downloads use whatever network the device has. */
    public void setDownloadCellular(boolean cellular) {
    }

    public synchronized void setDownloadAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
        startNext();
    }

    public synchronized void setMaxNumDownload(int maxNumDownload) {
        this.maxNumDownload = maxNumDownload;
        startNext();
    }

    public synchronized void addToDownloadList(String url) throws MalformedURLException {
        new URL(url);
        if (!running.contains(url) && !queue.contains(url)) {
            queue.add(url);
            startNext();
        }
    }

    public synchronized Status getStatus(String url) {
        if (running.contains(url) || queue.contains(url)) {
            return Status.IN_PROGRESS;
        }
        return new File(getFilePath(url)).exists() ? Status.COMPLETE : Status.INCOMPLETE;
    }

    public String getFilePath(String url) {
        return new File(folder, url.substring(url.lastIndexOf('/') + 1)).getPath();
    }

    private void startNext() {
        while (autoStart && running.size() < maxNumDownload && !queue.isEmpty()) {
            String url = queue.poll();
            running.add(url);
            new Thread(new Downloader(this, url, new File(getFilePath(url)))).start();
        }
    }

    void progress(final String url, final int percent) {
        mainHandler.post(new Runnable() {
            public void run() {
                activity.onItemDownloadProgressChanged(url, percent);
            }
        });
    }

    void finished(final String url, final Downloader.DownloadStatus downloadStatus, final String detail) {
        final Status status = downloadStatus == Downloader.DownloadStatus.COMPLETED ? Status.COMPLETE : Status.INCOMPLETE;
        synchronized (this) {
            running.remove(url);
            startNext();
        }
        mainHandler.post(new Runnable() {
            public void run() {
                activity.onDownloadStatusChanged(downloadStatus, url, detail);
                activity.onDownloadStatusChanged(status, url, detail);
            }
        });
    }
}
