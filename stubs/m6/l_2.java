package m6;

/** Stand-in for the shrunk Kotlin library's function of one argument. */
public interface l_2 {
    Object f(Object obj);
}
