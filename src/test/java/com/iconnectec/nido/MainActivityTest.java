package com.iconnectec.nido;

import static org.junit.Assert.assertEquals;

import n5.i_2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsAndAnswersAnUnknownMethodAsNotImplemented() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        i_2 reply = activity.channel("nido/app").send("unknownMethod", null);
        assertEquals("notImplemented", reply.outcome);
    }
}
