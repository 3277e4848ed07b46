package y2;

import android.app.PendingIntent;

/**
 * Play in-app update stand-in: update info, a the latest build, b the availability status, c the
 * flow's pending intent, d whether the flow was already started for this info.
 */
public final class a_2 {
    public final Integer a;
    public final int b;
    public final PendingIntent c;
    public boolean d;

    public a_2(Integer latestBuild, int status, PendingIntent flow) {
        this.a = latestBuild;
        this.b = status;
        this.c = flow;
    }
}
