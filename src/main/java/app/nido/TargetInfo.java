/*
 * Carries a single int that selects which user-agent value gets computed.
 */
package app.nido;

/**
 * Names which piece of user-agent information to read. The kind selects the branch that
 * computes the value.
 */
public final class TargetInfo {
    public final int kind;

    public TargetInfo(int kind) {
        this.kind = kind;
    }
}
