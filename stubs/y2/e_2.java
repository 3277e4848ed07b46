package y2;

import l1.a_2;

/**
 * Play in-app update stand-in: the update manager. The store is a service, so it answers "no
 * update" (status 1) unless a test's own call sets info or failure.
 */
public final class e_2 {
    public final a_2 context;
    public y2.a_2 info = new y2.a_2(null, 1, null);
    public Exception failure;

    public e_2(a_2 context) {
        this.context = context;
    }

    /** Asks for the update info: success gets it, failure gets the failed request. */
    public void a(kotlin.jvm.functions.Function1 success, x2.d_2 failure) {
        if (this.failure != null) failure.d(this.failure);
        else success.invoke(info);
    }
}
