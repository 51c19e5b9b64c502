package product.clicklabs.jugnoo;

import product.clicklabs.jugnoo.datastructure.AutoData;
import product.clicklabs.jugnoo.datastructure.UserData;

/**
 * The signed-in user and the ride-booking state, shared by every screen.
 */
public class Data {
    public static UserData userData;
    public static AutoData autoData;
}
