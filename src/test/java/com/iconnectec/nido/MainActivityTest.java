/*
 * Starts MainActivity through its full Robolectric lifecycle, then sends the nido/app channel a
 * method the app does not handle and expects the reply notImplemented.
 */
package com.iconnectec.nido;

import static org.junit.Assert.assertEquals;

import io.flutter.plugin.common.Reply;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsAndAnswersAnUnknownMethodAsNotImplemented() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Reply reply = activity.channel("nido/app").send("unknownMethod", null);
        assertEquals("notImplemented", reply.outcome);
    }
}
