package product.clicklabs.jugnoo.home.trackinglog;

/**
 * The kind of an entry in the ride's tracking log, as a number stored with the entry.
 */
public enum TrackingLogModeValue {
    RESET(0);

    private final int ordinal;

    TrackingLogModeValue(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }
}
