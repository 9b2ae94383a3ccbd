/*
 * Checks that a line written to the app's file log survives the class-end copy and reaches the
 * upload server, and that the device copy is then removed. The test writes a unique marker line,
 * copies the log folder under class 50004 and calls sendLogs. It then runs the started
 * LogsToServerService by hand, because Robolectric only records started services and does not run
 * them.
 */
package lib.wallstreetenglish.dc.menu

import java.io.File
import lib.wallstreetenglish.dc.app.ApplicationClass
import lib.wallstreetenglish.dc.log.FileLogger
import lib.wallstreetenglish.dc.log.FileManager
import lib.wallstreetenglish.dc.log.service.LogsToServerService
import lib.wallstreetenglish.dc.standin.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The class's log, copied when the class screen closes, is uploaded by the log service. */
@RunWith(RobolectricTestRunner::class)
class LogsTest {

    @Test
    fun classLogIsUploadedAndDeleted() {
        val app = RuntimeEnvironment.getApplication()
        Users.signIn("dora")
        // nanoTime keeps the marker unique per run, so an upload left over from an earlier run
        // cannot pass the final check.
        val marker = "marker-${System.nanoTime()}"
        ApplicationClass.fileLogger!!.i("LogsTest", marker)
        // as the class screen does when it closes, then the app's log upload
        assertTrue(FileLogger.copyLogFolder(app, "50004", "1004"))
        // Keeps only files whose parent folder is named 50004. If there are several, it takes the
        // one whose name sorts last.
        val copied = FileManager.getInstance(app).logFiles.filter { it.parentFile!!.name == "50004" }.maxBy { it.name }
        ApplicationClass.instance!!.sendLogs()
        val start = shadowOf(app).nextStartedService
        assertEquals(LogsToServerService::class.java.name, start.component!!.className)
        // handleIntent runs the service's work on the test thread with the recorded intent.
        Robolectric.buildIntentService(LogsToServerService::class.java, start).create().handleIntent()

        // The server files an upload under the class id and keeps the device file's name.
        val uploaded = File("stubs/server/run/uploads/50004/${copied.name}")
        assertTrue(StandIn.waitUntil { !copied.exists() && uploaded.exists() })
        assertTrue(marker in uploaded.readText())
    }
}
