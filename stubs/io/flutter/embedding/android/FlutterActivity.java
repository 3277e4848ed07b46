package io.flutter.embedding.android;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.MethodChannel;

/**
 * Flutter engine stand-in: the activity the engine draws in. Its messenger keeps the named method
 * channels, so the Dart side (a test or the start example) reaches the same channel the app uses.
 */
public class FlutterActivity extends Activity {
    public final Map<String, MethodChannel> channels = new HashMap<>();

    /**
     * Flutter builds channels on the engine's binary messenger instead.
     */
    public MethodChannel channel(String name) {
        return channels.computeIfAbsent(name, MethodChannel::new);
    }
}
