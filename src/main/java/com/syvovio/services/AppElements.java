/*
 * Constants and a few mutable static values shared across the app: the server base URL, names,
 * preference keys, download status codes, delays and timeouts.
 */
package com.syvovio.services;

public class AppElements {

    /**
     * The books server; the system property books.base.url points the app at another one.
     */
    public static final String BASE_URL = System.getProperty("books.base.url", "http://islamic-books.example/");
    public static final String BOOK_TITLE = "Darse Nizami";
    public static final String ORGANIZATION = "Darse Nizami";
    public static final String DEFAULT_DIRECTORY = "/IslamicBooks/";
    public static final String API_GET_BOOK_ORG = "getBooksOrg";
    public static final String API_GET_SORTED_BY = "&sortedBy";
    public static final String IS_OLDEST = "is_oldest_first";
    public static final String IS_FIRST = "is_first_time";
    public static final String IS_INITIAL = "is_initial";


    public static final String PDF_EXTENSION = ".pdf";
    /**
     * DownloadService waits this many milliseconds (1000 * 5 = 5000) between queue checks and
     * after each finished or failed download.
     */
    public static final long TIME_DELAY = 1000 * 5; // 5 seconds

    /**
     * Values stored as a book's download status. DownloadService sets DOWNLOADED on success and
     * NOT_DOWNLOADED on failure.
     */
    public final static int NOT_DOWNLOADED = 0;
    public final static int DOWNLOADED = 1;
    public final static int IN_PROCESS = 2;

    public static int REQUEST_PASSPORT_PURCHASE = 9999;

    /**
     * These are static and not final, so any class can change them and the change is seen
     * process-wide.
     */
    public static boolean isFirstTime = true;
    public static boolean shouldShowAtResume = false;
    public static String ITEM_ID_STRING = "android.test.purchased";

    /**
     * Timeout in milliseconds applied to direct file downloads in RestClient.
     */
    public static final int TIME_OUT = 60000;


    /**
     * Preference keys. DownloadService starts a download only when the requested key is true and
     * the in-process key is false, and it clears both when the queue is empty.
     */
    public static String IS_DOWNLOAD_PROCESS = "download_in_process";
    public static String IS_DOWNLOAD_REQUESTED = "download_requested";

    public static String APP_PURCHASED = "APP_PURCHASED";
}
