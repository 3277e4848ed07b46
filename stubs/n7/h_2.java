package n7;

import java.io.File;

/** Stand-in for the shrunk Kotlin library's file helpers: hands on to kotlin.io. */
public final class h_2 {
    public static void H(File file, byte[] bytes) {
        kotlin.io.FilesKt.writeBytes(file, bytes);
    }
}
