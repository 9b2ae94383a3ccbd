/*
 * Keeps a set of log-file URL strings in a private SharedPreferences file, reached through one
 * lazily created shared instance. onAddDelete reads the set, adds or removes one URL, and writes
 * the whole set back with a synchronous commit. FileLogger.deleteLogFile calls it with DELETE
 * before closing that file's handler.
 */
package lib.wallstreetenglish.dc.log

import android.content.Context
import android.content.SharedPreferences

internal class FileLoggerSharePreference {
    private var sharedPreferences: SharedPreferences? = null
    private var context: Context? = null

    val allUrls: Set<String>?
        get() = sharedPreferences?.getStringSet(PREF_URL_SETS, HashSet<String>())

    private constructor() {

    }

    private constructor(context: Context) {
        this.context = context
        // Mode 0 is Context.MODE_PRIVATE.
        sharedPreferences = context.getSharedPreferences(PREF_NAME, 0)
    }

    @Synchronized
    fun onAddDelete(url: String, doAction: DO_ACTION) {
        // The set returned by SharedPreferences must not be modified, so work on a copy
        val set = sharedPreferences?.getStringSet(PREF_URL_SETS, HashSet())?.toMutableSet()
        if (doAction == DO_ACTION.DELETE) {
            set!!.remove(url)
        } else {
            // A set ignores duplicates anyway, so this check only skips a redundant add.
            if (!set!!.contains(url)) {
                set.add(url)
            }
        }

        val editor = sharedPreferences?.edit()
        editor?.putStringSet(PREF_URL_SETS, set)
        // commit writes to disk before returning and blocks the calling thread.
        editor?.commit()
    }

    internal enum class DO_ACTION {
        DELETE,
        CREATE
    }

    companion object {
        private const val PREF_NAME = "file_logger"
        private const val PREF_URL_SETS = "file_log_url"

        private var instance: FileLoggerSharePreference? = null

        /**
         * The Context given on the first call is kept, and contexts passed on later calls are
         * ignored.
         */
        fun getInstance(context: Context): FileLoggerSharePreference {
            if (instance == null) {
                instance = FileLoggerSharePreference(context)
            }
            return instance!!
        }
    }
}
