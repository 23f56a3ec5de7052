package io.flutter.embedding.engine;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.dart.DartExecutor;

/** Stand-in for Flutter's engine: it only holds the Dart executor and its messenger. */
public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    @NonNull
    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
