/*
 * Base for the screen tests. Each test gets its own temp copy of cameras.json served by a
 * SchoolServer, so edits such as CameraListTest's address change stay within that test. open
 * starts the list screen for a class id and keeps its controller in list, which tests use to
 * pause, stop, destroy or recreate it. tapToOpen follows a tap to the screen it starts.
 */
package codepro.kidsonline

import android.app.Activity
import android.view.View
import androidx.fragment.app.FragmentActivity
import codepro.kidsonline.cameraCCTV.netsdk.CameraLivePreviewChannelActivity
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import server.SchoolServer
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.StandardCopyOption

/** The camera screen as MainActivity starts it, against the school's server stand-in. */
@RunWith(RobolectricTestRunner::class)
abstract class ScreenTest {
    lateinit var data: Path
    lateinit var server: SchoolServer
    lateinit var list: ActivityController<CameraLivePreviewChannelActivity>

    @Before
    fun startServer() {
        data = Files.createTempFile("cameras", ".json")
        // REPLACE_EXISTING is needed because createTempFile has already made an empty file at that
        // path.
        Files.copy(Paths.get("stubs/data/cameras.json"), data, StandardCopyOption.REPLACE_EXISTING)
        server = SchoolServer(data)
    }

    @After
    fun stopServer() {
        server.close()
        // The server is closed before the file it serves is deleted.
        Files.delete(data)
    }

    fun open(classId: Int, token: String = "guardian-token", gender: Int = 1, network: Boolean = true): CameraLivePreviewChannelActivity {
        // With network false, Robolectric's default network stays without the internet capability.
        if (network) Host.giveNetwork()
        // The !! fails the test at once if MainActivity started no screen; open replaces list each
        // time it is called.
        list = Host.startCameras(
            mapOf(
                "baseUrl" to server.url(), "accessToken" to token, "schoolId" to 7,
                "studentId" to 70, "classId" to classId, "gender" to gender
            )
        )!!
        return list.get()
    }

    /** Taps the view and starts the screen that the tap asks for. */
    inline fun <reified T : Activity> tapToOpen(from: FragmentActivity, view: View): ActivityController<T> {
        view.performClick()
        // The tap must have started an activity of type T; the intent is read from the activity
        // the tap was made in.
        return Robolectric.buildActivity(T::class.java, shadowOf(from).nextStartedActivity).setup()
    }
}
