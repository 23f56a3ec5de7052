/*
 * Shows a live video feed of one camera channel, chosen by intent extras, and lets the user toggle
 * sound, save a snapshot, flip the screen orientation or close the screen. onCreate binds the
 * views, reads the extras and wires the click handlers, then 300 ms later starts playback through
 * either LivePreviewChannelModule or HikSDKModel, depending on typeCamera. Only one of the two
 * player fields is ever filled, so every call on the other one is skipped by its null-safe
 * operator. The isSound flag is shared by the sound button, onStop and onResume: onStop mutes the
 * player without touching the flag, and onResume reapplies the flag. Snapshots copy the
 * SurfaceView's pixels and write a JPEG into shared storage.
 */
package codepro.kidsonline.cameraCCTV.netsdk

import android.Manifest
import android.content.ContentValues
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.media.AudioManager
import android.media.MediaScannerConnection
import android.media.ToneGenerator
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.PixelCopy
import android.view.SurfaceView
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.core.content.PermissionChecker

import codepro.kidsonline.R
import codepro.kidsonline.cameraCCTV.netsdk.CameraLivePreviewChannelActivity.Companion.TYPE_CAMERA_DA_HUA
import codepro.kidsonline.cameraCCTV.netsdk.CameraLivePreviewChannelActivity.Companion.TYPE_CAMERA_HIK_VISION
import codepro.kidsonline.cameraCCTV.netsdk.module.LivePreviewChannelModule

import com.company.HikSDKModel

import es.dmoral.toasty.Toasty

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class CameraLivePreviewChannelDetailActivity : AppCompatActivity() {
    private lateinit var tvTitle: AppCompatTextView
    private lateinit var fmSound: FrameLayout
    private lateinit var imvSound: AppCompatImageView
    private lateinit var ivCapScreen: AppCompatImageView
    private lateinit var fmZoom: FrameLayout
    private lateinit var imvAction: AppCompatImageView
    private lateinit var cameraSurfaceView: SurfaceView
    /**
     * Set once by initData; it decides which player handleCameraFlow builds and which one
     * handleSound and onStop talk to.
     */
    private var typeCamera: Int = 0
    private var iLogIdDahua: Long = 0
    private lateinit var cameraName: String
    /**
     * playHandle and portDaHua are written only by the playChannel callback, so they stay 0 until
     * that callback runs.
     */
    private var playHandle: Long = 0
    /**
     * Starts false, so playback begins muted; only the sound button changes it.
     */
    private var isSound: Boolean = false
    private var channelModule: LivePreviewChannelModule? = null
    private var hikSDKModel: HikSDKModel? = null
    private var iLogIdHik = 0
    private var address: String? = null
    private var portHik = 0
    private var username: String? = null
    private var password: String? = null
    private var chn: Int = 0
    private var portDaHua: Int = 0
    /**
     * Set by onStop and cleared by onResume, so the sound state is reapplied only after the screen
     * was really stopped, not on the first resume after onCreate.
     */
    private var isBackGround: Boolean = false

    override fun onDestroy() {
        super.onDestroy()
        hikSDKModel?.onDestroy()
        // Receives the last handle stored by the playChannel callback.
        channelModule?.release(playHandle)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the HikSDKModel path gets to save and restore state here; the other player keeps
        // none across a recreate.
        hikSDKModel?.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        hikSDKModel?.onRestoreInstanceState(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        if (isBackGround) {
            isBackGround = false
            handleSound()
        }
    }

    override fun onStop() {
        super.onStop()
        isBackGround = true
        // The player is muted while isSound stays as the user left it, so onResume can restore
        // that choice.
        if (typeCamera == TYPE_CAMERA_HIK_VISION) {
            hikSDKModel?.handleSound(false)
        } else {
            channelModule?.setOpenSound(false, portDaHua)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initViews must run before initData, because initData writes tvTitle.
        setContentView(R.layout.activity_camera_detail)
        initViews()
        initData()
        setupListener()
        // Playback is posted to the main looper, so it starts only after views, extras and
        // listeners are in place.
        Handler(Looper.getMainLooper()).postDelayed({
            // A screen left in the meantime starts no camera.
            if (!isDestroyed) handleCameraFlow()
        }, 300)
    }

    private fun initViews() {
        tvTitle = findViewById(R.id.tvTitle)
        fmSound = findViewById(R.id.fmSound)
        imvSound = findViewById(R.id.imvSound)
        ivCapScreen = findViewById(R.id.ivCapScreen)
        fmZoom = findViewById(R.id.fmZoom)
        imvAction = findViewById(R.id.imvAction)
        cameraSurfaceView = findViewById(R.id.cameraSurfaceView)
    }

    private fun handleCameraFlow() {
        // Any type but Dahua plays through Hikvision here, while the sound code sends any type but
        // Hikvision to Dahua.
        if (typeCamera == TYPE_CAMERA_DA_HUA) {
            handleCameraDaHua()
        } else {
            handleCameraHik()
        }
    }

    private fun setupListener() {
        imvAction.setOnClickListener {
            finish()
        }

        fmZoom.setOnClickListener {
            setScreenOrientation()
        }

        fmSound.setOnClickListener {
            // Flip first, then apply, so the icon and the player always follow the new value.
            isSound = !isSound
            handleSound()
        }

        ivCapScreen.setOnClickListener {
            // Before Android Q, a press without permission only asks for it and shows the error
            // toast, so a second press is needed once permission is granted.
            if (verifyStoragePermissions()) {
                screenshot(cameraName)
            } else {
                Toasty.error(this, getString(R.string.camera_screen_shot_error)).show()
            }
        }
    }

    /**
     * The unmute icon is shown while isSound is true. The player gets the same value through its
     * own call, with portDaHua used on the non-HIK_VISION path.
     */
    private fun handleSound() {
        if (isSound)
            imvSound.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.camera_unmute))
        else
            imvSound.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.camera_mute))

        if (typeCamera == TYPE_CAMERA_HIK_VISION) {
            hikSDKModel?.handleSound(isSound)
        } else {
            channelModule?.setOpenSound(isSound, portDaHua)
        }
    }

    /**
     * From Android Q on, inserting through MediaStore needs no write permission, so true is
     * returned without a check. On older versions it returns false right after issuing request
     * code 1.
     */
    private fun verifyStoragePermissions(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            true
        } else {
            val permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if (permission != PermissionChecker.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, 1)
                false
            } else {
                true
            }
        }
    }

    private fun screenshot(filename: String) {
        // The bitmap matches the SurfaceView's current size, so a snapshot taken in landscape is
        // wider than one taken in portrait.
        val bitmap = Bitmap.createBitmap(cameraSurfaceView.width, cameraSurfaceView.height, Bitmap.Config.ARGB_8888)
        // The copy runs asynchronously, and its result arrives on the handler passed last. Any
        // result other than SUCCESS is dropped without a message.
        PixelCopy.request(
            cameraSurfaceView,
            bitmap,
            { copyResult ->
                if (copyResult == PixelCopy.SUCCESS) {
                    try {
                        // For example, camera name "Gate" and time 123456 give "Gate_123456". The
                        // MediaStore path stores this as a JPEG under DCIM/Camera, and the older
                        // path writes "Gate_123456.jpeg" into Pictures.
                        val fileName = "${filename}_${System.currentTimeMillis()}"
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            val resolver = contentResolver

                            val contentValues = ContentValues().apply {
                                put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                                put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                                put(
                                    MediaStore.MediaColumns.RELATIVE_PATH,
                                    Environment.DIRECTORY_DCIM + "/Camera"
                                )
                            }

                            // When insert returns null, the let block is skipped and no file is
                            // written.
                            val imageUri = resolver.insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                contentValues
                            )

                            imageUri?.let {
                                resolver.openOutputStream(it).use { outputStream ->
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                                    outputStream?.flush()
                                }
                            }
                        } else {
                            val savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absoluteFile
                            val savedImage = File(savePath, "$fileName.jpeg")
                            FileOutputStream(savedImage).use { outStream ->
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream)
                                outStream.flush()
                            }
                            // A file written directly to disk is unknown to the media index until
                            // scanned; the MediaStore insert above already registers its entry.
                            MediaScannerConnection.scanFile(this@CameraLivePreviewChannelDetailActivity,
                                arrayOf(savedImage.path), arrayOf("image/jpeg"), null)
                        }
                        // 100 is the top of ToneGenerator's 0 to 100 volume range.
                        val tone = ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100)
                        tone.startTone(ToneGenerator.TONE_PROP_BEEP)
                        // The generator is released once its short beep has played.
                        Handler(Looper.getMainLooper()).postDelayed({ tone.release() }, 1000)
                        Toasty.success(this, getString(R.string.camera_screen_shot_success)).show()
                    } catch (e: IOException) {
                        Toasty.error(this, getString(R.string.camera_screen_shot_error)).show()
                    }
                }
            },
            Handler()
        )
    }

    private fun initData() {
        intent.let {
            // A missing type falls back to the DA_HUA constant. A missing name becomes "", which
            // leaves the title blank and makes snapshot names start with "_".
            typeCamera = it.getIntExtra(EXTRA_TYPE_CAMERA, TYPE_CAMERA_DA_HUA)
            cameraName = it.getStringExtra(EXTRA_CAMERA_NAME) ?: ""
            chn = it.getIntExtra(EXTRA_CHN, 0)
            // The Hikvision address, port and credentials are read only for the Hikvision
            // type; every other type reads only the Dahua login id.
            if (typeCamera == TYPE_CAMERA_HIK_VISION) {
                iLogIdHik = it.getIntExtra(EXTRA_ID_LOGIN_HIK, 0)
                address = it.getStringExtra(EXTRA_ADDRESS)
                portHik = it.getIntExtra(EXTRA_PORT, 0)
                username = it.getStringExtra(EXTRA_USER_NAME)
                password = it.getStringExtra(EXTRA_PW)
            } else
                iLogIdDahua = it.getLongExtra(EXTRA_ID_LOGIN_DAHUA, 0)
        }

        tvTitle.text = cameraName
    }

    private fun handleCameraDaHua() {
        // A new module is built on each call; the callback later fills the handle and port that
        // setOpenSound and release depend on.
        channelModule = LivePreviewChannelModule(this)
        // isSound is passed at start, so the stream opens muted unless the flag was already true.
        channelModule?.playChannel(chn, cameraSurfaceView, isSound, iLogIdDahua) { playHandle: Long, port: Int ->
            this.playHandle = playHandle
            this.portDaHua = port
        }
    }

    private fun handleCameraHik() {
        // A fresh model is built each time this method runs.
        hikSDKModel = HikSDKModel()

        // View setup, login and client start run in this order, each on the same model, so the
        // preview plays on this screen's own login, which onDestroy logs out, and not on the list's.
        hikSDKModel?.configView(cameraSurfaceView, chn, iLogIdHik, isSound)

        hikSDKModel?.loginNormalDevice(address, portHik, username, password)

        hikSDKModel?.initClient()
    }
    /**
     * The block reads the orientation in effect when it runs 300 ms later: portrait becomes
     * landscape, and any other value becomes portrait. Meanwhile the model is torn down and the
     * activity is recreated at once.
     */
    private fun setScreenOrientation() {
        Handler(Looper.getMainLooper()).postDelayed({
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            } else {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }, 300)

        hikSDKModel?.onDestroy()
        recreate()
    }

    /**
     * The EXTRA_ keys are the contract with whatever starts this screen: initData reads each value
     * under these exact keys.
     */
    companion object {
        /**
         * This pair is what verifyStoragePermissions requests on versions below Android Q.
         */
        private val PERMISSIONS_STORAGE =
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        const val EXTRA_TYPE_CAMERA = "EXTRA_TYPE_CAMERA"
        const val EXTRA_CAMERA_NAME = "EXTRA_CAMERA_NAME"
        const val EXTRA_CHN = "EXTRA_CHN"
        const val EXTRA_ID_LOGIN_HIK  = "EXTRA_ID_LOGIN_HIK"
        const val EXTRA_ID_LOGIN_DAHUA = "EXTRA_ID_LOGIN_DAHUA"
        const val EXTRA_ADDRESS = "EXTRA_ADDRESS"
        const val EXTRA_PORT = "EXTRA_PORT"
        const val EXTRA_USER_NAME = "EXTRA_USER_NAME"
        const val EXTRA_PW = "EXTRA_PW"
    }
}
