package product.clicklabs.jugnoo.utils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class MapLatLngBoundsCreator {

	/**
	 * The builder's bounds, grown around their centre when their diagonal is shorter than
	 * minDiagonal metres, so that one point or points close together don't zoom the map all the
	 * way in.
	 */
	public static LatLngBounds createBoundsWithMinDiagonal(LatLngBounds.Builder builder, double minDiagonal) {
		LatLngBounds bounds = builder.build();
		double diagonal = MapUtils.distance(bounds.southwest, bounds.northeast);
		if (diagonal >= minDiagonal) {
			return bounds;
		}
		LatLng center = bounds.getCenter();
		// half the diagonal each way, split evenly between north-south and east-west
		double halfSide = minDiagonal / (2 * Math.sqrt(2));
		double dLat = Math.toDegrees(halfSide / 6371009.0);
		double dLng = dLat / Math.max(Math.cos(Math.toRadians(center.latitude)), 1e-6);
		return bounds.including(new LatLng(center.latitude - dLat, center.longitude - dLng))
				.including(new LatLng(center.latitude + dLat, center.longitude + dLng));
	}
}
