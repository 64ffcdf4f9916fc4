/*
 * Wraps AsyncHttpClient to download files into a folder under external storage and to probe a URL,
 * reporting through WebClient callbacks. Both download methods create the folder and hand the
 * library a file under it. On success they check that folder plus file name resolves inside the
 * folder, rename the received file there, and report success. If the target resolves outside the
 * folder, they delete the file and report failure. getFileRequest prefixes BASE_URL;
 * getDirectFileRequest takes a full URL and sets a timeout.
 */
package com.syvovio.services;

import android.content.Context;
import android.os.Environment;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class RestClient<T> {
    private Context mContext;
    private AsyncHttpClient mClient;
    private WebClient mWebClient;
    private Class<T> mGenericT;
    private File mFile;


    /**
     * mContext is always null on a new instance, so the context is stored once. The client's first
     * argument leaves the library's NoHttpResponseException workaround off and uses ports 80 and
     * 443.
     */
    public RestClient(Context context, WebClient webClient) {
        if (mContext == null) {
            mContext = new WeakReference<>(context).get();
        }
        mWebClient = webClient;
        mClient = new AsyncHttpClient(false, 80, 443);
    }

    public void getFileRequest(String url, final String folderName, final String fileName) {
        final String strUrl = AppElements.BASE_URL + url;
        mFile = new File(Environment.getExternalStorageDirectory().getPath() + folderName);
        mFile.setWritable(true);
        mFile.mkdir();
        mFile = new File(Environment.getExternalStorageDirectory().getPath() + folderName);

        // Each request builds a new client. With URL encoding disabled, the URL is sent exactly as
        // composed.
        mClient = new AsyncHttpClient(false, 80, 443);
        mClient.setURLEncodingEnabled(false);
        mClient.get(mContext, strUrl, new FileAsyncHttpResponseHandler(mFile) {
            @Override
            public void onFailure(final int statusCode, final Header[] headers, final Throwable throwable, final File response) {
                mWebClient.onFailure("", mGenericT);
            }

            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final File file) {
                File folder = new File(Environment.getExternalStorageDirectory(), folderName);
                File fileDownloaded = new File(Environment.getExternalStorageDirectory(), folderName + fileName);
                // Rejects names that escape the folder. For example, "../x.pdf" resolves outside,
                // so the received file is deleted and a failure is reported.
                if (!isInsideFolder(folder, fileDownloaded)) {
                    file.delete();
                    mWebClient.onFailure("", mGenericT);
                    return;
                }
                file.renameTo(fileDownloaded);
                mWebClient.onSuccess("Success");

            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // -1 marks an unknown total size. For example, 512 of 2048 bytes gives 25.0, and
                // the int cast truncates, so 2047 of 2048 gives 99.
                double percentageDownloaded = -1;
                if (totalSize > 0)
                    percentageDownloaded = ((double) bytesWritten / totalSize) * 100;
                int finalPercentage = (int) percentageDownloaded;
                mWebClient.onProgressUpdate(finalPercentage);
            }
        });
    }


    public void getDirectFileRequest(String url, final String folderName, final String fileName) {
        mFile = new File(Environment.getExternalStorageDirectory().getPath() + folderName);
        mFile.setWritable(true);
        mFile.mkdir();
        mFile = new File(Environment.getExternalStorageDirectory().getPath() + folderName);


        mClient = new AsyncHttpClient(false, 80, 443);
        // Applies the 60000 ms TIME_OUT; getFileRequest keeps the library default.
        mClient.setTimeout(AppElements.TIME_OUT);
        mClient.setURLEncodingEnabled(false);
        mClient.get(mContext, url, new FileAsyncHttpResponseHandler(mFile) {
            @Override
            public void onFailure(final int statusCode, final Header[] headers, final Throwable throwable, final File response) {
                mWebClient.onFailure("", mGenericT);
            }

            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final File file) {
                File folder = new File(Environment.getExternalStorageDirectory(), folderName);
                File fileDownloaded = new File(Environment.getExternalStorageDirectory(), folderName + fileName);
                if (!isInsideFolder(folder, fileDownloaded)) {
                    file.delete();
                    mWebClient.onFailure("", mGenericT);
                    return;
                }
                file.renameTo(fileDownloaded);
                mWebClient.onSuccess("Success");

            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                double percentageDownloaded = -1;
                if (totalSize > 0)
                    percentageDownloaded = ((double) bytesWritten / totalSize) * 100;
                int finalPercentage = (int) percentageDownloaded;
                mWebClient.onProgressUpdate(finalPercentage);
            }
        });
    }

    /**
     * The appended separator stops a sibling such as /IslamicBooks2/ from matching /IslamicBooks/.
     * Canonical paths resolve ".." and links, and any IOException counts as outside.
     */
    private static boolean isInsideFolder(File folder, File target) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Sends a GET with 3000 ms connect and response timeouts and one retry after a 5000 ms wait.
     * Only status 200 counts as success; any other status is reported as a failure with the code
     * as text.
     */
    public void isUrlReachable(String connectionUrl) {
        mClient = new AsyncHttpClient(false, 80, 443);
        mClient.setURLEncodingEnabled(false);
        mClient.setConnectTimeout(3000);
        mClient.setResponseTimeout(3000);
        mClient.setMaxRetriesAndTimeout(1, 5000);
        mClient.get(connectionUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (statusCode != 200) {
                    mWebClient.onFailure("" + statusCode, null);
                } else {
                    mWebClient.onSuccess("Success");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                mWebClient.onFailure("" + statusCode, null);
            }
        });
    }

}
