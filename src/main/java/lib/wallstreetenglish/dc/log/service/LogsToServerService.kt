/*
 * Uploads stored log files to the server in the background, one file at a time. onHandleIntent
 * gets the list from FileManager and starts uploadServer at index 0, but only when the list is
 * non-empty and an access token is present. Each upload's listener callback runs the next upload,
 * so the files go out in sequence through the callbacks rather than through a loop. Each request
 * carries the file's parent folder name and the part of its file name before the first underscore.
 */
package lib.wallstreetenglish.dc.log.service

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.util.Log
import java.io.File
import lib.wallstreetenglish.dc.app.ApplicationClass
import lib.wallstreetenglish.dc.interfaces.WebServiceListener
import lib.wallstreetenglish.dc.log.FileManager
import lib.wallstreetenglish.dc.webservices.WebService
import org.json.JSONObject

class LogsToServerService : IntentService(LogsToServerService::class.java.simpleName) {

    private val mContext: Context

    init {
        // The service itself is the Context handed to FileManager, the preference lookup and
        // WebService.
        mContext = this
    }

    override fun onHandleIntent(intent: Intent?) {
        Log.d(TAG, "logger do in background")
        val logFiles = FileManager.getInstance(mContext).logFiles
        Log.d(TAG, "logger before if" + logFiles!!.size)
        if (logFiles.size > 0) {
            // With no access token nothing is sent and nothing is deleted, so the files stay on
            // disk for a later run.
            if (ApplicationClass.getInstance()!!.getSharedPreferenceInstance(mContext).accessToken != null)
                uploadServer(mContext, logFiles[0], 0, logFiles)
        }
    }

    // Uploads the files one after another; each file is deleted once the server has answered
    fun uploadServer(context: Context, file: File, position: Int, logFiles: List<File>) {
        Log.d(TAG, "logger inside for $file")
        if (file.exists()) {
            if (file.parentFile!!.name != null && file.name.split("_")[0] != null) {
                // For a file such as logs/abc_123.txt, the folder name sent is logs and the name
                // prefix is abc.
                WebService.uploadLogFilesToServer(context, TAG,
                        file,
                        file.parentFile!!.name,
                        file.name.split("_")[0],
                        object : WebServiceListener {
                            override fun response(jsonObject: JSONObject?) {
                                Log.d(TAG, "logger file uploaded")
                                file.delete()
                                // This bound check ends the chain after the last file; with three
                                // files, the callback at position 2 stops.
                                if (position + 1 < logFiles.size)
                                    uploadServer(context, logFiles[position + 1], position + 1, logFiles)
                            }

                            override fun error(title: String, message: String) {
                                Log.d(TAG, "file not uploaded $title")
                                // A failed file is deleted just like an uploaded one, so it is
                                // never retried.
                                file.delete()
                                if (position + 1 < logFiles.size) uploadServer(context, logFiles[position + 1], position + 1, logFiles)
                            }
                        })
            }
        }
    }

    companion object {
        private val TAG = LogsToServerService::class.java.simpleName

    }
}
