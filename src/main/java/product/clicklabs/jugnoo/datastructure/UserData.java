package product.clicklabs.jugnoo.datastructure;

/**
 * The signed-in user, as the server answered at login.
 */
public class UserData {
    public String accessToken;
    public String userName;
    public String userId = "";

    public UserData(String accessToken, String userName) {
        this.accessToken = accessToken;
        this.userName = userName;
    }
}
