package product.clicklabs.jugnoo.utils;

import com.google.android.gms.maps.model.LatLng;

/**
 * Points between two positions, for moving a marker.
 */
public interface LatLngInterpolator {

	LatLng interpolate(float fraction, LatLng a, LatLng b);

	/**
	 * Straight in degrees, but across the 180th meridian the short way round.
	 */
	class LinearFixed implements LatLngInterpolator {
		@Override
		public LatLng interpolate(float fraction, LatLng a, LatLng b) {
			double lat = (b.latitude - a.latitude) * fraction + a.latitude;
			double lngDelta = b.longitude - a.longitude;
			if (Math.abs(lngDelta) > 180) {
				lngDelta -= Math.signum(lngDelta) * 360;
			}
			return new LatLng(lat, lngDelta * fraction + a.longitude);
		}
	}
}
