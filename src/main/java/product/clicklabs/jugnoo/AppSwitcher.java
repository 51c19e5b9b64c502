package product.clicklabs.jugnoo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;

import product.clicklabs.jugnoo.utils.Prefs;

/**
 * Moves the user to another of the app's services: the service becomes the last opened one and
 * the app starts again from the splash screen, which signs in for it at the position given.
 */
public class AppSwitcher {

	public void switchApp(Activity activity, String clientId, Uri data, LatLng latLng, Bundle extras) {
		Prefs.with(activity).save("last_opened_client_id", clientId);
		Intent intent = new Intent(activity, SplashNewActivity.class);
		intent.setData(data);
		if (extras != null) {
			intent.putExtras(extras);
		}
		intent.putExtra("client_id", clientId);
		if (latLng != null) {
			intent.putExtra("latitude", latLng.latitude);
			intent.putExtra("longitude", latLng.longitude);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.finish();
	}
}
