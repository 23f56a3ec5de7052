/*
 * Helpers that drive the app under Robolectric as a phone and the Flutter side would. startCameras
 * builds MainActivity and pushes a startCameras call through its Flutter engine's messenger. It
 * then builds and sets up whatever activity MainActivity asked to start, and the returned
 * controller owns that screen's lifecycle. waitUntil advances the main looper's clock so posted
 * work and timers run. describe flattens the visible views, dialogs and last toast into text for
 * printing.
 */
package codepro.kidsonline

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import codepro.kidsonline.cameraCCTV.netsdk.CameraLivePreviewChannelActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The host's part, for the start example and the tests: the network the phone would have,
 * startCameras sent from the Dart side, the main looper run while the app works, and what a screen
 * shows.
 */
object Host {

    /** Robolectric's default network lacks the internet capability; a phone online has it. */
    fun giveNetwork() {
        val connectivity = RuntimeEnvironment.getApplication()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // The capabilities are attached to whatever network is active, so code asking for the
        // active network's capabilities sees internet access; ScreenTest calls this before the
        // screen is started.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    /** Launches MainActivity, sends the call as Dart would, and starts the screen it asks for. */
    fun startCameras(arguments: Map<String, Any>): ActivityController<CameraLivePreviewChannelActivity>? {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The reply object ignores every answer; only the activity that MainActivity starts
        // matters here, and it is read back below.
        main.flutterEngine!!.dartExecutor.binaryMessenger
            .invokeMethod("flutter/kidsOnline", MethodCall("startCameras", arguments), object : MethodChannel.Result {
                override fun success(result: Any?) {}
                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}
                override fun notImplemented() {}
            })
        // Robolectric records startActivity without launching it; if the call started nothing,
        // such as when an argument is missing, null is returned instead of a controller.
        val intent = shadowOf(main).nextStartedActivity ?: return null
        return Robolectric.buildActivity(CameraLivePreviewChannelActivity::class.java, intent).setup()
    }

    /** Runs the main looper, 50 ms of its clock a step, until done or the seconds have passed. */
    fun waitUntil(seconds: Long = 10, done: () -> Boolean): Boolean {
        // The deadline is wall-clock time, while idleFor moves the looper's own clock. Each pass
        // advances 50 ms of looper time and sleeps at least 10 ms, so looper time can run up to
        // five times ahead: a 10-second wait may cover about 50 s of looper time.
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        // done is checked once more after the loop, so a condition met on the last pass still
        // gives true; callers passing { false } use the wait only as a timed pause.
        return done()
    }

    /** Each shown view's id and text, its dialogs' too, then the latest toast. */
    fun describe(activity: FragmentActivity): String {
        // A finishing activity is marked, so a printout shows a screen that closed itself.
        val lines = mutableListOf(activity.javaClass.simpleName + if (activity.isFinishing) " (finishing)" else "")
        describe(activity.window.decorView, 1, lines)
        // A DialogFragment shows in its own window, which is not under the activity's decor view,
        // so its views are walked separately.
        activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().forEach { dialog ->
            lines += "dialog " + dialog.javaClass.simpleName
            dialog.view?.let { describe(it, 1, lines) }
        }
        // Only the most recent toast is reported; null means none has been shown.
        ShadowToast.getTextOfLatestToast()?.let { lines += "toast: $it" }
        return lines.joinToString("\n")
    }

    private fun describe(view: View, depth: Int, lines: MutableList<String>) {
        // isShown is false when the view or any ancestor is not visible, so a GONE container ends
        // its whole branch.
        if (!view.isShown) return
        // Only ids whose top byte is 0x7f, the app's own resource package, are named; framework
        // ids and ids made at run time are left out.
        val id = if (view.id > 0 && view.id ushr 24 == 0x7f) view.resources.getResourceEntryName(view.id) else null
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }
        val shown = id != null || text != null
        if (shown) lines += "  ".repeat(depth) + listOfNotNull(id, text?.let { "\"$it\"" }).joinToString(" ")
        // A view with neither id nor text adds no line and no indent, so its children print at the
        // depth of the nearest listed ancestor's children.
        if (view is ViewGroup) for (i in 0 until view.childCount) {
            describe(view.getChildAt(i), if (shown) depth + 1 else depth, lines)
        }
    }
}
