/*
 * Callbacks RestClient uses to report a finished request, a failure with a message and type, and
 * download progress in percent.
 */
package com.syvovio.services;

public interface WebClient {
    public <T> void onSuccess(T success);

    public void onFailure(String error, Class genericType);

    public void onProgressUpdate(int percentageDownloaded);
}
