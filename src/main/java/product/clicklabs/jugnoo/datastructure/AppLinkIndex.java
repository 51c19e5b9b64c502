package product.clicklabs.jugnoo.datastructure;

/**
 * Where a deep link (a push's or an offer's deepindex) leads; -1 for nowhere.
 */
public enum AppLinkIndex {
    OPEN_COUPONS_DIALOG(1),
    OPEN_JEANIE(2),
    DELIVERY_CUSTOMER_PAGE(3),
    RIDE_HISTORY(4);

    private final int ordinal;

    AppLinkIndex(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }
}
