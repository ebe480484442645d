package com.winjit.dm;

import android.support.v7.app.AppCompatActivity;

/**
 * Replacement of the maker's download library (not served by any registry): an activity that owns
 * a DownloadManager and hears about its downloads, always on the main thread.
 */
public abstract class DownloadActivity extends AppCompatActivity {

    private DownloadManager downloadManager;

    public DownloadManager getDownloadManager() {
        if (downloadManager == null) {
            downloadManager = new DownloadManager(this);
        }
        return downloadManager;
    }

    public abstract void onItemDownloadProgressChanged(String url, int percent);

    public abstract void onDownloadStatusChanged(DownloadManager.Status status, String url, String detail);

    public abstract void onDownloadStatusChanged(Downloader.DownloadStatus status, String url, String detail);
}
