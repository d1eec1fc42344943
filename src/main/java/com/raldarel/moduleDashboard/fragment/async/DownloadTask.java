/*
 * Saves one video to local storage off the main thread, then tells a callback whether that worked.
 * execute(url) runs doInBackground on a worker thread, which writes the HTTP body to the entity's
 * video file and returns true or false. onPostExecute then calls one of the two callback methods
 * on the main thread.
 */
package com.raldarel.moduleDashboard.fragment.async;

import android.content.Context;
import android.os.AsyncTask;

import com.raldarel.moduleAppRoomDatabase.entities.BCCEntity;
import com.raldarel.moduleDashboard.fragment.inter.DownloadCallBack;
import com.raldarel.utility.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads one BCC video from the url given to execute into Utils.getVideoPath(entity), then
 * reports getDownloadSuccess or getDownloadSFailure on the main thread.
 */
public class DownloadTask extends AsyncTask<String, Void, Boolean> {

    /**
     * The entity only picks the target file. The address fetched is the first argument given to
     * execute, not the entity's own url.
     */
    private final BCCEntity bccEntity;
    private final DownloadCallBack callBack;

    public DownloadTask(Context context, BCCEntity bccEntity, DownloadCallBack callBack) {
        this.bccEntity = bccEntity;
        this.callBack = callBack;
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        File videoPath = Utils.getVideoPath(bccEntity);
        // The response is a try-with-resources resource, so it is closed on every path, early
        // returns included. If execute was given no url, urls[0] throws, and the catch below turns
        // that into false.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(urls[0]).build()).execute()) {
            // A reply that is not 2xx, such as 404, returns false before any file is opened, so an
            // existing file at that path is left as it was.
            if (!response.isSuccessful() || response.body() == null) {
                return false;
            }
            try (InputStream inputStream = response.body().byteStream();
                 OutputStream outputStream = new FileOutputStream(videoPath)) {
                // The body is copied in 4096-byte chunks, and only the bytes actually read are
                // written. For example, 10000 bytes go out as 4096, 4096 and then 1808.
                byte[] buffer = new byte[4096];
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }
            }
            // This is reached only after both streams have closed without error, so true means the
            // whole body is on disk.
            return true;
        } catch (Exception e) {
            // A partly written file would count as downloaded next time, so it is removed.
            videoPath.delete();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean isDownloaded) {
        // This runs on the main thread. Every path in doInBackground returns true or false, so
        // unboxing never meets null.
        if (isDownloaded) {
            callBack.getDownloadSuccess();
        } else {
            callBack.getDownloadSFailure();
        }
    }
}
