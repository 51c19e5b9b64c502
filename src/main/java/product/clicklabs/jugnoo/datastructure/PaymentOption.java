package product.clicklabs.jugnoo.datastructure;

/**
 * How a ride is paid, with the number the server uses for it.
 */
public enum PaymentOption {
    CASH(1),
    PAYTM(2),
    STRIPE_CARDS(3),
    RAZOR_PAY(4),
    MPESA(5),
    SELCOM_PAY(6),
    THIWANI(7);

    private final int ordinal;

    PaymentOption(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }
}
