package recorder;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the school's recorders, which are devices: the simulated recorders of
 * recorders.json (stubs/data), shared by the Dahua and the Hikvision SDK stand-ins, and the feed
 * of packets that a playing channel sends. Nothing here is real video.
 */
public final class SimulatedRecorder {
    public String address;
    public int port;
    public String username;
    public String password;
    /** A Dahua recorder's channels are 0 until channels - 1. */
    public int channels;
    /** A Hikvision recorder's analog and IP channels: the first number and how many. */
    public int analogStart;
    public int analogCount;
    public int ipStart;
    public int ipCount;
    public List<Integer> offline = new ArrayList<>();

    private static List<SimulatedRecorder> recorders;

    /** The recorder at this address and port, or null when there is none. */
    public static synchronized SimulatedRecorder find(String address, int port) {
        if (recorders == null) {
            JsonObject data = new Gson().fromJson(new InputStreamReader(
                    SimulatedRecorder.class.getResourceAsStream("/recorders.json"),
                    StandardCharsets.UTF_8), JsonObject.class);
            recorders = new Gson().fromJson(data.get("recorders"),
                    new TypeToken<List<SimulatedRecorder>>() { }.getType());
        }
        for (SimulatedRecorder recorder : recorders) {
            if (recorder.address.equals(address) && recorder.port == port) {
                return recorder;
            }
        }
        return null;
    }

    /** Whether the channel exists on this recorder and is online. */
    public boolean plays(int channel) {
        boolean exists = (channel >= 0 && channel < channels)
                || (channel >= analogStart && channel < analogStart + analogCount)
                || (channel >= ipStart && channel < ipStart + ipCount);
        return exists && !offline.contains(channel);
    }

    /** Receives a playing channel's packets on the feed's thread. */
    public interface Sink {
        void packet(boolean header, byte[] data);
    }

    /** A playing channel: a stream header, then a data packet every 40 ms until it is stopped. */
    public static final class Feed extends Thread {
        private final Sink sink;
        private volatile boolean running = true;

        public Feed(Sink sink) {
            this.sink = sink;
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            sink.packet(true, "SIMULATED-STREAM-HEADER".getBytes(StandardCharsets.US_ASCII));
            for (int frame = 0; running; frame++) {
                try {
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    return;
                }
                if (running) {
                    sink.packet(false, ("FRAME " + frame).getBytes(StandardCharsets.US_ASCII));
                }
            }
        }

        public void halt() {
            running = false;
        }
    }
}
