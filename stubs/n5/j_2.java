package n5;

import l1.a_2;
import y2.e_2;
import kotlin.Lazy;
import kotlin.LazyKt;

/** Play in-app update stand-in: the shared update component; h provides the update manager. */
public final class j_2 {
    public final Lazy h;

    public j_2(a_2 context) {
        this.h = LazyKt.lazy(() -> new e_2(context));
    }
}
