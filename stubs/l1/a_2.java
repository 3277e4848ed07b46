package l1;

import android.content.Context;

/** Play in-app update stand-in: holds the context the update component works in. */
public final class a_2 {
    public final Context a;

    public a_2(Context context) {
        this.a = context;
    }
}
