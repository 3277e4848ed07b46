package c6;

import java.util.List;

/** Stand-in for the shrunk Kotlin library's array helpers: hands on to kotlin.collections. */
public final class f_2 {
    public static <T> List<T> T(T[] array) {
        return kotlin.collections.ArraysKt.asList(array);
    }
}
