package d;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import config.UpdateConfig;

/**
 * Flutter engine stand-in: the activity the engine draws in. Its messenger keeps the named method
 * channels, so the Dart side (a test or the start example) reaches the same channel the app uses.
 */
public class k_2 extends Activity {
    public final Map<String, UpdateConfig> channels = new HashMap<>();

    public UpdateConfig channel(String name) {
        return channels.computeIfAbsent(name, UpdateConfig::new);
    }
}
