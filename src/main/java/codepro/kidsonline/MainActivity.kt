package codepro.kidsonline

import android.content.Intent
import codepro.kidsonline.cameraCCTV.netsdk.CameraLivePreviewChannelActivity
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant

class MainActivity: FlutterFragmentActivity() {

    private lateinit var channel : MethodChannel

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine)
        // The channel name must match the one the Dart side uses to invoke methods.
        channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "flutter/kidsOnline")
        channel.setMethodCallHandler { call, result ->  methodCallHandle(call, result) }
    }

    private fun methodCallHandle(call: MethodCall, result: MethodChannel.Result) {
        // Method names other than startCameras fall through and do nothing.
        when (call.method) {
            "startCameras" -> {
                // Any missing argument ends the call here, and the camera screen is not started.
                val baseUrl = call.argument<String>("baseUrl") ?: return
                val accessToken = call.argument<String>("accessToken") ?: return
                val schoolId = call.argument<Int>("schoolId") ?: return
                val studentId = call.argument<Int>("studentId") ?: return
                val classId = call.argument<Int>("classId") ?: return
                val gender = call.argument<Int>("gender") ?: return

                // These extra keys are what CameraLivePreviewChannelActivity must read; the ids
                // travel as Int extras.
                val intent = Intent(this, CameraLivePreviewChannelActivity::class.java)
                intent.putExtra("EXTRA_BASE_URL", baseUrl)
                intent.putExtra("EXTRA_ACCESS_TOKEN", accessToken)
                intent.putExtra("EXTRA_SCHOOL_ID", schoolId)
                intent.putExtra("EXTRA_CLASS_ID", classId)
                intent.putExtra("EXTRA_STUDENT_ID", studentId)
                intent.putExtra("EXTRA_GENDER", gender)
                startActivity(intent)
            }
        }
    }
}
