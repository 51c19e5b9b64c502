package product.clicklabs.jugnoo.home.models;

/**
 * A region's ride type (Region.getRideType()), with the server's number for it.
 */
public enum RideTypeValue {
    NORMAL(1),
    POOL(2),
    BIKE_RENTAL(3);

    private final int ordinal;

    RideTypeValue(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }
}
