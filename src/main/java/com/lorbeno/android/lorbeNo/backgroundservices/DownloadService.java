/*
 * Fetches one file on a background thread through FileDownloader and reports the boolean result to
 * an optional callback on the UI thread. Callers pass the link first and the file name second to
 * execute, and the file is stored under the download folder in a subfolder named by the stored
 * user_id.
 */
package com.lorbeno.android.lorbeNo.backgroundservices;

import android.content.Context;
import android.os.AsyncTask;

import com.lorbeno.android.lorbeNo.utils.AppUtils;
import com.lorbeno.android.lorbeNo.utils.FileDownloader;
import com.lorbeno.android.lorbeNo.utils.PrefUtils;

import java.io.File;

/**
 * Downloads a file, given its link and name, into the signed-in user's folder and tells the
 * callback whether it arrived.
 */
public class DownloadService extends AsyncTask<String, Void, Boolean> {

    public interface DownloadCallback {
        void onDownloadComplete(boolean isDownloaded);
    }

    private final Context context;
    private DownloadCallback callback;

    public DownloadService(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... linkAndName) {
        // With user_id 7 and name a.pdf the file lands at the download folder plus 7/a.pdf, since
        // getDownloadDir already ends in a slash.
        return FileDownloader.save(linkAndName[0], new File(AppUtils.getDownloadDir(context) + PrefUtils.getPref(context, "user_id") + "/" + linkAndName[1]), null);
    }

    @Override
    protected void onPostExecute(Boolean isDownloaded) {
        if (callback != null)
            callback.onDownloadComplete(isDownloaded);
    }
}
