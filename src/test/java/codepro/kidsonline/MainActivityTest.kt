/*
 * Tests how MainActivity answers the flutter/kidsOnline method channel, calling it through the
 * Flutter engine's binary messenger as Dart would. send builds a fresh MainActivity for every call
 * and records the reply kind in answers, which builds up across calls within one test. The tests
 * then read the activity that Robolectric recorded as started.
 */
package codepro.kidsonline

import codepro.kidsonline.cameraCCTV.netsdk.CameraLivePreviewChannelActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The six arguments startCameras needs; the second test removes each one in turn and expects
     * nothing to open.
     */
    private val arguments = mapOf(
        "baseUrl" to "http://127.0.0.1:1/", "accessToken" to "token", "schoolId" to 7,
        "studentId" to 70, "classId" to 101, "gender" to 2
    )

    /** What the Dart side was answered, call by call. */
    private val answers = mutableListOf<String>()

    /**
     * Each call sets up its own MainActivity, so nextStartedActivity reflects that call alone.
     */
    private fun send(method: String, arguments: Map<String, Any>) =
        Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
            it.flutterEngine!!.dartExecutor.binaryMessenger
                .invokeMethod("flutter/kidsOnline", MethodCall(method, arguments), object : MethodChannel.Result {
                    override fun success(result: Any?) { answers += "success" }
                    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answers += "error" }
                    override fun notImplemented() { answers += "notImplemented" }
                })
        }

    @Test
    fun startCamerasOpensTheCameraScreenWithTheSixExtras() {
        val intent = shadowOf(send("startCameras", arguments)).nextStartedActivity
        assertEquals(CameraLivePreviewChannelActivity::class.java.name, intent.component!!.className)
        assertEquals("http://127.0.0.1:1/", intent.getStringExtra(CameraLivePreviewChannelActivity.EXTRA_BASE_URL))
        assertEquals("token", intent.getStringExtra(CameraLivePreviewChannelActivity.EXTRA_ACCESS_TOKEN))
        assertEquals(7, intent.getIntExtra(CameraLivePreviewChannelActivity.EXTRA_SCHOOL_ID, 0))
        assertEquals(70, intent.getIntExtra(CameraLivePreviewChannelActivity.EXTRA_STUDENT_ID, 0))
        assertEquals(101, intent.getIntExtra(CameraLivePreviewChannelActivity.EXTRA_CLASS_ID, 0))
        assertEquals(2, intent.getIntExtra(CameraLivePreviewChannelActivity.EXTRA_GENDER, 0))
        // Exactly one success shows the call was answered once.
        assertEquals(listOf("success"), answers)
    }

    @Test
    fun aMissingArgumentOrAnotherMethodOpensNothing() {
        for (key in arguments.keys) {
            // The key is the assertion message, naming the removed argument if a screen still
            // opens.
            assertNull(key, shadowOf(send("startCameras", arguments - key)).nextStartedActivity)
        }
        assertNull(shadowOf(send("stopCameras", arguments)).nextStartedActivity)
        // Six errors for the six missing arguments, then notImplemented for stopCameras, in call
        // order.
        assertEquals(List(arguments.size) { "error" } + "notImplemented", answers)
    }
}
