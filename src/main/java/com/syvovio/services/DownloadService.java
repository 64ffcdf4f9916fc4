/*
 * Runs a self-rescheduling loop on a Handler that downloads queued books one at a time. Each pass
 * starts only if the network is up and the preference flags show a download was requested and none
 * is running. It then reads the queue and passes the first book to RestClient. While a download
 * runs, the handler schedules nothing. The WebClient callbacks set the book's status, update the
 * notification, broadcast the end, and schedule the next pass after 5 seconds. An empty queue
 * clears both flags.
 */
package com.syvovio.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvovio.dao.Book;
import com.syvovio.fragments.DashboardFragment;
import com.syvovio.manager.DatabaseManager;
import com.syvovio.preferences.Preferences;
import com.syvovio.utils.Helper;
import com.syvovio.utils.NotificationHelper;

import java.util.List;

public class DownloadService extends Service {

    private DatabaseManager mDatabaseManager;

    /**
     * Holds the last queue read by the handler. Index 0 is the book being downloaded, and it is
     * the book the callbacks update.
     */
    private List<Book> mBooks;
    private RestClient mRestClient;

    private NotificationHelper mNotificationHelper;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mDatabaseManager = new DatabaseManager(this);
        // This first message starts the loop at once. Every later pass is scheduled either by the
        // handler or by a download callback.
        mHandler.sendMessage(new Message());
    }

    //Web Client
    private int mPercent;
    private WebClient mWebClient = new WebClient() {
        @Override
        public <T> void onSuccess(T result) {
            // Broadcasts the bare DashboardFragment.MESSAGE_PROGRESS action so listeners know the
            // current download ended.
            sendIntent();

            //Update status of download
            Preferences.putSharedPreferencesBoolean(DownloadService.this, AppElements.IS_DOWNLOAD_PROCESS, false);
            // Without this, polling would stop, because the handler does not reschedule while a
            // download is running.
            mHandler.sendMessageDelayed(new Message(), AppElements.TIME_DELAY);

            //Update UI Part
            mNotificationHelper.notificationCompleted();

            //Update Database Part
            if (mBooks != null && mBooks.size() > 0) {
                // Records success on the book the handler started, which is index 0 of its list.
                mBooks.get(0).setDownloadStatus(AppElements.DOWNLOADED);
                mDatabaseManager.updateBook(mBooks.get(0));
            }

        }

        @Override
        public void onFailure(String error, Class genericType) {
            sendIntent();
            //Update UI Part
            mNotificationHelper.notificationFailed();
            mHandler.sendMessageDelayed(new Message(), AppElements.TIME_DELAY);
            Preferences.putSharedPreferencesBoolean(DownloadService.this, AppElements.IS_DOWNLOAD_PROCESS, false);

            //Update Database Part
            if (mBooks != null && mBooks.size() > 0) {
                // Resets the started book to NOT_DOWNLOADED and saves it.
                mBooks.get(0).setDownloadStatus(AppElements.NOT_DOWNLOADED);
                mDatabaseManager.updateBook(mBooks.get(0));
            }
        }

        @Override
        public void onProgressUpdate(int percentageDownloaded) {
            //Update UI Part
            if (percentageDownloaded > mPercent) {
                mPercent = percentageDownloaded;
                mNotificationHelper.updateProgress(percentageDownloaded);
            }
        }
    };

    //Handler
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //Download is requested
            if (Helper.isNetworkAvailable(DownloadService.this) && !Preferences.getSharedPreferencesBoolean(DownloadService.this, AppElements.IS_DOWNLOAD_PROCESS, false) && Preferences.getSharedPreferencesBoolean(DownloadService.this, AppElements.IS_DOWNLOAD_REQUESTED, false)) {
                mBooks = mDatabaseManager.getBooksToDownload();
                if (mBooks != null && mBooks.size() > 0) {
                    Book book = mBooks.get(0);
                    String title = book.getName();
                    // A volume of "0" leaves the title as the bare name. For example, name
                    // "Grammar" with volume "2" gives the title "Grammar Volume 2" and the file
                    // "Grammar-2.pdf". With volume "0" the title is "Grammar" and the file is
                    // "Grammar-0.pdf".
                    if (!(book.getVolume().equals("0"))) {
                        title = title + " Volume " + book.getVolume();
                    }
                    downloadFile(book.getDownloadURL(), book.getName() + "-" + book.getVolume() + AppElements.PDF_EXTENSION, title, book.getId());
                } else {
                    // With nothing left to download, both flags are cleared, and polling idles
                    // until something sets the requested flag again.
                    Preferences.putSharedPreferencesBoolean(DownloadService.this, AppElements.IS_DOWNLOAD_PROCESS, false);
                    Preferences.putSharedPreferencesBoolean(DownloadService.this, AppElements.IS_DOWNLOAD_REQUESTED, false);
                    mHandler.sendMessageDelayed(new Message(), AppElements.TIME_DELAY);
                }
            } else {
                mHandler.sendMessageDelayed(new Message(), AppElements.TIME_DELAY);
            }
        }
    };

    /**
     * Resets progress and creates a fresh RestClient wired to the shared callbacks. It also
     * creates a notification whose id is the book id cast to int, then starts the asynchronous
     * download into DEFAULT_DIRECTORY under external storage. The outcome arrives later through
     * mWebClient.
     */
    public void downloadFile(String url, String file, String displayName, long id) {

        Preferences.putSharedPreferencesBoolean(DownloadService.this, AppElements.IS_DOWNLOAD_PROCESS, false);
        mPercent = 0;
        mRestClient = new RestClient(DownloadService.this, mWebClient);
        try {
            mNotificationHelper = new NotificationHelper(DownloadService.this, displayName, "Download in Progress", (int) id);
            mRestClient.getDirectFileRequest(url, AppElements.DEFAULT_DIRECTORY, file);
        } catch (Exception e) {
            e.printStackTrace();
            // A request that can't start, as for a malformed URL, fails like a download: the book
            // leaves the queue and polling goes on.
            mWebClient.onFailure(e.toString(), null);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the notification of the most recent download, if one was started.
        if (mNotificationHelper != null) mNotificationHelper.cancelNotification();
        super.onDestroy();
    }

    /**
     * The broadcast carries no extras, so receivers learn only that a download ended, not how.
     */
    private void sendIntent() {
        //Initializing the intent
        final Intent intent = new Intent(DashboardFragment.MESSAGE_PROGRESS);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
