/*
 * Gathers the saved log files under a directory tree. A single shared instance keeps the Context
 * most recently passed to getInstance. Reading logFiles resolves the directory through
 * FileLogger.getPathDir with that context, then walks it with getLogFiles. getInstance must
 * therefore be called before logFiles is read.
 */
package lib.wallstreetenglish.dc.log

import android.content.Context
import android.util.Log
import java.io.File
import lib.wallstreetenglish.dc.app.ApplicationClass

class FileManager {

    companion object {
        private var mInstance: FileManager? = null
        private var mContext: Context? = null

        /**
         * The instance is created on the first call only, but every call replaces the stored
         * context, so the latest caller's context is the one logFiles uses.
         */
        fun getInstance(context: Context): FileManager {
            if (mInstance == null) {
                mInstance = FileManager()
            }
            mContext = context
            return mInstance!!
        }
    }

    private var logDirectory: String? = null

    val logFiles: List<File> get() {
        try {
            // The result is kept in a field, so if this call throws, the directory from an earlier
            // successful read is used.
            logDirectory = FileLogger.getPathDir(mContext!!)
        } catch (ex: Exception){
            ex.printStackTrace()
        }

        val logs = logDirectory?.let { getLogFiles(it) }
        return logs!!
    }

    /**
     * @param logDirectory : Path of log file directory
     * @return a list of all saved log file
     */
    fun getLogFiles(logDirectory: String): List<File> {
        Log.d(ApplicationClass.TAG, "logger directory location$logDirectory")
        val logFiles = mutableListOf<File>()
        val logDir = File(logDirectory)
        val iFiles = logDir.listFiles()
        // listFiles returns null for a missing path or a non-directory, so such a path gives an
        // empty list.
        if (iFiles != null && iFiles.isNotEmpty()) {
            for (file in iFiles) {
                Log.d(ApplicationClass.TAG, "logger file" + file.name)
                if (file.isDirectory) {
                    // Descends depth-first, so a subfolder's files appear at that folder's place
                    // in the listing.
                    val subFilesList = getLogFiles(file.absolutePath)
                    logFiles.addAll(subFilesList)

                } else {
                    // Matching is case-sensitive: "a.log" is kept, while "a.LOG" and "a.log.gz"
                    // are skipped.
                    if ((file.name.endsWith(".txt") || file.name.endsWith(".log")))
                        logFiles.add(file)
                }
            }
        }
        return logFiles
    }

}
