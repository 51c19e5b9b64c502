package product.clicklabs.jugnoo.datastructure;

/**
 * A discount applied to a finished ride's fare (held by EndRideData).
 */
public class DiscountType {
}
