package b6;

/** Stand-in for the shrunk Kotlin library's pair: hands on to kotlin.Pair. */
public final class d_2 {
    public final kotlin.Pair<Object, Object> pair;

    public d_2(Object first, Object second) {
        this.pair = new kotlin.Pair<>(first, second);
    }
}
