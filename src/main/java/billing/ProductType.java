/*
 * ProductInfo.type takes one of these two values.
 */
package billing;

/** The kind of a product: a one-time purchase or a subscription. */
public enum ProductType {
    INAPP,
    SUBS
}
