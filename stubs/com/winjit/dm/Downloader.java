package com.winjit.dm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Replacement of the maker's download library (not served by any registry): one file's download.
 * It writes to a ".part" file and renames it when the transfer is whole, reporting its percent
 * and its end to the DownloadManager.
 */
public class Downloader implements Runnable {

    public enum DownloadStatus {COMPLETED, FAILED}

    private final DownloadManager manager;
    private final String url;
    private final File file;

    Downloader(DownloadManager manager, String url, File file) {
        this.manager = manager;
        this.url = url;
        this.file = file;
    }

    @Override
    public void run() {
        File part = new File(file.getPath() + ".part");
        try {
            file.getParentFile().mkdirs();
            URLConnection connection = new URL(url).openConnection();
            long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    done += count;
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        manager.progress(url, percent);
                    }
                }
            } finally {
                in.close();
                out.close();
            }
            if (!part.renameTo(file)) {
                throw new IOException("Cannot store " + file);
            }
            manager.finished(url, DownloadStatus.COMPLETED, file.getPath());
        } catch (IOException e) {
            part.delete();
            manager.finished(url, DownloadStatus.FAILED, e.toString());
        }
    }
}
