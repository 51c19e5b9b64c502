package product.clicklabs.jugnoo.datastructure;

/**
 * What a push from the app's server is about (its "flag"), with the number the push carries.
 */
public enum PushFlags {
    RIDE_ACCEPTED(1),
    DRIVER_ARRIVED(2),
    RIDE_STARTED(3),
    RIDE_ENDED(4),
    REQUEST_FAILED(5),
    RIDE_SHARING(6),
    STATUS_CHANGED(7),
    JUGNOO_CASH_ADDED(8),
    DISPLAY_MESSAGE(9),
    INITIATE_PAYTM_RECHARGE(10),
    CHAT_MESSAGE(11),
    BID_RECEIVED(12),
    MPESA_PAYMENT_SUCCESS(13),
    MPESA_PAYMENT_FAILURE(14);

    private final int ordinal;

    PushFlags(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }
}
