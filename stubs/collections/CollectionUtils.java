package collections;

/** Stand-in for the shrunk Kotlin library's collection sizing: hands on to kotlin.collections. */
public final class CollectionUtils {
    public static int sizeOrDefault(Iterable<?> iterable) {
        return kotlin.collections.CollectionsKt.collectionSizeOrDefault(iterable, 10);
    }
}
