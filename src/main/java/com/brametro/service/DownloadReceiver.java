/*
 * Broadcast receiver that passes every broadcast to one static DownloadReceiverCallback, which
 * CDownload registers. For DownloadManager.ACTION_DOWNLOAD_COMPLETE it looks up the download's
 * status and reports it through onDownloadComplete. A download whose status is failed is then
 * removed from DownloadManager.
 */
package com.brametro.service;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import java.io.FileNotFoundException;

public class DownloadReceiver extends BroadcastReceiver {

    private DownloadManager mDownloadManager;

    /**
     * Static because the system creates receiver instances per broadcast. There is one slot, and
     * the last caller of setDownloadReceiverCallback wins.
     */
    private static DownloadReceiverCallback downloadReceiverCallback;

    public interface DownloadReceiverCallback {

        void onDownloadReceive(Context context, Intent intent);

        void onDownloadComplete(Context context, int status, long downloadId);
    }

    public static void setDownloadReceiverCallback(DownloadReceiverCallback downloadReceiverCallback) {
        DownloadReceiver.downloadReceiverCallback = downloadReceiverCallback;
    }

    public static void removeReceiverCallback() {
        downloadReceiverCallback = null;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        if (downloadReceiverCallback != null)
            this.downloadReceiverCallback.onDownloadReceive(context, intent);

        // Defaults to 0 when the broadcast carries no download id.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
        String action = intent.getAction();
        Log.d("DownloadReceiver", "onReceive - action: " + action + ", Download ID: " + downloadId);

        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            mDownloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query downloadQuery = new DownloadManager.Query();
            downloadQuery.setFilterById(downloadId);

            Cursor cursor = mDownloadManager.query(downloadQuery);

            // A download removed before the broadcast arrives has no row, so nothing is reported
            // for it.
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

                // The callback runs before the failed download is removed below, so it can still
                // query that entry.
                if (downloadReceiverCallback != null)
                    this.downloadReceiverCallback.onDownloadComplete(context, status, downloadId);

                switch(status){
                    case DownloadManager.STATUS_PAUSED:
                    case DownloadManager.STATUS_PENDING:
                    case DownloadManager.STATUS_RUNNING:
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        Log.d("DownloadReceiver", "STATUS_SUCCESSFUL");
                        break;
                    case DownloadManager.STATUS_FAILED:
                        Log.d("DownloadReceiver","STATUS_FAILED - Reasion: " + cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON)));
                        // DownloadManager.remove deletes the entry along with any downloaded file.
                        mDownloadManager.remove(downloadId);
                        break;
                    default:
                        break;
                }
            }
            cursor.close();
        }
    }

    /**
     * Creates or truncates a private file named nameFileSave + ".png" in internal storage. The
     * name is returned whether or not the open succeeded.
     */
    public String writeFileToInternalStorage(Context context, String nameFileSave) {

        String sFileName = nameFileSave + ".png";
        try {
            context.openFileOutput(sFileName, Context.MODE_PRIVATE);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return sFileName;
    }
}
