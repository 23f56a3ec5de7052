package com.company.PlaySDK;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.SurfaceView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Dahua PlaySDK, with only the calls the app makes. It keeps each port's state
 * and takes the data; nothing is decoded or drawn. Calls answer 1 for done and 0 for refused.
 */
public final class IPlaySDK {

    /** One player port. */
    public static final class Port {
        /** "taken", "open", "playing" or "paused"; a port that is not in the map is free. */
        public String state = "taken";
        public boolean sound;
        public int volume = 50;
        public SurfaceView view;
        public long bytes;
    }

    private static final Map<Integer, Port> ports = new HashMap<>();

    private IPlaySDK() {
    }

    /** The port's state, or null when it is free. */
    public static synchronized Port port(int port) {
        return ports.get(port);
    }

    public static synchronized int PLAYGetFreePort() {
        int port = 1;
        while (ports.containsKey(port)) {
            port++;
        }
        ports.put(port, new Port());
        return port;
    }

    public static synchronized int InitSurface(int port, SurfaceView view) {
        Port state = ports.get(port);
        if (state == null) {
            return 0;
        }
        state.view = view;
        return 1;
    }

    public static synchronized int PLAYOpenStream(int port, byte[] header, int headerSize, int bufferSize) {
        // header, headerSize and bufferSize are not used in this stub, while the PlaySDK sizes its
        // stream buffer pool from bufferSize.
        return to(port, "open", "taken");
    }

    public static synchronized int PLAYSetDelayTime(int port, int min, int max) {
        // min and max are not kept in this stub, while the PlaySDK's call sets the playback delay
        // range from them.
        return in(port, "open", "playing", "paused") ? 1 : 0;
    }

    /** Plays on the view; a port needs one. */
    public static synchronized int PLAYPlay(int port, SurfaceView view) {
        if (view == null || to(port, "playing", "open", "paused") == 0) {
            return 0;
        }
        ports.get(port).view = view;
        return 1;
    }

    public static synchronized int PLAYPause(int port, short pause) {
        return pause == 1 ? to(port, "paused", "playing") : to(port, "playing", "paused");
    }

    public static synchronized int PLAYStop(int port) {
        return to(port, "open", "playing", "paused");
    }

    /** Frees the port. */
    public static synchronized int PLAYCloseStream(int port) {
        return ports.remove(port) != null ? 1 : 0;
    }

    public static synchronized int PLAYInputData(int port, byte[] data, int size) {
        if (!in(port, "open", "playing", "paused")) {
            return 0;
        }
        ports.get(port).bytes += size;
        return 1;
    }

    public static synchronized int PLAYPlaySoundShare(int port) {
        return set(port, true);
    }

    public static synchronized int PLAYStopSoundShare(int port) {
        return set(port, false);
    }

    public static synchronized int PLAYGetVolume(int port) {
        return in(port, "open", "playing", "paused") ? ports.get(port).volume : 0;
    }

    public static synchronized int PLAYSetVolume(int port, int volume) {
        if (!in(port, "open", "playing", "paused")) {
            return 0;
        }
        ports.get(port).volume = volume;
        return 1;
    }

    /** Saves the playing port's picture, a plain fill, as a JPEG file. */
    public static synchronized int PLAYCatchPicEx(int port, String fileName, int type) {
        if (!in(port, "playing", "paused")) {
            return 0;
        }
        // The type argument is not used, so the file is always JPEG, while the PlaySDK's
        // CatchPicEx writes the picture format that type names.
        Bitmap picture = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.DKGRAY);
        try (FileOutputStream out = new FileOutputStream(fileName)) {
            return picture.compress(Bitmap.CompressFormat.JPEG, 90, out) ? 1 : 0;
        } catch (IOException e) {
            return 0;
        }
    }

    private static boolean in(int port, String... states) {
        Port state = ports.get(port);
        if (state != null) {
            for (String s : states) {
                if (s.equals(state.state)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int to(int port, String state, String... from) {
        if (!in(port, from)) {
            return 0;
        }
        ports.get(port).state = state;
        return 1;
    }

    private static int set(int port, boolean sound) {
        if (!in(port, "open", "playing", "paused")) {
            return 0;
        }
        ports.get(port).sound = sound;
        return 1;
    }
}
