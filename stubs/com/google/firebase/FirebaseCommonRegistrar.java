package com.google.firebase;

/** Stand-in for a library registrar: makes a value safe for a user-agent entry. */
public final class FirebaseCommonRegistrar {
    /** Spaces and slashes separate user-agent entries, so both become underscores. */
    public static String safeValue(String value) {
        return value.replace(' ', '_').replace('/', '_');
    }
}
