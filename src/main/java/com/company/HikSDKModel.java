/*
 * Logs in to a device through HCNetSDK, finds its usable channels and shows one channel's live
 * stream on a SurfaceView through the PlayM4 Player. The constructor initializes the SDK, and
 * loginNormalDevice or getSizeCamera sets loginId. configView binds the surface and channel, and
 * initClient starts polling that calls startSinglePreview. SDK data then flows into
 * processRealData, which opens a player port on the system header and feeds every later packet to
 * it. The fields loginId, realPlayId, playPort and isShow are shared between the caller, the
 * worker threads and the SDK callbacks, and onDestroy stops, logs out and cleans up in that order.
 */
package com.company;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;

import com.hikvision.netsdk.ExceptionCallBack;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.INT_PTR;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.hikvision.netsdk.NET_DVR_PREVIEWINFO;
import com.hikvision.netsdk.RealPlayCallBack;

import java.util.ArrayList;
import java.util.List;

import org.MediaPlayer.PlayM4.Player;

public class HikSDKModel implements SurfaceHolder.Callback {
    /**
     * These values go into dwStreamType: channel probing tries the main stream first and falls
     * back to the sub stream.
     */
    private static final int HIK_MAIN_STREAM = 0;
    private static final int HIK_SUB_STREAM = 1;
    private final String TAG = "HikSDKModel";
    private SurfaceView surfaceView;
    /**
     * Stays -1 until a login is made; a failed SDK login also leaves it negative, and initClient
     * then refuses to start.
     */
    private int loginId = -1;
    private int startChannel;
    private Thread thread;
    /**
     * Holds the handle from NET_DVR_RealPlay_V40; a negative value means there is no preview, and
     * stopSinglePreview then does nothing.
     */
    private int realPlayId = -1;
    private boolean isShow = true;
    /**
     * Stays -1 until a system header opens a player port; while a port is held, later headers are
     * ignored.
     */
    private int playPort = -1;
    private boolean isSound = false;
    private CallbackStopSinglePreview callbackStopSinglePreview;

    public HikSDKModel() {
        initHikSdk();
    }

    /**
     * Must run before initClient, because processRealData plays onto this surface and the surface
     * callbacks are registered here.
     */
    public void configView(SurfaceView surfaceView, int startChannel, int loginId, boolean isSound) {
        this.surfaceView = surfaceView;
        this.surfaceView.getHolder().addCallback(this);
        this.loginId = loginId;
        this.startChannel = startChannel;
        this.isSound = isSound;
    }

    public void initClient() {
        // Without a valid login there is nothing to preview, so no polling thread is started.
        if (loginId < 0) {
            return;
        }
        if (!HCNetSDK.getInstance().NET_DVR_SetExceptionCallBack(getExceptionCbf())) {
            Log.e(TAG, "NET_DVR_SetExceptionCallBack is failed!");
            return;
        }

        // Once a second, a new worker tries the preview while isShow is true. startSinglePreview
        // clears isShow and interrupts this loop, which then ends.
        thread = new Thread(() -> {
            while (true) {
                if (Thread.currentThread().isInterrupted()) {
                    break;
                } else {
                    SystemClock.sleep(1000);
                    // Each tick starts a separate worker, so a slow RealPlay call never holds up
                    // the one-second loop.
                    Thread worker = new Thread() {
                        @Override
                        public void run() {
                            if (isShow) {
                                // The callback passed here ignores the handle it receives, and it
                                // replaces any callback stored earlier.
                                startSinglePreview(result -> {

                                });
                            }
                        }
                    };
                    worker.start();
                }
            }
        });
        thread.start();
    }

    /**
     * Requests a non-blocking main-stream preview of startChannel; the handle is stored in
     * realPlayId as well as returned, and it is negative on failure.
     */
    public int startSinglePreview(CallbackStopSinglePreview callbackStopSinglePreview) {
        this.callbackStopSinglePreview = callbackStopSinglePreview;
        RealPlayCallBack fRealDataCallBack = getRealPlayerCbf();

        NET_DVR_PREVIEWINFO previewinfo = new NET_DVR_PREVIEWINFO();
        previewinfo.lChannel = startChannel;
        previewinfo.dwStreamType = HIK_MAIN_STREAM;
        previewinfo.bBlocked = 0;

        realPlayId = HCNetSDK.getInstance().NET_DVR_RealPlay_V40(loginId, previewinfo, fRealDataCallBack);
        if (realPlayId < 0) {
            Log.e(TAG, "NET_DVR_RealPlay is failed!Err: " + HCNetSDK.getInstance().NET_DVR_GetLastError());
        }
        // This runs whether or not RealPlay succeeded, so a failed attempt also ends the polling.
        isShow = false;
        if (thread != null) {
            thread.interrupt();
        }
        return realPlayId;
    }

    /**
     * Probes count consecutive channel numbers, e.g. start 33 and count 3 checks 33, 34 and 35,
     * and keeps those that open a stream.
     */
    public List<Integer> getAvailableChannels(int start, int count, int loginId) {
        List<Integer> channels = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int lChannel = start + i;
            if (isAvailable(lChannel, loginId))
                channels.add(lChannel);
        }
        return channels;
    }

    private boolean isAvailable(int lChannel, int loginId) {

        NET_DVR_PREVIEWINFO previewinfo = new NET_DVR_PREVIEWINFO();
        previewinfo.lChannel = lChannel;
        previewinfo.dwStreamType = HIK_MAIN_STREAM; // 0:主码流，1:子码流
        previewinfo.bBlocked = 1; // 0- 非阻塞取流，1- 阻塞取流

        // The probe only needs a handle, so the data it receives is discarded.
        RealPlayCallBack cb = (i, i1, bytes, i2) -> {

        };
        int probePlayId = HCNetSDK.getInstance().NET_DVR_RealPlay_V40(loginId, previewinfo, cb);
        Log.d("Hik", "Channel main " + lChannel + " PlayID " + probePlayId);
        if (probePlayId < 0) {
            previewinfo = new NET_DVR_PREVIEWINFO();
            previewinfo.lChannel = lChannel;
            previewinfo.dwStreamType = HIK_SUB_STREAM; // 0:主码流，1:子码流
            previewinfo.bBlocked = 1; // 0- 非阻塞取流，1- 阻塞取流
            RealPlayCallBack cb1 = (i, i1, bytes, i2) -> {

            };
            probePlayId = HCNetSDK.getInstance().NET_DVR_RealPlay_V40(loginId, previewinfo, cb1);
            Log.d("Hik", "Channel sub " + lChannel + " PlayID " + probePlayId);
        }
        if (probePlayId >= 0) {
            // The probe's stream has answered and is stopped again.
            HCNetSDK.getInstance().NET_DVR_StopRealPlay(probePlayId);
        }
        return probePlayId >= 0;
    }

    private void initHikSdk() {
        if (!HCNetSDK.getInstance().NET_DVR_Init()) {
            try {
                finalize();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Stores the SDK result unchecked; a failed login leaves loginId negative.
     */
    public void loginNormalDevice(String ipText, Integer portText, String usernameText, String passwordText) {
        NET_DVR_DEVICEINFO_V30 devInfo = new NET_DVR_DEVICEINFO_V30();
        loginId = HCNetSDK.getInstance().NET_DVR_Login_V30(ipText, portText, usernameText, passwordText, devInfo);
    }


    /**
     * Logs in like loginNormalDevice, then probes the analog channels from byStartChan and the IP
     * channels from byStartDChan.
     */
    public void getSizeCamera(String ipText, Integer portText, String usernameText, String passwordText, CallBackGetSizeHik callBackGetSizeHik) {
        NET_DVR_DEVICEINFO_V30 deviceInfo = new NET_DVR_DEVICEINFO_V30();
        int loginNumber = HCNetSDK.getInstance().NET_DVR_Login_V30(ipText, portText, usernameText, passwordText, deviceInfo);
        loginId = loginNumber;

        if (loginNumber < 0) {
            INT_PTR err = new INT_PTR();
            err.iValue = HCNetSDK.getInstance().NET_DVR_GetLastError();
            Log.e(TAG, "NET_DVR_Login is failed!Err: " + HCNetSDK.getInstance().NET_DVR_GetErrorMsg(err));
            // On failure the caller gets the negative id and an empty list.
            callBackGetSizeHik.callback(false, loginNumber, new ArrayList<>());
        } else {
            List<Integer> channels = new ArrayList<>();
            if (deviceInfo.byChanNum > 0) {
                channels.addAll(getAvailableChannels(deviceInfo.byStartChan, deviceInfo.byChanNum, loginNumber));
            }
            if (deviceInfo.byIPChanNum > 0) {
                channels.addAll(getAvailableChannels(deviceInfo.byStartDChan, deviceInfo.byIPChanNum, loginNumber));
            }
            callBackGetSizeHik.callback(true, loginNumber, channels);
        }

    }

    private RealPlayCallBack getRealPlayerCbf() {
        // The value 0 of HIK_MAIN_STREAM becomes the stream open mode that processRealData passes
        // to setStreamOpenMode.
        return (iRealHandle, iDataType, pDataBuffer, iDataSize) -> processRealData(iDataType, pDataBuffer, iDataSize, HIK_MAIN_STREAM);
    }

    public void processRealData(int iDataType, byte[] pDataBuffer, int iDataSize, int iStreamMode) {
        // The system header sets up playback, and every other packet type is fed as stream data to
        // the open port.
        if (HCNetSDK.NET_DVR_SYSHEAD == iDataType) {
            if (playPort >= 0) {
                return;
            }

            playPort = Player.getInstance().getPort();
            if (-1 == playPort) {
                return;
            }

            if (iDataSize > 0) {
                if (!Player.getInstance().setStreamOpenMode(playPort, iStreamMode)) {
                    return;
                }

                // The header opens the stream with a 2 * 1024 * 1024 = 2,097,152 byte buffer.
                if (!Player.getInstance().openStream(playPort, pDataBuffer, iDataSize, 2 * 1024 * 1024)) {
                    return;
                }

                if (!Player.getInstance().play(playPort, surfaceView.getHolder())) {
                    return;
                }

                if (isSound) {
                    if (!Player.getInstance().playSound(playPort)) {
                        return;
                    }
                }
                // The caller is told only after play, and sound when it is enabled, succeed;
                // startSinglePreview must have set this callback beforehand.
                callbackStopSinglePreview.callbackStopSinglePreview(realPlayId);
            }
        } else {
            // When the player rejects a packet, it is retried up to 4000 more times, 10 ms apart,
            // so this SDK callback can block for about 40 seconds before the packet is dropped.
            if (!Player.getInstance().inputData(playPort, pDataBuffer, iDataSize)) {
                for (int i = 0; i < 4000; i++) {
                    if (!Player.getInstance().inputData(playPort, pDataBuffer, iDataSize)) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        break;
                    }
                }
            }
        }
    }


    public void cleanUp() {
        Player.getInstance().freePort(playPort);
        // Resetting the port makes the surface callbacks and handleSound treat playback as closed.
        playPort = -1;

        HCNetSDK.getInstance().NET_DVR_Cleanup();
    }

    /**
     * Stops the stream, sound and playback, then closes the stream and frees the port.
     */
    public void stopById(int realHandle) {
        // A negative handle means there is nothing to stop, and if the SDK refuses the stop, the
        // player is left as it is; realPlayId is never changed here.
        if (realHandle < 0) {
            return;
        }
        boolean blReal = HCNetSDK.getInstance().NET_DVR_StopRealPlay(realHandle);
        if (!blReal) {
            return;
        }
        Player.getInstance().stopSound();
        Player.getInstance().stop(playPort);
        Player.getInstance().closeStream(playPort);
        Player.getInstance().freePort(playPort);
        playPort = -1;
    }


    private void stopSinglePreview() {
        if (realPlayId < 0) {
            return;
        }
        // realPlayId is cleared only after the SDK confirms the stop, and only then is the player
        // torn down.
        boolean blReal = HCNetSDK.getInstance().NET_DVR_StopRealPlay(realPlayId);
        if (!blReal) {
            return;
        }
        realPlayId = -1;
        stopSinglePlayer();
    }

    private void stopSinglePlayer() {
        Player.getInstance().stopSound();
        // Each step runs only if the one before it succeeded, and playPort returns to -1 only when
        // all three succeed.
        if (!Player.getInstance().stop(playPort)) {
            return;
        }

        if (!Player.getInstance().closeStream(playPort)) {
            return;
        }
        if (!Player.getInstance().freePort(playPort)) {
            return;
        }
        playPort = -1;
    }


    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        // The format is set on every creation, even before any port exists.
        surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // With a port already open, for example after the surface is recreated, the player is
        // pointed at the new holder.
        if (-1 == playPort) {
            return;
        }
        if (holder.getSurface().isValid()) {
            Player.getInstance().setVideoWindow(playPort, 0, holder);
        }
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        if (-1 == playPort) {
            return;
        }
        if (holder.getSurface().isValid()) {
            // Only the window is cleared and the port stays open, so a later surfaceCreated can
            // attach it again.
            Player.getInstance().setVideoWindow(playPort, 0, null);
        }
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Only the port number is saved; the SDK login and preview handles are not.
        savedInstanceState.putInt("playPort", playPort);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Bundle.getInt returns 0 when the key is missing, which would be read as an open port.
        playPort = savedInstanceState.getInt("playPort");
    }

    public void handleSound(boolean isSound) {
        // The flag is stored before the port check, so a system header that arrives later still
        // starts sound.
        this.isSound = isSound;
        if (isSound) {
            // sound can only be started on an open player port
            if (playPort < 0) {
                return;
            }
            Player.getInstance().playSound(playPort);
        } else {
            Player.getInstance().stopSound();
        }
    }

    /**
     * Stops the preview, logs out with the login still held, then cleans up the SDK.
     */
    public void onDestroy() {
        stopSinglePreview();
        HCNetSDK.getInstance().NET_DVR_Logout_V30(loginId);
        loginId = -1;
        cleanUp();
    }

    private ExceptionCallBack getExceptionCbf() {
        return new ExceptionCallBack() {
            public void fExceptionCallBack(int iType, int iUserID, int iHandle) {
                // Only the exception type is logged; no state changes here.
                Log.d(TAG, "recv exception, type:" + iType);
            }

        };
    }
}
