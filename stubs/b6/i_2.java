package b6;

/** Stand-in for the shrunk Kotlin library's unit value: kotlin.Unit. */
public final class i_2 {
    public static final Object a = kotlin.Unit.INSTANCE;
}
