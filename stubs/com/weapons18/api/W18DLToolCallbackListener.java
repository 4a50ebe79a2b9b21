// Stand-in for the camera SDK: the download callbacks, written from DownloadActivity's use.
package com.weapons18.api;

/**
 * Receives the progress of W18DVToolApi.downloadFile, always on the main looper.
 */
public interface W18DLToolCallbackListener {
    void downloadStartRtn(String name);

    /** progress is the copied fraction, 0 to 1. */
    void downloadProgressRtn(String name, float progress);

    /** speed is in bytes per second. */
    void downloadSpeedRtn(String name, long speed);

    /** path is where the file was saved. */
    void downloadSuccessRtn(String name, String path);

    void downloadFailRtn(String name);

    void downloadCancelRtn(String name);
}
