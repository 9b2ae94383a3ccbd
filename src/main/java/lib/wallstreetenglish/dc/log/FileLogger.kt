package lib.wallstreetenglish.dc.log

import android.content.Context
import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel
import java.util.logging.FileHandler
import java.util.logging.Level
import java.util.logging.LogRecord
import lib.wallstreetenglish.dc.app.ApplicationClass

/**
 * Writes records to one file through a java.util.logging FileHandler, and can also echo them to
 * logcat.
 */
class FileLogger : FileLoggerConfig {
    private var fileHandler: FileHandler? = null
    lateinit private var context: Context
    var loggerFilePath: String? = null
        private set

    constructor() {

    }

    private constructor(context: Context, folderName: String, fileName: String) {
        init(context, folderName, fileName)
    }

    private constructor(context: Context, url: String) {
        init(context, url)
    }

    /**
     * Initialize fileLogger feature by context, folder and file name, which together make the log file path.
     */
    private fun init(context: Context, folder: String, fileName: String) {
        init(context, getPattern(context, folder, fileName))
    }

    private fun init(context: Context, pattern: String) {
        this.context = context
        loggerFilePath = pattern
        fileHandler = saveDeviceInfo(pattern)
        setFormatter(DefaultFormatter())
    }

    private fun saveDeviceInfo(pattern: String): FileHandler {
        val file = File(pattern)
        // Limit 0 means no size cap, count 1 means a single file, and append true keeps earlier
        // content when the file is reopened.
        if (file.exists()) {
            fileHandler = FileHandler(pattern, 0, 1, true)
        } else {
            fileHandler = FileHandler(pattern, 0, 1, true)
            setFormatter(DefaultFormatter())
            // Only a newly created file starts with the device info header.
            i("Device Info", LogConstant.deviceInfo)
        }
        return fileHandler!!
    }

    /**
     * Set custom formatter for the logger.
     */
    fun setFormatter(formatter: FileFormatter) {
        // Needs init to have run first, because the no-argument constructor leaves fileHandler
        // null.
        fileHandler!!.formatter = formatter.formatter
    }

    /**
     * Add a VERBOSE message to the log with the given tag.
     *
     * @param tag To are filter messages.
     * @param message The message you would like logged.
     */
    fun v(tag: String, message: String) {
        // Android levels map to java.util.logging levels: VERBOSE to FINE, DEBUG to CONFIG, INFO
        // to INFO, WARN to WARNING, and ERROR to SEVERE.
        push(tag, message, Level.FINE)
    }

    /**
     * Add a DEBUG message to the log with the given tag.
     *
     * @param tag To are filter messages.
     * @param message The message you would like logged.
     */
    fun d(tag: String, message: String) {
        push(tag, message, Level.CONFIG)
    }

    /**
     * Add a INFO message to the log with the given tag.
     *
     * @param tag To are filter messages.
     * @param message The message you would like logged.
     */
    fun i(tag: String, message: String) {
        push(tag, message, Level.INFO)
    }

    /**
     * Add a WARNING message to the log with the given tag.
     *
     * @param tag To are filter messages.
     * @param message The message you would like logged.
     */
    fun w(tag: String, message: String) {
        push(tag, message, Level.WARNING)
    }

    /**
     * Add a ERROR message to the log with the given tag.
     *
     * @param tag To are filter messages.
     * @param message The message you would like logged.
     */
    fun e(tag: String, message: String) {
        push(tag, message, Level.SEVERE)
    }


    private fun push(tag: String, message: String, level: Level) {
        val record = LogRecord(level, message)
        record.loggerName = tag
        if (isConsoleLog) {
            // Console output always uses debug level, whatever the record's level is.
            Log.d(tag, message)
        }
        // Any failure while writing to the file, including a null handler, is printed and
        // swallowed, so logging never throws to the caller.
        try {
            if (isFileLog) {
                fileHandler!!.publish(record)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    fun flush() {
        fileHandler!!.flush()
    }

    @Throws(Throwable::class)
    protected fun finalize() {
        fileHandler!!.flush()
        fileHandler!!.close()
    }


    companion object {
        private val instance = HashMap<String, FileLogger>()


        /**
         * Each call builds a new logger and opens a new FileHandler, because nothing is cached
         * here.
         */
        @JvmOverloads
        fun getInstance(context: Context, folderName: String = LogConstant.DEFAULT_FOLDER, fileName: String = LogConstant.DEFAULT_PATTERN): FileLogger {
            return FileLogger(context, folderName, fileName)
        }

        fun onCrash(context: Context, thread: Thread, e: Throwable) {
            val fileLogger = ApplicationClass.fileLogger ?: getInstance(context, LogConstant.DEFAULT_FOLDER, LogConstant.DEFAULT_PATTERN)
            // The crash entry holds the exception trace followed by the thread's trace.
            fileLogger.e("Crash", LogConstant.getStackTrace(e) + "\n" + LogConstant.getStackTrace(thread))
        }

        fun deleteLogFile(context: Context, url: String) {
            FileLoggerSharePreference.getInstance(context).onAddDelete(url, FileLoggerSharePreference.DO_ACTION.DELETE)
            // The url is used as the folder name together with the default file name.
            val logger = getInstance(context, url)
            logger.flush()
            logger.fileHandler!!.close()
        }

        fun copyLogFolder(context: Context, activityId: String, userId: String): Boolean {
            val sourceFile = File(getPattern(context, LogConstant.DEFAULT_FOLDER, LogConstant.DEFAULT_PATTERN))
            // The copy goes to <activityId>/<userId>_android_<millis>.txt, so every copy gets its
            // own name.
            val destDir = File(getPattern(context, LogConstant.DEFAULT_APP_FOLDER + "/" + activityId, userId + "_android_" + System.currentTimeMillis() + ".txt"))
            try {
                copyFile(sourceFile, destDir)
                // After copying, the shared handler is closed and the source deleted, so the
                // replacement logger below starts a fresh file.
                ApplicationClass.fileLogger!!.flush()
                ApplicationClass.fileLogger!!.fileHandler!!.close()
                val deleted = sourceFile.delete()
                //file created new file instance for remove file size
                ApplicationClass.fileLogger = getInstance(context)
                if (!deleted) ApplicationClass.fileLogger!!.i("Device Info", LogConstant.deviceInfo)
                return true
            } catch (e: IOException) {
                e.printStackTrace()
                return false
            }

        }

        @Throws(IOException::class)
        private fun copyFile(sourceFile: File, destFile: File) {

            // Creates any missing parent directories, including a nested activityId folder.
            if (!destFile.parentFile.exists())
                destFile.parentFile.mkdirs()

            if (!destFile.exists()) {
                destFile.createNewFile()
            }

            var source: FileChannel? = null
            var destination: FileChannel? = null

            try {
                source = FileInputStream(sourceFile).channel
                destination = FileOutputStream(destFile).channel
                // Copies the whole source from position 0, and the finally block closes both
                // channels even when the copy fails.
                destination!!.transferFrom(source, 0, source!!.size())
            } finally {
                source?.close()
                destination?.close()
            }
        }

        fun getPath(context: Context): String {
            // Returns the same directory as getPathDir.
            return getPathDir(context)
        }

        /**
         * Creates <filesDir>/<BASE_FOLDER>/<DEFAULT_APP_FOLDER> when missing and returns it with
         * no trailing separator.
         */
        fun getPathDir(context: Context): String {
            val fileName = StringBuilder(context.filesDir.absolutePath)
            fileName.append(File.separator)
            fileName.append(LogConstant.BASE_FOLDER)
            fileName.append(File.separator)
            fileName.append(LogConstant.DEFAULT_APP_FOLDER)
            val dir = File(fileName.toString())
            if (!dir.exists()) {
                dir.mkdirs()
            }
            return fileName.toString()
        }

        /**
         * Makes sure the folder exists and returns <filesDir>/<BASE_FOLDER>/<folder>/<fileName>,
         * but the file itself is not created here.
         */
        private fun getPattern(context: Context, folder: String, fileName: String): String {
            val dirName = StringBuilder(context.filesDir.absolutePath)
            dirName.append(File.separator)
            dirName.append(LogConstant.BASE_FOLDER)
            dirName.append(File.separator)
            dirName.append(folder)
            val dir = File(dirName.toString())
            if (!dir.exists()) {
                dir.mkdirs()
            }
            dirName.append(File.separator)
            dirName.append(fileName)
            return dirName.toString()
        }
    }
}
