/*
 * Queues files with the system DownloadManager into the app's external-files Downloads folder and
 * tracks their ids in arrDownloadIds. Progress is polled every 100 ms for the most recently
 * started id only, through ProgressHandler, and reported to DownloadListener. Completion arrives
 * through DownloadReceiver's static callback, which each new instance claims in its constructor.
 * Polling ends when the polled download fails or succeeds, when its row is gone, when
 * stop(Context) runs, or when the last tracked id completes.
 */
package com.brametro.service;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CDownload implements DownloadReceiver.DownloadReceiverCallback {

    private final String TAG = "CDownload";

    /**
     * Holds the ids started here and not yet removed or reported successful.
     */
    private ArrayList<Long> arrDownloadIds = null;
    /**
     * Holds the owner through a WeakReference, so queued delayed messages do not keep a CDownload
     * alive. If it has been collected, the message is dropped.
     */
    static class ProgressHandler extends Handler {
        public static final int M_HANDLER_MSG_ = 0;

        /**
         * Delay between polls, in milliseconds.
         */
        public static final int delayTime = 100;

        private final WeakReference<CDownload> mWeakRefClass;

        ProgressHandler(CDownload _class) {
            mWeakRefClass = new WeakReference<>(_class);
        }
        @Override
        public void handleMessage(Message msg) {
            final CDownload theClass = mWeakRefClass.get();
            if (null != theClass) {
                theClass.downloadProgress();
            }
        }
    }
    private ProgressHandler mProgressHandler = null;
    /**
     * Query , download
     */
    private DownloadManager.Query mQuery = null;
    private DownloadManager mDownloadManager = null;
    private DownloadListener downloadListener;


    /**
     * Stays -1 until the first start. After that it holds the last enqueued id, which is the only
     * id downloadProgress queries.
     */
    private long mLDownloadID = -1L;

    public interface DownloadListener {

        void onDownloadProgress(double progress);

        void onDownloadCompleted(long lDownloadId);

        void onDownloadFailed(int errorCode);
    }

    public CDownload(Context context){
        super();
        arrDownloadIds = new ArrayList<>();
        mProgressHandler = new ProgressHandler(CDownload.this);
        mQuery = new DownloadManager.Query();
        mDownloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);

        // DownloadReceiver keeps a single static callback, so the newest CDownload replaces any
        // earlier one.
        DownloadReceiver.setDownloadReceiverCallback(CDownload.this);
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    /**
     * Clears only this object's listener. DownloadReceiver keeps calling back into this instance.
     */
    public void removeReceiverCallback() {
        this.downloadListener = null;
    }

    public boolean isDownloadQueueEmpty() {
        return this.arrDownloadIds.isEmpty();
    }

    /**
     * @brief add queue in download manager.
     * @return download id.
     */
    public long start(Context context, String lstrUrl, String lstrDstName, String description) {

        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(lstrUrl);
        DownloadManager.Request mRequest = new DownloadManager.Request(uri);

        mRequest.setTitle(description);

        File saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        saveDir.mkdirs();
        // The file is saved under the app-specific external files directory, in its Downloads
        // subfolder, as lstrDstName.
        mRequest.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, lstrDstName);

        mLDownloadID = manager.enqueue(mRequest);
        arrDownloadIds.add(mLDownloadID);

        //to do - for multiple download supporting.
        mProgressHandler.removeMessages(ProgressHandler.M_HANDLER_MSG_);
        // Clearing any pending message first keeps a single poll chain. A new start therefore
        // switches polling to the new id after 100 ms.
        mProgressHandler.sendEmptyMessageDelayed(ProgressHandler.M_HANDLER_MSG_, ProgressHandler.delayTime);

        return mLDownloadID;
    }

    public long start(Context context, String lstrUrl, String lstrDstName, String description, String lstrDstPath) {

        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(lstrUrl);
        DownloadManager.Request mRequest = new DownloadManager.Request(uri);

        mRequest.setTitle(description);

        File saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        saveDir.mkdirs();
        // lstrDstPath is joined directly to the name, so it must end with a separator: "maps/" +
        // "a.zip" gives Downloads/maps/a.zip.
        mRequest.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, lstrDstPath + lstrDstName);

        mLDownloadID = manager.enqueue(mRequest);
        arrDownloadIds.add(mLDownloadID);

        //to do - for multiple download supporting.
        mProgressHandler.removeMessages(ProgressHandler.M_HANDLER_MSG_);
        mProgressHandler.sendEmptyMessageDelayed(ProgressHandler.M_HANDLER_MSG_, ProgressHandler.delayTime);

        return mLDownloadID;
    }


    /**
     * @brief remove one download from the queue.
     * @param context System context
     * @param downloadId downloadID
     */
    public void stop(Context context, long downloadId) {
        DownloadManager manager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.remove(downloadId);
        // downloadId is a long, so this boxes to Long and calls remove(Object), deleting the id
        // itself rather than an index.
        this.arrDownloadIds.remove(downloadId);

        if (null != this.mProgressHandler) {
            this.mProgressHandler.removeMessages(ProgressHandler.M_HANDLER_MSG_);
            // Polling restarts for mLDownloadID. If that is the id just removed, the query finds
            // no row and the chain ends.
            this.mProgressHandler.sendEmptyMessageDelayed(ProgressHandler.M_HANDLER_MSG_, ProgressHandler.delayTime);
        }
    }

    /**
     * @brief reset and delete all download queue.
     */
    public void stop(Context context) {
        DownloadManager manager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        // iterate over a copy so ids can be removed from the list inside the loop
        for(long downloadId : new ArrayList<>(this.arrDownloadIds)) {
            manager.remove(downloadId);
            this.arrDownloadIds.remove(downloadId);
        }

        if (null != mProgressHandler) {
            // Nothing is rescheduled here, so progress polling stops entirely.
            mProgressHandler.removeMessages(ProgressHandler.M_HANDLER_MSG_);
        }
    }

    /**
     * Request download info for query. (handler callback)
     */
    public void downloadProgress() {

        // One Query object is reused, and its filter is reset on each poll.
        mQuery.setFilterById(mLDownloadID);
        Cursor cursor = mDownloadManager.query(mQuery);

        if (null == cursor) return;


        // With no row, for example after the download was removed, nothing is rescheduled and
        // polling ends.
        if(cursor.moveToFirst()) {
            final int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            // Success also ends polling. The listener hears about completion through
            // onDownloadComplete instead.
            if (DownloadManager.STATUS_SUCCESSFUL == downloadStatus) {
                Log.i("CDownload", "Download success: " + downloadStatus);

            }else if (DownloadManager.STATUS_FAILED == downloadStatus) {
                final int downloadFailedReason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
                Log.i("CDownload", "Download fail: " + downloadStatus + ", reason: " + downloadFailedReason);

                // Failure ends polling after the listener gets DownloadManager's reason code.
                if (null != downloadListener)
                    this.downloadListener.onDownloadFailed(downloadFailedReason);
            } else {
                if (null != downloadListener) {
                    final double totalSize = cursor.getDouble(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    final double downloadedSoFar = cursor.getDouble(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    // Gives a percentage: 512 of 2048 bytes yields 25.0. While the total is still
                    // unknown, DownloadManager reports -1, so the value is negative.
                    double progress = (downloadedSoFar * 100) / totalSize;
                    this.downloadListener.onDownloadProgress(progress);
                }

                // Pending, running and paused downloads schedule the next poll.
                if (null != this.mProgressHandler) {
                    this.mProgressHandler.removeMessages(ProgressHandler.M_HANDLER_MSG_);
                    this.mProgressHandler.sendEmptyMessageDelayed(ProgressHandler.M_HANDLER_MSG_, ProgressHandler.delayTime); // for query process recursively
                }
            }
        }

        cursor.close();
    }

    @Override
    public void onDownloadReceive(Context context, Intent intent) {

    }

    @Override
    public void onDownloadComplete(Context context, int status, long lDownloadId) {
        // Only success is handled here. Failures reach the listener only through polling.
        if (DownloadManager.STATUS_SUCCESSFUL == status) {
            Log.d(TAG, "STATUS_SUCCESSFUL");
            if (arrDownloadIds.size() > 0) {
                // The long is boxed to Long, so remove(Object) drops this id rather than an index.
                arrDownloadIds.remove(lDownloadId);
            }

            if (downloadListener != null) {
                this.downloadListener.onDownloadCompleted(lDownloadId);
            }

            // Once no tracked ids remain, any queued poll is cancelled.
            if (this.arrDownloadIds.size() == 0) {
                if (null != mProgressHandler) {
                    mProgressHandler.removeMessages(ProgressHandler.M_HANDLER_MSG_);
                }
            }
        }
    }
}
