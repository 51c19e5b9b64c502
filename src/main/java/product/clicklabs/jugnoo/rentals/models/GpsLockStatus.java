package product.clicklabs.jugnoo.rentals.models;

/**
 * The states of a rented bike's lock: settled (LOCK, UNLOCK, END_RIDE_LOCK, UNLOCK_FAILED) and
 * asked for by the customer, until the bike reports back (REQ_*).
 */
public enum GpsLockStatus {
    LOCK(0),
    UNLOCK(1),
    REQ_LOCK(2),
    REQ_UNLOCK(3),
    REQ_END_RIDE_LOCK(4),
    END_RIDE_LOCK(5),
    UNLOCK_FAILED(6);

    private final int ordinal;

    GpsLockStatus(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }
}
