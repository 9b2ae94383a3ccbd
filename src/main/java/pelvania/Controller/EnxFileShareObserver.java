/*
 * Declares ten callbacks, each receiving one JSONObject: one announces available files, five
 * follow an upload from its start to success, failure or cancellation, and four do the same for a
 * download.
 */
package pelvania.Controller;

import org.json.JSONObject;

/**
 * File sharing: available files, upload and download progress.
 */
public interface EnxFileShareObserver {
    void onFileAvailable(JSONObject jsonObject);

    void onInitFileUpload(JSONObject jsonObject);

    void onFileUploadStarted(JSONObject jsonObject);

    void onFileUploaded(JSONObject jsonObject);

    void onFileUploadFailed(JSONObject jsonObject);

    void onFileUploadCancelled(JSONObject jsonObject);

    void onInitFileDownload(JSONObject jsonObject);

    void onFileDownloaded(JSONObject jsonObject);

    void onFileDownloadFailed(JSONObject jsonObject);

    void onFileDownloadCancelled(JSONObject jsonObject);
}
