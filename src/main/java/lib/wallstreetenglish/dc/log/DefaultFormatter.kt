/*
 * Formats each log entry as one text line made of a timestamp, a one-letter level, the tag and the
 * message, and reaches file handlers through FileFormatter's bridge.
 */
package lib.wallstreetenglish.dc.log

import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

internal class DefaultFormatter : FileFormatter {
    internal var df: SimpleDateFormat

    constructor() {
        df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
        // Default timestamps are GMT with milliseconds, so they don't follow the device time zone.
        df.timeZone = TimeZone.getTimeZone("GMT")
    }

    constructor(simpleDateFormat: SimpleDateFormat) {
        this.df = simpleDateFormat
    }

    override fun formatLog(level: Int, tag: String, message: String): String {
        // On Android the separators are "/" and ":", so an INFO entry from tag Net reads "<time>
        // /? I/Net:ok" and ends with a newline.
        return getTimeString() + " /? " + getLog(level) + File.separator + tag + File.pathSeparator + message + "\n"
    }

    private fun getTimeString(): String {
        return df.format(Date())
    }

    /**
     * Any level outside Android's six constants is written as "D".
     */
    private fun getLog(level: Int): String = when (level) {
        Log.VERBOSE -> "V"
        Log.DEBUG -> "D"
        Log.INFO -> "I"
        Log.WARN -> "W"
        Log.ERROR -> "E"
        Log.ASSERT -> "A"
        else -> "D"
    }

}
