package components;

/** Wraps the factory that actually creates a component. */
public final class Delegate {
    public final InstanceFactory factory;

    public Delegate(InstanceFactory factory) {
        this.factory = factory;
    }
}
