/*
 * Ties each running effect to its group, whose controller records the effect as completed through
 * EffectsController.complete.
 */
package effects;

/** One running effect. Its parent group holds the controller that tracks it. */
public final class EffectOperation {
    /** The group of operations run by one controller. */
    public static final class Group {
        public final EffectsController controller;

        public Group(EffectsController controller) {
            this.controller = controller;
        }
    }

    public final Group parent;

    public EffectOperation(Group parent) {
        this.parent = parent;
    }
}
