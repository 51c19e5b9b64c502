package product.clicklabs.jugnoo.datastructure;

/**
 * The reasons the user can give for cancelling a ride (held by AutoData).
 */
public class CancelOptionsList {
}
