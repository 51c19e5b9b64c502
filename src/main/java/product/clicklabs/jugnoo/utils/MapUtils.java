package product.clicklabs.jugnoo.utils;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MapUtils {

	private static final double EARTH_RADIUS_METRES = 6371009.0;

	/**
	 * Great-circle distance between two points, in metres.
	 */
	public static double distance(LatLng start, LatLng end) {
		double lat1 = Math.toRadians(start.latitude);
		double lat2 = Math.toRadians(end.latitude);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(end.longitude - start.longitude);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS_METRES * Math.asin(Math.min(1.0, Math.sqrt(a)));
	}

	/**
	 * The points of the first route of a directions answer (its overview polyline, decoded). An
	 * answer without a route gives an empty list.
	 */
	public static List<LatLng> getLatLngListFromPath(String result) {
		try {
			JSONArray routes = new JSONObject(result).getJSONArray("routes");
			if (routes.length() > 0) {
				return decodePolyline(routes.getJSONObject(0).getJSONObject("overview_polyline").getString("points"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<>();
	}

	/**
	 * Decodes an encoded polyline: each value is a zig-zag signed delta in 1e-5 degrees, written in
	 * 5-bit chunks offset by 63, lowest chunk first, 0x20 set on every chunk but the last.
	 */
	private static List<LatLng> decodePolyline(String encoded) {
		List<LatLng> points = new ArrayList<>();
		int index = 0, lat = 0, lng = 0;
		while (index < encoded.length()) {
			int[] delta = new int[2];
			for (int k = 0; k < 2; k++) {
				int shift = 0, value = 0, chunk;
				do {
					chunk = encoded.charAt(index++) - 63;
					value |= (chunk & 0x1f) << shift;
					shift += 5;
				} while (chunk >= 0x20);
				delta[k] = (value & 1) != 0 ? ~(value >> 1) : (value >> 1);
			}
			lat += delta[0];
			lng += delta[1];
			points.add(new LatLng(lat / 1e5, lng / 1e5));
		}
		return points;
	}

	/**
	 * The first address of a geocoder's answer, or null when it has none.
	 */
	public static GeocodeAddress parseGeocodeResponse(String response) {
		try {
			JSONArray results = new JSONObject(response).getJSONArray("results");
			if (results.length() > 0) {
				return new GeocodeAddress(results.getJSONObject(0).getString("formatted_address"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static class GeocodeAddress {
		private final String address;

		GeocodeAddress(String address) {
			this.address = address;
		}

		public String getAddress() {
			return address;
		}
	}
}
