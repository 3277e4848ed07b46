/*
 * Plain value holder for a subscription's installment plan: the committed payments and how many
 * installments there are.
 */
package billing;

/** A subscription's installment plan: committed payments and their count. */
public final class Installments {
    public final long commitments;
    public final int count;

    public Installments(long commitments, int count) {
        this.commitments = commitments;
        this.count = count;
    }
}
