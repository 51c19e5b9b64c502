package product.clicklabs.jugnoo.datastructure;

/**
 * The state of a ride (engagement), by the server's number for it.
 */
public enum EngagementStatus {
    ENDED(4);

    private final int ordinal;

    EngagementStatus(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }
}
