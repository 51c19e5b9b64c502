package product.clicklabs.jugnoo.datastructure;

/**
 * The flags of the pushes that the home screen is sent.
 */
public enum PushFlags {
    INITIATE_PAYTM_RECHARGE(300),
    CHAT_MESSAGE(301),
    BID_RECEIVED(302),
    MPESA_PAYMENT_SUCCESS(303),
    MPESA_PAYMENT_FAILURE(304);

    private final int ordinal;

    PushFlags(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }
}
