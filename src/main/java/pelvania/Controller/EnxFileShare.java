/*
 * Runs uploads and downloads as OkHttp calls on background threads, with one job id per file.
 * newInstance supplies the token and file object that every request needs, and the listeners are
 * set afterwards; onAttach publishes the instance in the static field, and onDestroy or
 * removeFragment clear it. An upload goes from uploadFile through the system picker to
 * onActivityResult, which starts one upload per chosen file; a download starts directly from
 * downloadFile. Start and cancel callbacks run at once on the calling thread, while results are
 * posted to the main thread. Running calls are kept in two maps keyed by job id, and each request
 * carries its job JSON as its tag, so a cancel can report which file it stopped.
 */
package pelvania.Controller;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment without a view that moves files through the room's file-share service. The service
 * is fsDetails of the room's file object: (ssl "true" ? https : http)://hostName:port + url.
 * - upload: the user picks files; each is sent as POST {service}/upload, a multipart form with
 *   "file" and "callInfo" (JSON text), header Authorization = room token. The JSON answer
 *   describes the stored file (id, createdAt, expiresAt, timeLimit, dlimit, speed...) and is added
 *   to the upload info that the room relays as "fs-file-available".
 * - download: GET {service}/download/{id of the file}, same header; the body is the file, saved
 *   to the app's Downloads folder (auto save) or to its cache.
 * Every job has a job id; listeners are called on the main thread. Sizes are in KB, maxSize in MB.
 */
public class EnxFileShare extends Fragment {

    /**
     * Request code that onActivityResult matches, so results of other activities are ignored.
     */
    private static final int REQUEST_PICK_FILES = 1002;
    /**
     * One client for every instance and both directions, so connections and threads are shared
     * rather than created per job.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();

    /** The attached instance, if any; the room reuses it instead of adding another one. */
    public static EnxFileShare enxFileShare;

    /**
     * onFragmentAvailable comes from onCreate and onFragmentDestroyed from onDestroy, so this
     * listener must be set before the fragment is created to hear the first one.
     */
    public interface FileShareChannel {
        void onFragmentAvailable();

        void onFragmentDestroyed();
    }

    /**
     * onUploadStart gets either the job (upJobId and uploadInfo) or, when nothing can be sent, an
     * error with result and msg: 5100 for no file or an unreadable one, 1185 for a file over
     * maxSize. onReceiveFile and onUploadFailed get the job as text, with the server's answer
     * merged in or with a msg added.
     */
    public interface FileUploadListener {
        void onUploadStart(JSONObject data);

        void onUploadFailed(String data);

        void onUploadCancelled(JSONObject data);

        void onReceiveFile(String data);
    }

    /**
     * onDownloadCompleted gets the saved file's absolute path; onDownloadFailed gets the job with
     * a msg, a result 1181 object for HTTP 404, or errorCode 5102 when writing the file fails, the
     * last two with a jobId.
     */
    public interface FileDownloadListener {
        void onDownloadStarted(JSONObject data);

        void onDownloadCompleted(String data, int jobId);

        void onDownloadFailed(JSONObject data);

        void onDownloadCancelled(JSONObject data);
    }

    /**
     * Carries results from OkHttp's threads to the main thread, where the listeners are called.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Entries are removed both by the call's own callback and by cancel, from different threads,
     * which is why the maps are concurrent.
     */
    private final Map<Integer, Call> uploads = new ConcurrentHashMap<>();
    private final Map<Integer, Call> downloads = new ConcurrentHashMap<>();
    /**
     * Static and shared by uploads and downloads, so a job id is unique among all jobs of all
     * instances; the first id is 1.
     */
    private static int jobCounter;
    /**
     * Set only by newInstance; a null token is sent as an empty Authorization header.
     */
    private String token;
    /**
     * Holds fsDetails and callInfo; when it is null, fsDetails reads as empty.
     */
    private JSONObject fileObject;
    private FileShareChannel fileListener;
    private FileUploadListener uploadListener;
    private FileDownloadListener downloadListener;

    /**
     * Use this rather than the constructor, since token and fileObject are set nowhere else.
     */
    public static EnxFileShare newInstance(String token, JSONObject fileObject) {
        EnxFileShare fileShare = new EnxFileShare();
        fileShare.token = token;
        fileShare.fileObject = fileObject;
        return fileShare;
    }

    public void setFileListener(FileShareChannel listener) {
        fileListener = listener;
    }

    public void setUploadListener(FileUploadListener listener) {
        uploadListener = listener;
    }

    public void setDownloadListener(FileDownloadListener listener) {
        downloadListener = listener;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        enxFileShare = this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (fileListener != null) {
            fileListener.onFragmentAvailable();
        }
    }

    /**
     * Clears the static reference only if it still points here, so destroying an older instance
     * does not drop a newer one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (enxFileShare == this) {
            enxFileShare = null;
        }
        if (fileListener != null) {
            fileListener.onFragmentDestroyed();
        }
    }

    /**
     * Clears the static reference at once, before the removal commits; commitAllowingStateLoss
     * lets the removal go through even after the host has saved its state.
     */
    public void removeFragment() {
        if (enxFileShare == this) {
            enxFileShare = null;
        }
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    // Upload

    /** Lets the user pick the files to upload. */
    public void uploadFile() {
        // CATEGORY_OPENABLE limits the picker to content that can be opened as a stream, which
        // read needs; EXTRA_ALLOW_MULTIPLE lets several files come back through ClipData.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                .addCategory(Intent.CATEGORY_OPENABLE).putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(intent, REQUEST_PICK_FILES);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without an upload listener the picked files are dropped, since every outcome is reported
        // through it.
        if (requestCode != REQUEST_PICK_FILES || uploadListener == null) {
            return;
        }
        List<Uri> uris = new ArrayList<>();
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Several files come back as ClipData, while a single file may come only through
            // getData, so both are checked.
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    uris.add(clipData.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        // Cancelling the picker and a result without files both end here as error 5100.
        if (uris.isEmpty()) {
            uploadListener.onUploadStart(result(5100, "No file selected for upload"));
            return;
        }
        for (Uri uri : uris) {
            upload(uri);
        }
    }

    /**
     * The job and its uploadInfo are one shared object, so the server answer merged into
     * uploadInfo later also shows in the job passed to onReceiveFile.
     */
    private void upload(Uri uri) {
        final int jobId = nextJobId();
        final JSONObject uploadInfo = new JSONObject();
        final JSONObject job = new JSONObject();
        byte[] content;
        try {
            // Name falls back to the URI's last path segment, and size stays -1 when the provider
            // reports none.
            String name = uri.getLastPathSegment();
            long size = -1;
            try (Cursor cursor = requireContext().getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                    if (nameIndex >= 0) name = cursor.getString(nameIndex);
                    if (sizeIndex >= 0) size = cursor.getLong(sizeIndex);
                }
            }
            // maxSize is in MB: 10 gives 10 * 1024 * 1024 = 10485760 bytes. A missing or 0
            // maxSize, or an unknown size of -1, skips the check.
            long maxBytes = fsDetails().optLong("maxSize", 0) * 1024 * 1024;
            if (maxBytes > 0 && size > maxBytes) {
                uploadListener.onUploadStart(result(1185, "File size exceeds the maximum of "
                        + fsDetails().optString("maxSize") + " MB"));
                return;
            }
            content = read(uri);
            String type = requireContext().getContentResolver().getType(uri);
            long now = System.currentTimeMillis();
            uploadInfo.put("name", name);
            // Whole KB by integer division, so 1500 bytes is reported as 1.
            uploadInfo.put("size", content.length / 1024);
            uploadInfo.put("type", type == null ? "application/octet-stream" : type);
            uploadInfo.put("lastModified", now);
            uploadInfo.put("lastModifiedDate", new Date(now).toString());
            job.put("upJobId", jobId);
            job.put("uploadInfo", uploadInfo);
        } catch (IOException | JSONException | RuntimeException e) {
            uploadListener.onUploadStart(result(5100, "Cannot read the file: " + e.getMessage()));
            return;
        }
        // Reported before the request is queued, so the listener already has the job id for
        // cancelUpload.
        uploadListener.onUploadStart(job);

        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", uploadInfo.optString("name"),
                        RequestBody.create(MediaType.parse(uploadInfo.optString("type")), content))
                .addFormDataPart("callInfo", String.valueOf(fileObject.optJSONObject("callInfo")))
                .build();
        // The job is the request tag, which cancel reads back to report the cancelled file.
        Call call = HTTP.newCall(request(serviceUrl() + "/upload").post(body).tag(job).build());
        uploads.put(jobId, call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                uploads.remove(jobId);
                // OkHttp ends a cancelled call in onFailure; cancelUpload has already reported it,
                // so no failure is added.
                if (!call.isCanceled()) {
                    uploadFailed(job, e.getMessage());
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                uploads.remove(jobId);
                try {
                    // The body is read before the status check so an error answer can go into the
                    // failure message.
                    String answer = response.body() == null ? "" : response.body().string();
                    if (!response.isSuccessful()) {
                        uploadFailed(job, "HTTP " + response.code() + " " + answer);
                        return;
                    }
                    // An answer that is not a JSON object throws and is reported as a failure;
                    // server keys replace local ones of the same name, such as name or size.
                    JSONObject stored = new JSONObject(answer);
                    for (Iterator<String> keys = stored.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        uploadInfo.put(key, stored.get(key));
                    }
                    // Turned into text on the OkHttp thread, before the post.
                    final String done = job.toString();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The listener is read again on the main thread, since it may have
                            // been cleared meanwhile.
                            if (uploadListener != null) uploadListener.onReceiveFile(done);
                        }
                    });
                } catch (IOException | JSONException e) {
                    uploadFailed(job, e.getMessage());
                } finally {
                    // Closing in finally releases the connection on every path, including the
                    // early return.
                    response.close();
                }
            }
        });
    }

    /**
     * Copies the job before adding msg, so the tag object held by the request stays without it.
     */
    private void uploadFailed(JSONObject job, String message) {
        try {
            final JSONObject failed = new JSONObject(job.toString()).put("msg", "Upload failed: " + message);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (uploadListener != null) uploadListener.onUploadFailed(failed.toString());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * With all, every running upload is cancelled and only a description is reported; an unknown
     * or finished job id gives null and no callback.
     */
    public void cancelUpload(boolean all, int jobId) {
        JSONObject cancelled = cancel(uploads, all, jobId, all ? "Cancelled all uploads" : "Upload cancelled");
        if (cancelled != null && uploadListener != null) {
            uploadListener.onUploadCancelled(cancelled);
        }
    }

    // Download

    /** file is a record of the room's available files; its "message" describes the stored file. */
    public void downloadFile(JSONObject file, final boolean isAutoSave) {
        // Draws from the same counter as uploads.
        final int jobId = nextJobId();
        final JSONObject downloadInfo;
        final JSONObject job = new JSONObject();
        try {
            // Uses the record's message when present; the copy keeps jobId out of the caller's
            // record.
            JSONObject info = file.has("message") ? file.getJSONObject("message") : file;
            downloadInfo = new JSONObject(info.toString());
            downloadInfo.put("jobId", jobId);
            job.put("jobId", jobId);
            job.put("downloadInfo", downloadInfo);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        if (downloadListener != null) {
            downloadListener.onDownloadStarted(job);
        }
        // The application context outlives the fragment, so the file can still be written if the
        // fragment goes away during the download.
        final Context context = requireContext().getApplicationContext();
        // The id is URL-encoded into the path, so a space becomes %20.
        Call call = HTTP.newCall(request(serviceUrl() + "/download/" + Uri.encode(downloadInfo.optString("id")))
                .tag(job).build());
        downloads.put(jobId, call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                downloads.remove(jobId);
                if (!call.isCanceled()) {
                    downloadFailed(with(job, "msg", "Download failed: " + e.getMessage()));
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                downloads.remove(jobId);
                try {
                    // A 404 gets its own shape: result 1181 with desc and jobId; since org.json
                    // drops a key put with null, no msg key is left.
                    if (response.code() == 404) {
                        JSONObject missing = with(result(1181, null), "desc", "File is not available for downloading.");
                        downloadFailed(with(missing, "jobId", jobId));
                        return;
                    }
                    if (!response.isSuccessful() || response.body() == null) {
                        downloadFailed(with(job, "msg", "Download failed: HTTP " + response.code()));
                        return;
                    }
                    // getExternalFilesDir returns null when external storage is unavailable; the
                    // file then goes to the cache directory.
                    File dir = isAutoSave ? context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) : null;
                    // getName keeps only the last part of the name, so a/b/report.pdf is saved as
                    // report.pdf; an existing file of that name is overwritten.
                    File target = new File(dir != null ? dir : context.getCacheDir(),
                            new File(downloadInfo.optString("name", "file-" + jobId)).getName());
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(target)) {
                        copy(in, out);
                    } catch (IOException e) {
                        // The partly written file is deleted; a cancelled download ends silently,
                        // because cancelDownload already reported it.
                        target.delete();
                        if (call.isCanceled()) return;
                        // This failure uses errorCode rather than result and msg.
                        downloadFailed(with(with(new JSONObject(), "errorCode", 5102), "jobId", jobId));
                        return;
                    }
                    final String path = target.getAbsolutePath();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (downloadListener != null) downloadListener.onDownloadCompleted(path, jobId);
                        }
                    });
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Posts to the main thread, so the OkHttp callbacks can call it directly.
     */
    private void downloadFailed(final JSONObject data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (downloadListener != null) downloadListener.onDownloadFailed(data);
            }
        });
    }

    public void cancelDownload(boolean all, int jobId) {
        JSONObject cancelled = cancel(downloads, all, jobId, all ? "Cancelled all downloads" : "Download cancelled");
        if (cancelled != null && downloadListener != null) {
            downloadListener.onDownloadCancelled(cancelled);
        }
    }

    // Shared

    /** The cancelled job (its id and file info) with a description, or null for an unknown job. */
    private JSONObject cancel(Map<Integer, Call> calls, boolean all, int jobId, String description) {
        // Clearing the map after cancelling leaves the calls' own callbacks nothing to remove.
        if (all) {
            for (Call call : calls.values()) {
                call.cancel();
            }
            calls.clear();
            return with(new JSONObject(), "description", description);
        }
        // Removing before cancelling keeps a second cancel of the same id from reporting again.
        Call call = calls.remove(jobId);
        if (call == null) {
            return null;
        }
        call.cancel();
        try {
            // Rebuilding the tag from its text gives a copy, so the description is not added to
            // the job the call still holds; a tag that is not JSON yields only the description.
            return with(new JSONObject(String.valueOf(call.request().tag())), "description", description);
        } catch (JSONException e) {
            return with(new JSONObject(), "description", description);
        }
    }

    /**
     * Synchronized on the class, since uploads and downloads of every instance draw from one
     * counter.
     */
    private static synchronized int nextJobId() {
        return ++jobCounter;
    }

    /**
     * An empty object in place of a missing fileObject or fsDetails lets callers use the opt
     * getters without null checks.
     */
    private JSONObject fsDetails() {
        JSONObject details = fileObject == null ? null : fileObject.optJSONObject("fsDetails");
        return details == null ? new JSONObject() : details;
    }

    private String serviceUrl() {
        JSONObject details = fsDetails();
        String port = details.optString("port");
        return (details.optString("ssl").equalsIgnoreCase("true") ? "https://" : "http://")
                + details.optString("hostName") + (port.isEmpty() ? "" : ":" + port) + details.optString("url");
    }

    /**
     * The token is sent as is, with no scheme such as Bearer in front.
     */
    private Request.Builder request(String url) {
        return new Request.Builder().url(url).header("Authorization", token == null ? "" : token);
    }

    /**
     * Loads the whole file into memory; a provider that returns no stream raises an IOException,
     * which upload reports as 5100.
     */
    private byte[] read(Uri uri) throws IOException {
        try (InputStream in = requireContext().getContentResolver().openInputStream(uri)) {
            if (in == null) throw new IOException("no content for " + uri);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        }
    }

    /**
     * Copies in 8 KB chunks until the end of the stream; the callers' try blocks close both
     * streams.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * A null msg leaves the msg key out, as org.json drops keys put with null.
     */
    private static JSONObject result(int code, String msg) {
        return with(with(new JSONObject(), "result", code), "msg", msg);
    }

    /**
     * Returns the same object so calls can be chained; a JSONException is printed and the key
     * skipped.
     */
    private static JSONObject with(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
