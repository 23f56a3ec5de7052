package io.flutter.embedding.engine.dart;

import androidx.annotation.NonNull;

import io.flutter.plugin.common.BinaryMessenger;

/** Stand-in for Flutter's Dart executor: no Dart runs; it holds the messenger between the sides. */
public class DartExecutor {
    private final BinaryMessenger binaryMessenger = new BinaryMessenger();

    @NonNull
    public BinaryMessenger getBinaryMessenger() {
        return binaryMessenger;
    }
}
