package io.flutter.plugin.common;

/** Stand-in for Flutter's MethodChannel: a channel name on the messenger. */
public class MethodChannel {

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** The answer to the Dart side: one of the three for each call. */
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        // A handler's exceptions reach the caller here, while Flutter's channel turns them into an
        // error reply.
        messenger.setMethodCallHandler(name, handler);
    }
}
