/*
 * Hosts the Flutter UI and opens a native channel through which Dart code can open the native
 * camera live-preview screen. configureFlutterEngine registers the generated plugins, then creates
 * the channel and sends each incoming call to methodCallHandle. methodCallHandle checks the
 * arguments, packs them into an Intent for CameraLivePreviewChannelActivity and replies on the
 * channel.
 */
package codepro.kidsonline

import android.content.Intent
import codepro.kidsonline.cameraCCTV.netsdk.CameraLivePreviewChannelActivity
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant

class MainActivity: FlutterFragmentActivity() {

    /**
     * Set only in configureFlutterEngine, so it must not be read before the engine is configured.
     */
    private lateinit var channel : MethodChannel

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine)
        // Dart callers must use this exact channel name, or their calls never reach this handler.
        channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "flutter/kidsOnline")
        channel.setMethodCallHandler { call, result ->  methodCallHandle(call, result) }
    }

    private fun methodCallHandle(call: MethodCall, result: MethodChannel.Result) {
        // Method names other than startCameras are answered with notImplemented.
        when (call.method) {
            "startCameras" -> {
                // Any missing argument ends the call here with an error, and the camera screen is not
                // started.
                val missing = { key: String -> result.error("MISSING_ARGUMENT", "$key is missing", null) }
                // An absent key and a Dart null both count as missing; the early return leaves
                // methodCallHandle after the error reply has been sent.
                val baseUrl = call.argument<String>("baseUrl") ?: return missing("baseUrl")
                val accessToken = call.argument<String>("accessToken") ?: return missing("accessToken")
                val schoolId = call.argument<Int>("schoolId") ?: return missing("schoolId")
                val studentId = call.argument<Int>("studentId") ?: return missing("studentId")
                val classId = call.argument<Int>("classId") ?: return missing("classId")
                val gender = call.argument<Int>("gender") ?: return missing("gender")

                // The ids travel as Int extras.
                val intent = Intent(this, CameraLivePreviewChannelActivity::class.java)
                intent.putExtra(CameraLivePreviewChannelActivity.EXTRA_BASE_URL, baseUrl)
                intent.putExtra(CameraLivePreviewChannelActivity.EXTRA_ACCESS_TOKEN, accessToken)
                intent.putExtra(CameraLivePreviewChannelActivity.EXTRA_SCHOOL_ID, schoolId)
                intent.putExtra(CameraLivePreviewChannelActivity.EXTRA_CLASS_ID, classId)
                intent.putExtra(CameraLivePreviewChannelActivity.EXTRA_STUDENT_ID, studentId)
                intent.putExtra(CameraLivePreviewChannelActivity.EXTRA_GENDER, gender)
                startActivity(intent)
                // The reply is sent as soon as the screen is started, not when it closes, so Dart
                // gets no result back from the camera screen.
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }
}
