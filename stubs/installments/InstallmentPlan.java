package installments;

/** Stand-in for the store's billing library data: a subscription's installment plan, the committed payments and their count. */
public final class InstallmentPlan {
    public final long commitments;
    public final int count;

    public InstallmentPlan(long commitments, int count) {
        this.commitments = commitments;
        this.count = count;
    }
}
