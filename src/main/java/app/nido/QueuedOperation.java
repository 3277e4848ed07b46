/*
 * Holds one queued entry already split into an operation and its value, together with the "!"
 * pattern that separates them in the stored text.
 */
package app.nido;

import java.util.regex.Pattern;

/**
 * One queued entry, stored as "operation!value" and split into its two parts.
 */
public final class QueuedOperation {
    /** The separator between the operation and its value. */
    public static final Pattern pattern = Pattern.compile("!", Pattern.LITERAL);

    public final String operation;
    public final String value;

    public QueuedOperation(String operation, String value) {
        this.operation = operation;
        this.value = value;
    }
}
