package codepro.kidsonline.cameraCCTV.netsdk.module

import android.content.Context
import android.content.res.Resources
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.company.NetSDK.CB_fRealDataCallBackEx
import com.company.NetSDK.INetSDK
import com.company.PlaySDK.IPlaySDK
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

class LivePreviewChannelModule(context: Context) {
    var context: Context

    /**
     * Maps each play handle to its player port so release() and pauseCamera() can find the port.
     */
    var handlersMapPorts: HashMap<Long, Int>? = null

    private var realDataCallBackChannel: CB_fRealDataCallBackEx? = null

    var streamTypeMap: MutableMap<Int, Int>
    var res: Resources

    init {
        this.context = context
        handlersMapPorts = HashMap<Long, Int>()
        streamTypeMap = HashMap<Int, Int>()
        res = this.context.resources
        initMap()
    }

    private fun initMap() {
        // The value under key 0 is passed as the stream type to RealPlayEx, and 0 is used if the
        // key is missing.
        streamTypeMap[0] = 2
    }
    /**
     * 开始监控
     * start Monitor
     *
     * @param chn
     * @param view
     * @param isSound
     */
    fun playChannel(
        chn: Int, view: SurfaceView, isSound: Boolean,
        cameraLoginId: Long, callBack: (Long, Int) -> Unit
    ) {
        val port: Int = IPlaySDK.PLAYGetFreePort()

        // The surface callback is added before the stream opens, so InitSurface runs for this port
        // whenever the surface is created.
        initSurfaceView(port, view)

        if (!openStream(view, port)) {
            // Both failure paths report (0, 0), so callers treat a zero handle as "not playing".
            callBack.invoke(0, 0)
            return
        }
        IPlaySDK.PLAYSetDelayTime(port, 500, 1000)

        val playHandle: Long =
            INetSDK.RealPlayEx(cameraLoginId, chn, streamTypeMap[0] ?: 0)
        if (0L == playHandle) {
            // The port opened above is stopped and closed, as a failed play leaves it unused.
            IPlaySDK.PLAYStop(port)
            IPlaySDK.PLAYCloseStream(port)
            callBack.invoke(0, 0)
            return
        }
        handlersMapPorts?.put(playHandle, port)
        realDataCallBackChannel =
            CB_fRealDataCallBackEx { lRealHandle: Long, dwDataType: Int, pBuffer: ByteArray, dwBufSize: Int, param: Int ->
                if (0 == dwDataType) {
                    IPlaySDK.PLAYInputData(
                        port,
                        pBuffer, pBuffer.size
                    )
                }
            }
        setOpenSound(isSound, port)
        INetSDK.SetRealDataCallBackEx(playHandle, realDataCallBackChannel, 1)

        callBack.invoke(playHandle, port)
    }

    private fun openStream(view: SurfaceView?, port: Int): Boolean {
        // Opens the port with a 2 * 1024 * 1024 = 2,097,152 byte buffer. If PLAYPlay then fails,
        // the stream is closed before returning.
        if (IPlaySDK.PLAYOpenStream(
                port, null, 0,
                2 * 1024 * 1024
            ) == 0
        ) {
            return false
        }
        if (IPlaySDK.PLAYPlay(port, view) == 0) {
            IPlaySDK.PLAYCloseStream(port)
            return false
        }

        return true
    }

    /**
     * 释放监控播放和播放端口
     * Release one monitor's playback and its player port
     *
     * @param playHandle
     */
    fun release(playHandle: Long) {
        if (0L != playHandle) {
            // Stops only the given stream and drops its mapping; other streams keep theirs.
            INetSDK.StopRealPlayEx(playHandle)

            if (null != handlersMapPorts && handlersMapPorts!!.containsKey(playHandle)) {
                val port: Int = handlersMapPorts!![playHandle] ?: 0
                IPlaySDK.PLAYStop(port)
                IPlaySDK.PLAYCloseStream(port)
            }
            handlersMapPorts?.remove(playHandle)
        }
    }

    /**
     * 释放监控播放
     * release monitor playback
     *
     * @param playHandle
     */
    fun pauseCamera(playHandle: Long) {
        if (0L != playHandle) {
            // Stops the network stream but only pauses the player, so the port stays open and
            // mapped.
            INetSDK.StopRealPlayEx(playHandle)

            if (null != handlersMapPorts && handlersMapPorts!!.containsKey(playHandle)) {
                val port: Int = handlersMapPorts!![playHandle] ?: 0
                IPlaySDK.PLAYPause(port, 1)
            }
        }
    }

    /**
     * 监控屏幕截图
     * monitor screenshot
     *
     * @param nPort
     * @param picFileName
     * @return
     */
    fun localCapturePicture(nPort: Int, picFileName: String?): Boolean {
        return IPlaySDK.PLAYCatchPicEx(nPort, picFileName, 5) != 0
    }

    /**
     * Builds a path in the app's external files directory named after the current time.
     *
     * @param suffix file extension
     * @return the file path
     */
    @Synchronized
    fun createInnerAppFile(suffix: String): String {
        // Names look like yyyy-MM-dd_HH-mm-ss.suffix, and two calls in the same second return the
        // same path.
        val time: String =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
        val timeTemp: String = time.replace(":", "-").replace(" ", "_")//修改文件名称
        return (context.getExternalFilesDir(null)?.absolutePath + "/"
                + timeTemp + "." + suffix)
    }

    /**
     * 初始化播放SurfaceView
     * Initialize playing SurfaceView
     *
     * @param port
     * @param view
     */
    private fun initSurfaceView(port: Int, view: SurfaceView) {
        view.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                IPlaySDK.InitSurface(port, view)
            }


            override fun surfaceChanged(
                holder: SurfaceHolder, format: Int, width: Int,
                height: Int
            ) {
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {}
        })
    }

    /**
     * 设置监控声音播放
     * Set monitor audio playback
     *
     * @param isOpenSound 是否开启声音
     */
    fun setOpenSound(isOpenSound: Boolean, port: Int) {
        if (isOpenSound) {
            // If shared sound fails, the whole port is stopped and closed, not just its audio.
            if (0 == IPlaySDK.PLAYPlaySoundShare(port)) {
                IPlaySDK.PLAYStop(port)
                IPlaySDK.PLAYCloseStream(port)
            } else {
                IPlaySDK.PLAYSetVolume(port, IPlaySDK.PLAYGetVolume(port))
            }
        } else {
            IPlaySDK.PLAYStopSoundShare(port)
        }
    }
}
