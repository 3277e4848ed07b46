package c6;

import java.util.Map;

import b6.d_2;

/** Stand-in for the shrunk Kotlin library's map builder: kotlin.collections.mapOf over the pairs. */
public final class p_2 {
    public static Map<Object, Object> f0(d_2[] pairs) {
        kotlin.Pair<Object, Object>[] unwrapped = new kotlin.Pair[pairs.length];
        for (int i = 0; i < pairs.length; i++) unwrapped[i] = pairs[i].pair;
        return kotlin.collections.MapsKt.mapOf(unwrapped);
    }
}
