package lib.wallstreetenglish.dc.log

/**
 * Per-message switches checked by FileLogger, one for Logcat output and one for file output, both
 * on by default.
 */
open class FileLoggerConfig{
    var isConsoleLog = true
    var isFileLog = true
}
