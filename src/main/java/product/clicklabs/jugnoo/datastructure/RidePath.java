package product.clicklabs.jugnoo.datastructure;

import com.google.android.gms.maps.model.LatLng;

import product.clicklabs.jugnoo.utils.MapUtils;

/**
 * One numbered segment of a ride's route.
 */
public class RidePath {

	public int sequenceNumber;
	public double startLat, startLng, endLat, endLng;

	public RidePath(int sequenceNumber, double startLat, double startLng, double endLat, double endLng) {
		this.sequenceNumber = sequenceNumber;
		this.startLat = startLat;
		this.startLng = startLng;
		this.endLat = endLat;
		this.endLng = endLng;
	}

	public LatLng getEndLatLng() {
		return new LatLng(endLat, endLng);
	}

	public LatLng getStartLatLng() {
		return new LatLng(startLat, startLng);
	}

	@Override
	public boolean equals(Object object) {
		if(object instanceof RidePath){
			if(sequenceNumber == ((RidePath) object).sequenceNumber && MapUtils.distance(getStartLatLng(),
					((RidePath) object).getStartLatLng()) <= 10 && MapUtils.distance(getEndLatLng(),
					((RidePath) object).getEndLatLng()) <= 10){
				return true;
			}
		}
		return false;
	}
}
