/*
 * Immutable description of one published build as returned by the update manifest fetch, compared
 * by value across all six fields.
 */
package app.bridge;

import kotlin.jvm.internal.Intrinsics;

public final class Release {
    public final long build;
    public final String version;
    public final long sizeBytes;
    public final String sha256;
    public final String certificate;
    /**
     * Compared with the device SDK level when the check decides whether the release is
     * incompatible.
     */
    public final int minSdk;

    public Release(long build, String version, long sizeBytes, String sha256, String certificate, int minSdk) {
        this.build = build;
        this.version = version;
        this.sizeBytes = sizeBytes;
        this.sha256 = sha256;
        this.certificate = certificate;
        this.minSdk = minSdk;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Release)) return false;
        Release other = (Release) obj;
        if (build != other.build) return false;
        if (!Intrinsics.areEqual(version, other.version)) return false;
        if (sizeBytes != other.sizeBytes) return false;
        if (!Intrinsics.areEqual(sha256, other.sha256)) return false;
        if (!Intrinsics.areEqual(certificate, other.certificate)) return false;
        return minSdk == other.minSdk;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order as hash times 31 plus the next field's hash,
        // starting from build, so it covers the same fields that equals compares.
        return Integer.hashCode(minSdk) + ((certificate.hashCode() + ((sha256.hashCode() + ((Long.hashCode(sizeBytes) + ((version.hashCode() + (Long.hashCode(build) * 31)) * 31)) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        // The text uses the shorter keys size and sha for sizeBytes and sha256.
        return "Release(build=" + build + ", version=" + version + ", size=" + sizeBytes + ", sha=" + sha256 + ", certificate=" + certificate + ", minSdk=" + minSdk + ")";
    }
}
