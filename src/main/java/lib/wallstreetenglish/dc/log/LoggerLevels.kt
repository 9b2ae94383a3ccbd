/*
 * Converts a java.util.logging Level into a number from 2 to 7 by comparing its intValue with the
 * standard level numbers kept in FileLoggerLevels.
 */
package lib.wallstreetenglish.dc.log

import java.util.logging.Level

class LoggerLevels {

    companion object {
        /**
         * The results match the android.util.Log priorities VERBOSE (2) through ASSERT (7).
         * WARNING (900) gives 6, while FINEST, ALL, OFF and custom levels fall to 3, the same as
         * FINE.
         */
        fun getLevel(level: Level): Int {
            val intValue = level.intValue()
            return when {
                intValue == FileLoggerLevels.SEVERE -> 7
                intValue == FileLoggerLevels.WARNING -> 6
                intValue == FileLoggerLevels.INFO -> 5
                intValue == FileLoggerLevels.CONFIG -> 4
                intValue == FileLoggerLevels.FINE -> 3
                intValue == FileLoggerLevels.FINER -> 2
                else -> 3
            }
        }
    }

    object FileLoggerLevels {
        val SEVERE = 1000
        val WARNING = 900
        val INFO = 800
        val CONFIG = 700
        val FINE = 500
        val FINER = 400
        val FINEST = 300
        val ALL = Integer.MIN_VALUE
        val OFF = Integer.MAX_VALUE
    }
}
