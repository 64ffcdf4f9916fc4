/*
 * Static helpers used across screens: toasts, a connectivity check, starting DownloadService, and
 * finding, testing, deleting and opening downloaded books. Every book path is built the same way,
 * from the external storage root, AppElements.DEFAULT_DIRECTORY and the file name. isFileExists,
 * deleteFile and openPdfFile therefore point at the same file only when they are given the name
 * that fileName produces.
 */
package com.syvovio.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.syvovio.services.AppElements;
import com.syvovio.services.DownloadService;

import java.io.File;

public class Helper {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null and counts as offline; a network that is still connecting
        // also gives false.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Starts DownloadService, which works through the books queued for download.
     */
    public static void startDownload(Context context) {
        context.startService(new Intent(context, DownloadService.class));
    }

    /**
     * The name DownloadService saves a book under, for example "X-2.pdf".
     */
    public static String fileName(String name, String volume, String extension) {
        return name + "-" + volume + extension;
    }

    private static File getBookFile(String fileName) {
        // DEFAULT_DIRECTORY is joined straight onto the name with no separator added, so any
        // separator has to come from the constant itself.
        return new File(Environment.getExternalStorageDirectory(), AppElements.DEFAULT_DIRECTORY + fileName);
    }

    public static boolean isFileExists(String fileName) {
        return getBookFile(fileName).exists();
    }

    public static boolean deleteFile(String fileName) {
        // Returns false when the file is missing or cannot be removed; nothing is thrown.
        return getBookFile(fileName).delete();
    }

    public static void openPdfFile(Context context, String fileName) {
        // The authority is the package name plus ".fileprovider" and must match a declared
        // FileProvider; a file outside that provider's roots makes getUriForFile throw
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", getBookFile(fileName));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        // Gives the viewer app temporary read access to the content URI, which it could not get
        // from the raw path.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Thrown when no installed app handles application/pdf; the user sees a toast and
            // nothing is opened.
            showToast(context, "No application to open PDF files");
        }
    }

    /**
     * Scheme and host of a URL, for example "http://host:8080/" for "http://host:8080/books/a.pdf".
     */
    public static String getBaseUrl(String url) {
        Uri uri = Uri.parse(url);
        // The encoded authority keeps the port, for example "host:8080", so the result can serve
        // as a base URL.
        return uri.getScheme() + "://" + uri.getEncodedAuthority() + "/";
    }

    public static boolean isRunTimePermission() {
        // True from Android 6.0 (API 23), where dangerous permissions are granted at run time
        // rather than at install.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
