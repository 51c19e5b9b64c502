package product.clicklabs.jugnoo.retrofit.model;

/**
 * The campaigns the server offers at the pickup (held by AutoData).
 */
public class Campaigns {
}
