package x2;

/** Play in-app update stand-in: the listener of a failed request. */
public interface d_2 {
    void d(Exception e);
}
