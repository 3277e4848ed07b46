package z2;

/** Play in-app update stand-in: a lazy provider that makes its value once, on first use. */
public final class c_2 {
    private final m6.a_2 supplier;
    private Object value;
    private boolean made;

    public c_2(m6.a_2 supplier) {
        this.supplier = supplier;
    }

    public synchronized Object a() {
        if (!made) {
            value = supplier.b();
            made = true;
        }
        return value;
    }
}
