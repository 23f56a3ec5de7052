/*
 * Runs the app once under JUnit and prints the camera screen instead of asserting on it, so its
 * output is meant to be read. Host supplies the network, the method-channel call and the looper.
 */
package codepro.kidsonline

import android.view.View
import android.widget.ProgressBar
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import server.SchoolServer
import java.nio.file.Paths

/**
 * The start example (README): the host's part and no more. It starts the school's server stand-in
 * on stubs/data/cameras.json, launches MainActivity under Robolectric, sends startCameras as Dart
 * would, follows the camera screen that this starts, lets it load and prints what it shows.
 * The values come from -DaccessToken, -DschoolId, -DstudentId, -DclassId, -Dgender. The screen is
 * a common phone's, 411 by 891 dp.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class StartExample {

    @Test
    fun start() {
        // use closes the server when the block ends, including on the early return below.
        SchoolServer(Paths.get("stubs/data/cameras.json")).use { server ->
            Host.giveNetwork()
            val screen = Host.startCameras(
                mapOf(
                    "baseUrl" to server.url(),
                    "accessToken" to System.getProperty("accessToken", "guardian-token"),
                    "schoolId" to Integer.getInteger("schoolId", 7),
                    "studentId" to Integer.getInteger("studentId", 70),
                    "classId" to Integer.getInteger("classId", 101),
                    "gender" to Integer.getInteger("gender", 1)
                )
            )?.get()
            // startCameras gives null when MainActivity started no activity.
            if (screen == null) {
                println("startCameras opened no screen")
                return
            }
            val progress = screen.findViewById<ProgressBar>(R.id.progress)
            // A fixed 3-second pause runs first: otherwise a progress bar not yet shown would end
            // the next wait at once. That wait then stops when the bar hides or a toast appears,
            // within 10 seconds.
            Host.waitUntil(3) { false }
            Host.waitUntil { progress.visibility != View.VISIBLE || ShadowToast.shownToastCount() > 0 }
            // One more second lets views filled after the bar hides, and any later toast, appear
            // before printing.
            Host.waitUntil(1) { false }
            println(Host.describe(screen))
        }
    }
}
