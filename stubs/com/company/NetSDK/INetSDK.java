package com.company.NetSDK;

import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import recorder.SimulatedRecorder;

/**
 * Stand-in for the Dahua NetSDK, with only the calls the app makes. It logs into the simulated
 * recorders of recorders.json and plays their channels as feeds of packets.
 */
public final class INetSDK {
    static final int NET_ERROR = -1;
    static final int NET_LOGIN_ERROR_PASSWORD = -2147483548;
    static final int NET_LOGIN_ERROR_USER = -2147483547;
    static final int NET_LOGIN_ERROR_CONNECT = -2147483541;

    private static boolean isInit;
    private static boolean isLogOpen;
    private static int lastError;
    private static long nextHandle = 1;
    private static final Map<Long, SimulatedRecorder> logins = new HashMap<>();
    private static final Map<Long, Long> playLogins = new HashMap<>();
    private static final Map<Long, SimulatedRecorder.Feed> feeds = new HashMap<>();

    private INetSDK() {
    }

    public static synchronized boolean Init() {
        isInit = true;
        return true;
    }

    public static synchronized boolean LogOpen() {
        isLogOpen = true;
        return true;
    }

    public static synchronized int GetLastError() {
        return lastError;
    }

    /** Returns a login handle, or 0 with the last error set. */
    public static synchronized long LoginWithHighLevelSecurity(NET_IN_LOGIN_WITH_HIGHLEVEL_SECURITY in,
                                                               NET_OUT_LOGIN_WITH_HIGHLEVEL_SECURITY out) {
        SimulatedRecorder recorder = SimulatedRecorder.find(text(in.szIP), in.nPort);
        if (!isInit) {
            lastError = NET_ERROR;
        } else if (recorder == null) {
            lastError = NET_LOGIN_ERROR_CONNECT;
        } else if (!recorder.username.equals(text(in.szUserName))) {
            lastError = NET_LOGIN_ERROR_USER;
        } else if (!recorder.password.equals(text(in.szPassword))) {
            lastError = NET_LOGIN_ERROR_PASSWORD;
        } else {
            long handle = nextHandle++;
            logins.put(handle, recorder);
            out.stuDeviceInfo.nChanNum = recorder.channels;
            log("login " + handle + " to " + recorder.address);
            return handle;
        }
        log("login failed, error " + lastError);
        return 0;
    }

    public static synchronized boolean SetLocalMode(long loginHandle, int type, int value) {
        return logins.containsKey(loginHandle);
    }

    /** Ends the login and every channel it plays. */
    public static synchronized boolean Logout(long loginHandle) {
        if (logins.remove(loginHandle) == null) {
            return false;
        }
        for (Long playHandle : playLogins.keySet().toArray(new Long[0])) {
            if (playLogins.get(playHandle) == loginHandle) {
                StopRealPlayEx(playHandle);
            }
        }
        log("logout " + loginHandle);
        return true;
    }

    /** Returns a play handle for an online channel of a logged-in recorder, else 0. */
    public static synchronized long RealPlayEx(long loginHandle, int channel, int streamType) {
        SimulatedRecorder recorder = logins.get(loginHandle);
        // streamType is ignored in this stub, so every online channel plays the same way; the
        // Dahua NetSDK uses it to choose which stream to play.
        if (recorder == null || !recorder.plays(channel)) {
            lastError = NET_ERROR;
            return 0;
        }
        long handle = nextHandle++;
        playLogins.put(handle, loginHandle);
        return handle;
    }

    /** Starts the feed: the callback gets the channel's packets as data type 0. */
    public static synchronized boolean SetRealDataCallBackEx(long playHandle, CB_fRealDataCallBackEx callBack,
                                                             int param) {
        if (!playLogins.containsKey(playHandle) || feeds.containsKey(playHandle)) {
            return false;
        }
        // Every packet arrives as data type 0 in this stub, whereas the Dahua NetSDK also passes
        // other data types to this callback.
        feeds.put(playHandle, new SimulatedRecorder.Feed((header, data) ->
                callBack.invoke(playHandle, 0, data, data.length, param)));
        return true;
    }

    public static synchronized boolean StopRealPlayEx(long playHandle) {
        SimulatedRecorder.Feed feed = feeds.remove(playHandle);
        if (feed != null) {
            feed.halt();
        }
        return playLogins.remove(playHandle) != null;
    }

    private static String text(byte[] field) {
        int length = 0;
        while (length < field.length && field[length] != 0) {
            length++;
        }
        return new String(field, 0, length, StandardCharsets.UTF_8);
    }

    private static void log(String line) {
        if (isLogOpen) {
            Log.d("INetSDK", line);
        }
    }
}
