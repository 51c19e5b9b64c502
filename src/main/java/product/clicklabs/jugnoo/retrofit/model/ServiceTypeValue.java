package product.clicklabs.jugnoo.retrofit.model;

/**
 * The ride types that a service type supports, with the server's number for each.
 */
public enum ServiceTypeValue {
    NORMAL(1),
    POOL(2),
    BIKE_RENTAL(3),
    RENTAL(4),
    OUTSTATION(5);

    private final int type;

    ServiceTypeValue(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
