/*
 * Records completed effect operations in order, each once.
 */
package effects;

import java.util.ArrayList;
import java.util.List;

/** Tracks effect operations: complete records one as completed, once. */
public final class EffectsController {
    public final List<EffectOperation> completed = new ArrayList<>();

    public final synchronized void complete(EffectOperation operation) {
        // contains uses equals, which EffectOperation does not override, so the same object is
        // never added twice; the check scans the whole list.
        if (!completed.contains(operation)) {
            completed.add(operation);
        }
    }
}
