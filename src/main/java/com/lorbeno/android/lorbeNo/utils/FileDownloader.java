/*
 * Runs a download on an AsyncTask. download stores the url and target file, then calls execute.
 * doInBackground hands both to the static save, which streams the body to disk and publishes whole
 * percents. The UI-thread callbacks pass those percents and the final result to whichever
 * listeners are set. save reports only values below 100, so onPostExecute sends 100 itself, and
 * only when save returned true. save can also be called on its own with a null task, and then
 * writes the file without reporting progress.
 */
package com.lorbeno.android.lorbeNo.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file in the background. Progress reaches the listener on the UI thread, and 100
 * only once the file is complete on disk.
 */
public class FileDownloader extends AsyncTask<Void, Integer, Boolean> {

    public interface DownloadCompleteListener {
        void onDownloadComplete(boolean isDownloaded);
    }

    public interface DownloadProgressListener {
        void progressChanged(int progress);
    }

    private DownloadCompleteListener completeListener;
    private DownloadProgressListener progressListener;
    private String url;
    private File file;

    public FileDownloader(Context context) {
    }

    public void setCompleteListener(DownloadCompleteListener listener) {
        completeListener = listener;
    }

    public void setProgressListener(DownloadProgressListener listener) {
        progressListener = listener;
    }

    public void download(String url, File file) {
        this.url = url;
        this.file = file;
        // An AsyncTask can be executed only once, so each FileDownloader serves one download. The
        // listeners are read only in the UI-thread callbacks.
        execute();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return save(url, file, this);
    }

    /**
     * Writes the url's body to the file; a failed download leaves no file. The task, when given,
     * is told each new whole percent below 100.
     */
    public static boolean save(String url, File file, FileDownloader task) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // getContentLength gives -1 when the server sends no length. The length > 0 test below
            // then turns progress off while the download carries on.
            long length = connection.getContentLength();
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int read, percent = 0;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                    done += read;
                    // Example: with length 1000 and 430 bytes done, done*100/length is 43, which
                    // is above 0, so 43 is published and kept. Later reads publish only when the
                    // percent rises. done < length keeps 100 out, and the long arithmetic avoids
                    // overflow on large files.
                    if (task != null && length > 0 && done * 100 / length > percent && done < length)
                        task.publishProgress(percent = (int) (done * 100 / length));
                }
            }
            return true;
        } catch (IOException e) {
            AppUtils.log(AppUtils.AppLogger.e, "FileDownloader", url + " " + e);
            // Deleting on any IOException, even one raised after writing began, removes a partial
            // file so a later existence check does not take it as complete.
            file.delete();
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        if (progressListener != null)
            progressListener.progressChanged(progress[0]);
    }

    @Override
    protected void onPostExecute(Boolean isDownloaded) {
        if (isDownloaded && progressListener != null)
            progressListener.progressChanged(100);
        if (completeListener != null)
            completeListener.onDownloadComplete(isDownloaded);
    }
}
