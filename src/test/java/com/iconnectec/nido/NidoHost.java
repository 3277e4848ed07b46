/*
 * Runs one channel call against a real MainActivity; the channel, method and args system
 * properties choose the call. The Dart side prints each call it gets and answers success. The run
 * waits until the app replies, asks to start an activity for a result, or 30 seconds pass. It then
 * prints the started activities and answers each start-for-result with RESULT_OK until a reply
 * arrives.
 */
package com.iconnectec.nido;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import io.flutter.plugin.common.Reply;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start example: launches MainActivity under Robolectric and plays the Dart side for one call
 * given by the system properties channel, method and args (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class NidoHost {
    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only nido/app gets this Dart side; calls the app makes on other channels are dropped,
        // because MethodChannel.invokeMethod does nothing while dart is unset.
        activity.channel("nido/app").dart = (call, result) -> {
            System.out.println("Dart side got " + call.method + ": " + call.arguments);
            result.success(null);
        };
        Reply reply = activity.channel(System.getProperty("channel", "nido/app"))
                .send(System.getProperty("method", "unknown"), arguments(System.getProperty("args", "")));
        ShadowActivity host = shadowOf(activity);
        // Posted main-thread work runs only when the looper is idled here; the 10 ms sleep lets
        // work on other threads move on between checks.
        for (long end = System.currentTimeMillis() + 30_000; reply.outcome == null
                && host.peekNextStartedActivityForResult() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("Reply: " + reply);
        Intent intent;
        while ((intent = host.getNextStartedActivity()) != null) {
            System.out.println("Started: " + intent + " " + intent.getExtras());
        }
        ShadowActivity.IntentForResult started;
        while ((started = host.getNextStartedActivityForResult()) != null && reply.outcome == null) {
            // The started activity returns as a person would leave it: done.
            host.receiveResult(started.intent, Activity.RESULT_OK, null);
            System.out.println("Reply after request " + started.requestCode + " returned: " + reply);
        }
    }

    private static Map<String, Object> arguments(String text) throws Exception {
        if (text.isEmpty()) return null;
        Map<String, Object> arguments = new LinkedHashMap<>();
        for (String pair : text.split(";")) {
            String key = pair.substring(0, pair.indexOf('='));
            String value = pair.substring(pair.indexOf('=') + 1);
            if (value.startsWith("@")) arguments.put(key, Files.readAllBytes(Path.of(value.substring(1))));
            else if (value.matches("-?[0-9]{1,18}")) arguments.put(key, Long.parseLong(value));
            else if (value.equals("true") || value.equals("false")) arguments.put(key, Boolean.parseBoolean(value));
            else arguments.put(key, value);
        }
        return arguments;
    }
}
