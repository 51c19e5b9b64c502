package product.clicklabs.jugnoo.utils;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.Profile;

/**
 * The user's Facebook sign-in: signing out drops the Facebook session (token and profile).
 */
public class FacebookLoginHelper {

	private static FacebookLoginHelper instance;

	/**
	 * Signs the user out of Facebook. Nothing to do when the Facebook SDK was never started (no
	 * session can exist then).
	 */
	public static void logoutFacebook() {
		if (FacebookSdk.isInitialized()) {
			AccessToken.setCurrentAccessToken(null);
			Profile.setCurrentProfile(null);
		}
	}

	/**
	 * Drops the helper kept for the screen that signed in.
	 */
	public static void clearInstance() {
		instance = null;
	}
}
