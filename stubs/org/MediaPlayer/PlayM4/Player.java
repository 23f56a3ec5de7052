package org.MediaPlayer.PlayM4;

import android.view.SurfaceHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Hikvision PlayM4 player, with only the calls the app makes. It hands out ports,
 * keeps each port's state and takes the data; nothing is decoded or drawn. Sound plays on one port
 * at a time.
 */
public class Player {

    /** One player port. */
    public static final class Port {
        public int streamMode;
        public boolean open;
        public boolean playing;
        public SurfaceHolder window;
        public long bytes;
    }

    private static final Player instance = new Player();

    private final Map<Integer, Port> ports = new HashMap<>();
    private int soundPort = -1;

    public static Player getInstance() {
        return instance;
    }

    /** The ports in use, by number. */
    public synchronized Map<Integer, Port> ports() {
        return new HashMap<>(ports);
    }

    /** The port whose sound plays, or -1. */
    public synchronized int soundPort() {
        return soundPort;
    }

    public synchronized int getPort() {
        int port = 0;
        while (ports.containsKey(port)) {
            port++;
        }
        ports.put(port, new Port());
        return port;
    }

    public synchronized boolean freePort(int port) {
        if (soundPort == port) {
            soundPort = -1;
        }
        return ports.remove(port) != null;
    }

    public synchronized boolean setStreamOpenMode(int port, int mode) {
        Port state = ports.get(port);
        if (state == null || state.open) {
            return false;
        }
        state.streamMode = mode;
        return true;
    }

    /** Opens the stream from its header. */
    public synchronized boolean openStream(int port, byte[] header, int size, int bufferSize) {
        Port state = ports.get(port);
        if (state == null || state.open || header == null || size <= 0) {
            return false;
        }
        state.open = true;
        return true;
    }

    public synchronized boolean closeStream(int port) {
        Port state = ports.get(port);
        if (state == null || !state.open || state.playing) {
            return false;
        }
        state.open = false;
        return true;
    }

    /** Plays the open stream in the window. */
    public synchronized boolean play(int port, SurfaceHolder holder) {
        Port state = ports.get(port);
        if (state == null || !state.open || holder == null) {
            return false;
        }
        state.playing = true;
        state.window = holder;
        return true;
    }

    public synchronized boolean stop(int port) {
        Port state = ports.get(port);
        if (state == null || !state.playing) {
            return false;
        }
        state.playing = false;
        if (soundPort == port) {
            soundPort = -1;
        }
        return true;
    }

    public synchronized boolean inputData(int port, byte[] data, int size) {
        Port state = ports.get(port);
        if (state == null || !state.open) {
            return false;
        }
        // In this stub the call never fails on a full buffer, while PlayM4's inputData returns
        // false when its buffer is full.
        state.bytes += size;
        return true;
    }

    public synchronized boolean playSound(int port) {
        Port state = ports.get(port);
        if (state == null || !state.playing) {
            return false;
        }
        soundPort = port;
        return true;
    }

    public synchronized boolean stopSound() {
        soundPort = -1;
        return true;
    }

    public synchronized boolean setVideoWindow(int port, int region, SurfaceHolder holder) {
        Port state = ports.get(port);
        if (state == null) {
            return false;
        }
        // region is not used, so the holder replaces the port's one window, while PlayM4 sets the
        // window of that display region.
        state.window = holder;
        return true;
    }
}
