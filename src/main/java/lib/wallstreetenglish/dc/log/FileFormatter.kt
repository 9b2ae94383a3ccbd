/*
 * Lets subclasses implement a plain formatLog(level, tag, message) and exposes it as a
 * java.util.logging Formatter. When a handler calls format, the bridge converts the record's Level
 * to an int through LoggerLevels. It passes the logger name as the tag and the record message as
 * the message, then returns the subclass's string unchanged.
 */
package lib.wallstreetenglish.dc.log

import java.util.logging.Formatter
import java.util.logging.LogRecord

abstract class FileFormatter {
    /**
     * Built once per instance, and it points back at this object, so every format call reaches the
     * subclass's formatLog.
     */
    private val bridge = BridgeFormatter(BrideInterface(this))
    /**
     * FileLogger.setFormatter assigns this to its FileHandler.
     */
    internal val formatter: Formatter
        get() = bridge

    abstract fun formatLog(level: Int, tag: String, message: String): String


    private inner class BrideInterface(internal var formatter: FileFormatter) : FileFormatter.Bridge {

        override fun logPush(level: Int, tag: String, message: String): String {
            return formatter.formatLog(level, tag, message)
        }
    }

    private inner class BridgeFormatter(internal var brideInterface: FileFormatter.BrideInterface) : Formatter() {
        /**
         * FileLogger sets loggerName to the tag before publishing, which is what makes the tag
         * appear here.
         */
        override fun format(record: LogRecord): String {
            return brideInterface.logPush(
                LoggerLevels.getLevel(record.level),
                record.loggerName,
                record.message
            )
        }

    }

    private interface Bridge {
        fun logPush(level: Int, tag: String, message: String): String
    }
}
