package product.clicklabs.jugnoo.datastructure;

/**
 * Whom the app serves: the passenger booking rides.
 */
public enum UserMode {
    PASSENGER
}
