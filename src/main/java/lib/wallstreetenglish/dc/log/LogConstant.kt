/*
 * Holds shared names for log files and folders, plus helpers that turn device build data and stack
 * traces into text for log output. deviceInfo reads android.os.Build afresh on each access. The
 * two getStackTrace overloads serve different purposes: one formats a Throwable's recorded trace
 * and the other lists a thread's current call stack frame by frame.
 */
package lib.wallstreetenglish.dc.log

import android.os.Build
import java.io.PrintWriter
import java.io.StringWriter

object LogConstant {
    val DEFAULT_PATTERN = "logger_file.txt"
    val BASE_FOLDER = "logs"
    val DEFAULT_FOLDER = "loggers"
    val DEFAULT_APP_FOLDER = "app_loggers"
    val FROM_CHECK = "from_check"

    /**
     * Builds a new string on each read, with version fields on the first line and hardware and
     * product fields after "\n". BASE_OS, PREVIEW_SDK_INT and SECURITY_PATCH are added only on API
     * 23 (M) and above. On older devices the text therefore starts with " ,CODENAME".
     */
    val deviceInfo: String get() {
        val deviceValues = StringBuilder()
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            deviceValues.append("Version BASE_OS ").append(Build.VERSION.BASE_OS)
        deviceValues.append(" ,CODENAME ").append(Build.VERSION.CODENAME)
        deviceValues.append(" ,INCREMENTAL ").append(Build.VERSION.INCREMENTAL)
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            deviceValues.append(" ,PREVIEW_SDK_INT ").append(Build.VERSION.PREVIEW_SDK_INT)

        deviceValues.append(" ,RELEASE ").append(Build.VERSION.RELEASE)
        deviceValues.append(" ,SDK_INT ").append(Build.VERSION.SDK_INT)
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            deviceValues.append(" ,SECURITY_PATCH ").append(Build.VERSION.SECURITY_PATCH)
        deviceValues.append("\nDEVICE ").append(Build.DEVICE)
        deviceValues.append(" ,BOARD ").append(Build.BOARD)
        deviceValues.append(" ,BOOTLOADER ").append(Build.BOOTLOADER)
        deviceValues.append(" ,BRAND ").append(Build.BRAND)
        deviceValues.append(" ,DISPLAY ").append(Build.DISPLAY)
        deviceValues.append(" ,HARDWARE ").append(Build.HARDWARE)
        deviceValues.append(" ,HOST ").append(Build.HOST)
        deviceValues.append(" ,MANUFACTURER ").append(Build.MANUFACTURER)
        deviceValues.append(" ,MODEL ").append(Build.MODEL)
        deviceValues.append(" ,PRODUCT ").append(Build.PRODUCT)

        return deviceValues.toString()
    }

    /*
    * @return the stacktrace string
    */
    fun getStackTrace(throwable: Throwable): String {
        val sw = StringWriter()
        val pw = PrintWriter(sw, true)
        // Writes the same text printStackTrace would send to System.err, including any "Caused by"
        // sections, into the in-memory writer.
        throwable.printStackTrace(pw)
        return sw.buffer.toString()
    }

    fun getStackTrace(thread: Thread): String {
        val sb = StringBuilder()
        // Each frame becomes one tab-separated line. lineNumber is negative when unknown, for
        // example -2 for a native method.
        for (traceElement in thread.stackTrace) {
            sb.append("FileName : ").append(traceElement.fileName)
                .append("\t").append("ClassName : ").append(traceElement.className)
                .append("\t").append("LineNumber : ").append(traceElement.lineNumber)
                .append("\t").append("MethodName : ").append(traceElement.methodName)
                .append("\n")
        }
        // Dropping characters at or below a space removes the final "\n" and other edge control
        // characters, and an empty stack gives "".
        return sb.toString().trim { it <= ' ' }
    }
}
