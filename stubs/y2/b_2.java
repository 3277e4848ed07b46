package y2;

/** Play in-app update stand-in: holds the shared update component. */
public final class b_2 {
    public static n5.j_2 g;
}
