package product.clicklabs.jugnoo.home.models;

/**
 * Which screen the ride end opens over the home screen: the ride's invoice, or paying online.
 */
public enum RideEndFragmentMode {
    INVOICE,
    ONLINE_PAYMENT
}
