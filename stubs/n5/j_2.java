package n5;

import l1.a_2;
import y2.e_2;
import z2.c_2;

/** Play in-app update stand-in: the shared update component; h provides the update manager. */
public final class j_2 {
    public final c_2 h;

    public j_2(a_2 context) {
        this.h = new c_2(() -> new e_2(context));
    }
}
