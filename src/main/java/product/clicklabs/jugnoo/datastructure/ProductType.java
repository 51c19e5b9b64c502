package product.clicklabs.jugnoo.datastructure;

/**
 * The app's products, with the number the server uses for each.
 */
public enum ProductType {
    AUTO(0),
    FEED(1);

    private final int ordinal;

    ProductType(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }
}
