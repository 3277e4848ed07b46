package t6;

/** Stand-in for the shrunk Kotlin library's text helpers: hands on to kotlin.text. */
public final class i_2 {
    public static boolean D(CharSequence text) {
        return kotlin.text.StringsKt.isBlank(text);
    }
}
