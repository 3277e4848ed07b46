/*
 * Tests, under Robolectric, the callback classes WrappedTask and BackgroundTask, each built from a
 * few arguments and an int and driven through create, run, then or as a task listener, plus
 * PendingItemParser. It checks user-agent values taken from application info, package manager
 * features and the installer name, and that a traced factory closes its trace section even when it
 * throws. It also covers intent handling, map cleanup under a lock, ending view transitions,
 * external parser output and splitting the pending queue's head. Each test builds its own inputs
 * and reads results from plain fields or Robolectric shadows.
 */
package app.nido;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import components.Delegate;
import container.ExecutionEnv;
import effects.EffectOperation;
import effects.EffectsController;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.regex.Pattern;
import org.apache.tika.metadata.Metadata;
import org.apache.tika.parser.external.ExternalParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTrace;
import queue.SharedQueue;
import useragent.UserAgentInfo;

@RunWith(RobolectricTestRunner.class)
public class CallbacksTest {
    private final Application ctx = RuntimeEnvironment.getApplication();
    /**
     * The environment passed to every create call, mapping Context.class to the application.
     */
    private final ExecutionEnv env = new ExecutionEnv().put(Context.class, ctx);

    private String agent(int kind) {
        // Builds one user-agent entry: the kind picks which value is read, and the entry is named
        // by the string passed in.
        UserAgentInfo info = (UserAgentInfo) new WrappedTask("ua", 2, new TargetInfo(kind)).create(env);
        assertEquals("ua", info.name);
        return info.value;
    }

    @Test
    public void userAgentReadsSdksFormAndInstaller() {
        ctx.getApplicationInfo().targetSdkVersion = 34;
        ctx.getApplicationInfo().minSdkVersion = 23;
        // Kind 11 gives the target SDK and kind 12 the minimum SDK, as decimal text.
        assertEquals("34", agent(11));
        assertEquals("23", agent(12));
        List<String> forms = new ArrayList<>(List.of(agent(13)));
        // Features are switched on one after another and never off; each reading reports the
        // newest, which puts television over watch over automotive over embedded.
        for (String f : new String[] {"embedded", "automotive", "watch", "television"}) {
            shadowOf(ctx.getPackageManager()).setSystemFeature("android.hardware.type." + f, true);
            forms.add(agent(13));
        }
        // With no feature the form is empty, and automotive and television come out shortened to
        // auto and tv.
        assertEquals(Arrays.asList("", "embedded", "auto", "watch", "tv"), forms);
        // Kind 0 with no installer recorded gives an empty value.
        assertEquals("", agent(0));
        // The space and the slash in the installer name each become an underscore.
        ctx.getPackageManager().setInstallerPackageName(ctx.getPackageName(), "my store/v2");
        assertEquals("my_store_v2", agent(0));
    }

    @Test
    public void tracedFactoryClosesItsSectionEvenWhenItThrows() {
        // The delegate reads the open trace sections during the call, showing that the factory's
        // name is the open section.
        Object made = new WrappedTask("make", 0, new Delegate(e -> new ArrayList<>(ShadowTrace.getCurrentSections()))).create(env);
        assertEquals(List.of("make"), made);
        RuntimeException boom = new IllegalStateException();
        try {
            // The delegate's exception passes through as the very same object.
            new WrappedTask("fail", 0, new Delegate(e -> { throw boom; })).create(env);
            fail();
        } catch (IllegalStateException e) {
            assertSame(boom, e);
        }
        // No section is left open after either call.
        assertTrue(ShadowTrace.getCurrentSections().isEmpty());
    }

    @Test
    public void intentWorkerCompletesAndFinishesEvenWhenHandlingThrows() {
        IntentWorker worker = new IntentWorker(ctx);
        Intent intent = new Intent("app.nido.PING");
        Executor direct = Runnable::run;
        TaskCompletionSource done = new TaskCompletionSource();
        List<Boolean> runningAtCompletion = new ArrayList<>();
        // Listeners on a direct executor run in the order added, so this one records whether the
        // intent was still marked running when the task completed.
        done.getTask().addOnCompleteListener(direct, task -> runningAtCompletion.add(worker.running.contains(intent)));
        // This listener runs next and removes the intent from the worker's running set.
        done.getTask().addOnCompleteListener(direct, new WrappedTask(worker, 0, intent));
        // Handling broadcasts the very same Intent object and completes done.
        new BackgroundTask(worker, intent, done, 0).run();
        assertEquals(List.of(true), runningAtCompletion);
        assertTrue(worker.running.isEmpty());
        assertSame(intent, shadowOf(ctx).getBroadcastIntents().get(0));

        TaskCompletionSource failed = new TaskCompletionSource();
        // An empty Intent makes handling throw IllegalArgumentException, yet the task is still
        // completed successfully.
        assertThrows(IllegalArgumentException.class, () -> new BackgroundTask(worker, new Intent(), failed, 0).run());
        assertTrue(failed.getTask().isSuccessful());
    }

    @Test
    public void continuationDropsTheKeyUnderTheLockAndPassesTheTaskOn() throws Exception {
        PendingRequests pending = new PendingRequests();
        pending.requests.put("a", 1);
        pending.requests.put("b", 2);
        Task entry = Tasks.forResult("x");
        Object[] out = new Object[1];
        // then must take the lock on pending before it removes a, so while the test holds that
        // lock the thread waits and a stays.
        Thread t = new Thread(() -> out[0] = new WrappedTask(pending, 0, "a").then(entry));
        synchronized (pending) {
            t.start();
            t.join(200);
            assertTrue(pending.requests.containsKey("a"));
        }
        t.join();
        // Once the lock is released, the same task is returned and only b remains.
        assertSame(entry, out[0]);
        assertEquals(List.of("b"), new ArrayList<>(pending.requests.keySet()));
    }

    @Test
    public void viewEffectEndsTheTransitionThenCompletesTheOperation() {
        FrameLayout container = new FrameLayout(ctx);
        View view = new View(ctx);
        container.addView(view);
        // startViewTransition keeps the view attached to the container after removeView until the
        // transition ends.
        container.startViewTransition(view);
        container.removeView(view);
        assertSame(container, view.getParent());
        EffectsController controller = new EffectsController();
        EffectOperation op = new EffectOperation(new EffectOperation.Group(controller));
        // Kind 1 ends that transition, which detaches the view, then reports the operation as
        // completed to its group's controller.
        new BackgroundTask(container, view, op, 1).run();
        assertNull(view.getParent());
        assertEquals(List.of(op), controller.completed);
    }

    @Test
    public void externalParserOutputBecomesMetadata() {
        ExternalParser parser = new ExternalParser();
        parser.metadataPatterns.put(Pattern.compile("^Pages: (\\d+)"), "pages");
        // A null name makes the first group the key and the second the value; lines that match no
        // pattern, like noise, add nothing.
        parser.metadataPatterns.put(Pattern.compile("^(\\w+)=(.*)"), null);
        Metadata metadata = new Metadata();
        byte[] out = "Pages: 3\nauthor=Ann\nnoise\n".getBytes(StandardCharsets.UTF_8);
        // Kind 2 feeds the stream's output through the parser's patterns into the metadata.
        new BackgroundTask(parser, new ByteArrayInputStream(out), metadata, 2).run();
        assertArrayEquals(new String[] {"3"}, metadata.getValues("pages"));
        assertArrayEquals(new String[] {"Ann"}, metadata.getValues("author"));
        assertEquals(0, metadata.getValues("noise").length);
    }

    @Test
    public void peekPendingSplitsTheHeadIntoAnOperation() {
        PendingItemParser parser = new PendingItemParser();
        parser.queue = new SharedQueue();
        // An empty queue gives null.
        assertNull(parser.peekPending());
        parser.queue.items.add("save!42");
        parser.queue.items.add("other!1");
        // The head is split at ! into operation and value but stays in the queue.
        QueuedOperation op = parser.peekPending();
        assertEquals(List.of("save", "42"), List.of(op.operation, op.value));
        assertEquals(2, parser.queue.items.size());
        // A head with no ! or with two of them gives null; each bad item is pushed to the front,
        // so it is the one parsed.
        for (String bad : new String[] {"nosep", "a!b!c"}) {
            parser.queue.items.addFirst(bad);
            assertNull(bad, parser.peekPending());
        }
    }
}
