package o5;

import java.util.Map;

/** Flutter engine stand-in: one method call, its method in a and its arguments in b. */
public final class m_2 {
    public final String a;
    public final Object b;

    public m_2(String method, Object arguments) {
        this.a = method;
        this.b = arguments;
    }

    /** The argument under key, or null when there are no arguments. */
    public Object a(String key) {
        return b == null ? null : ((Map<?, ?>) b).get(key);
    }
}
