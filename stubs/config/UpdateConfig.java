package config;

import n5.i_2;
import o5.m_2;
import o5.n_2;
import o5.o_2;

/**
 * Flutter engine stand-in: a named method channel. The app registers handler for the calls that
 * the Dart side sends (send), and a(...) calls the Dart side, played by whatever sets dart.
 */
public final class UpdateConfig {
    public final String name;
    public n_2 handler;
    public n_2 dart;

    public UpdateConfig(String name) {
        this.name = name;
    }

    /** Calls method on the Dart side; callback, when given, gets its answer. */
    public void a(String method, Object arguments, o_2 callback) {
        if (dart != null) dart.onMethodCall(new m_2(method, arguments), callback != null ? callback : new i_2());
    }

    /** A call from the Dart side: the registered handler answers it, or it is not implemented. */
    public i_2 send(String method, Object arguments) {
        i_2 reply = new i_2();
        if (handler == null) reply.a();
        else handler.onMethodCall(new m_2(method, arguments), reply);
        return reply;
    }
}
