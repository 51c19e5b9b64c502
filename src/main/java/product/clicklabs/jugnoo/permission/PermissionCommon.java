package product.clicklabs.jugnoo.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * The app's runtime permissions.
 */
public class PermissionCommon {

	/**
	 * Whether the user has granted this permission (a Manifest.permission name) to the app.
	 */
	public static boolean isGranted(String permission, Context context) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}
}
