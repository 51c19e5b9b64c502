package product.clicklabs.jugnoo.retrofit.model;

/**
 * The fixed pickup points near the user, as the server lists them (held by AutoData).
 */
public class NearbyPickupRegions {
}
