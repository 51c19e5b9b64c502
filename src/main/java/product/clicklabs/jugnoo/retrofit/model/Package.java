package product.clicklabs.jugnoo.retrofit.model;

/**
 * A rental or subscription package that the user picked (held by AutoData).
 */
public class Package {
}
