package billing;

/** A subscription's installment plan: committed payments and their count. */
public final class Installments {
    public final long commitments;
    public final int count;

    public Installments(long commitments, int count) {
        this.commitments = commitments;
        this.count = count;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Installments)) return false;
        Installments other = (Installments) obj;
        return commitments == other.commitments && count == other.count;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(commitments) * 31 + count;
    }

    @Override
    public String toString() {
        return "Installments(commitments=" + commitments + ", count=" + count + ")";
    }
}
