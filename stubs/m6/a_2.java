package m6;

/** Stand-in for the shrunk Kotlin library's function of no arguments. */
public interface a_2 {
    Object b();
}
