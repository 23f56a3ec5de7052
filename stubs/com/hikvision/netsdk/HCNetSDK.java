package com.hikvision.netsdk;

import java.util.HashMap;
import java.util.Map;

import recorder.SimulatedRecorder;

/**
 * Stand-in for the Hikvision HCNetSDK, with only the calls the app makes. It logs into the
 * simulated recorders of recorders.json and plays their channels as feeds of packets: a system
 * header, then stream data. Each NET_DVR_Init is matched by one NET_DVR_Cleanup; the last
 * clean-up ends every login and stream.
 */
public class HCNetSDK {
    public static final int NET_DVR_SYSHEAD = 1;
    public static final int NET_DVR_STREAMDATA = 2;
    static final int NET_DVR_PASSWORD_ERROR = 1;
    static final int NET_DVR_NOINIT = 3;
    static final int NET_DVR_NETWORK_FAIL_CONNECT = 7;
    static final int NET_DVR_PARAMETER_ERROR = 17;

    private static final HCNetSDK instance = new HCNetSDK();

    private int initCount;
    private int lastError;
    private int nextUser;
    private int nextPlay;
    private final Map<Integer, SimulatedRecorder> users = new HashMap<>();
    private final Map<Integer, Integer> playUsers = new HashMap<>();
    private final Map<Integer, SimulatedRecorder.Feed> feeds = new HashMap<>();

    public static HCNetSDK getInstance() {
        return instance;
    }

    /** How many logins are open. */
    public synchronized int logins() {
        return users.size();
    }

    /** How many streams the login plays. */
    public synchronized int plays(int user) {
        return (int) playUsers.values().stream().filter(u -> u == user).count();
    }

    public synchronized boolean NET_DVR_Init() {
        initCount++;
        return true;
    }

    public synchronized boolean NET_DVR_Cleanup() {
        if (initCount == 0) {
            lastError = NET_DVR_NOINIT;
            return false;
        }
        if (--initCount == 0) {
            for (Integer user : users.keySet().toArray(new Integer[0])) {
                NET_DVR_Logout_V30(user);
            }
        }
        return true;
    }

    public synchronized boolean NET_DVR_SetExceptionCallBack(ExceptionCallBack callBack) {
        // The callback is neither kept nor ever called in this stub, while HCNetSDK calls it on
        // device exceptions such as a lost connection.
        return initCount > 0;
    }

    public synchronized int NET_DVR_GetLastError() {
        return lastError;
    }

    public String NET_DVR_GetErrorMsg(INT_PTR error) {
        // This stub reads the code from the holder, while HCNetSDK writes the last error's code
        // into it and describes that error.
        switch (error.iValue) {
            case NET_DVR_PASSWORD_ERROR:
                return "wrong user name or password";
            case NET_DVR_NOINIT:
                return "SDK not initialised";
            case NET_DVR_NETWORK_FAIL_CONNECT:
                return "cannot connect to the device";
            default:
                return "error " + error.iValue;
        }
    }

    /** Returns a user id with the device info filled in, or -1 with the last error set. */
    public synchronized int NET_DVR_Login_V30(String address, int port, String username, String password,
                                              NET_DVR_DEVICEINFO_V30 deviceInfo) {
        SimulatedRecorder recorder = SimulatedRecorder.find(address, port);
        if (initCount == 0) {
            lastError = NET_DVR_NOINIT;
        } else if (recorder == null) {
            lastError = NET_DVR_NETWORK_FAIL_CONNECT;
        } else if (!recorder.username.equals(username) || !recorder.password.equals(password)) {
            lastError = NET_DVR_PASSWORD_ERROR;
        } else {
            deviceInfo.byStartChan = (byte) recorder.analogStart;
            deviceInfo.byChanNum = (byte) recorder.analogCount;
            deviceInfo.byStartDChan = (byte) recorder.ipStart;
            deviceInfo.byIPChanNum = (byte) recorder.ipCount;
            users.put(nextUser, recorder);
            return nextUser++;
        }
        return -1;
    }

    /** Ends the login and every stream it plays. */
    public synchronized boolean NET_DVR_Logout_V30(int user) {
        if (users.remove(user) == null) {
            lastError = NET_DVR_PARAMETER_ERROR;
            return false;
        }
        for (Integer play : playUsers.keySet().toArray(new Integer[0])) {
            if (playUsers.get(play) == user) {
                NET_DVR_StopRealPlay(play);
            }
        }
        return true;
    }

    /** Plays an online channel of a logged-in recorder into the callback; -1 otherwise. */
    public synchronized int NET_DVR_RealPlay_V40(int user, NET_DVR_PREVIEWINFO previewInfo, RealPlayCallBack callBack) {
        // dwStreamType and bBlocked are not used in this stub, while HCNetSDK picks the main or
        // sub stream from dwStreamType.
        SimulatedRecorder recorder = users.get(user);
        if (recorder == null || !recorder.plays(previewInfo.lChannel)) {
            lastError = NET_DVR_PARAMETER_ERROR;
            return -1;
        }
        int play = nextPlay++;
        playUsers.put(play, user);
        feeds.put(play, new SimulatedRecorder.Feed((header, data) -> callBack.fRealDataCallBack(
                play, header ? NET_DVR_SYSHEAD : NET_DVR_STREAMDATA, data, data.length)));
        return play;
    }

    public synchronized boolean NET_DVR_StopRealPlay(int play) {
        SimulatedRecorder.Feed feed = feeds.remove(play);
        if (feed == null) {
            lastError = NET_DVR_PARAMETER_ERROR;
            return false;
        }
        feed.halt();
        playUsers.remove(play);
        return true;
    }
}
