/*
 * One numbered segment of a ride's route, from a source point to a destination point, with each
 * point available as a LatLng. equals treats two segments as the same when their sequence numbers
 * match and each pair of endpoints lies within 10 of each other by MapUtils.distance, so points
 * that moved slightly still compare equal.
 */
package product.clicklabs.jugnoo.datastructure;

import com.google.android.gms.maps.model.LatLng;

import product.clicklabs.jugnoo.utils.MapUtils;

public class RidePath {

	public int sequenceNumber;
	public double sourceLatitude, sourceLongitude, destinationLatitude, destinationLongitude;

	public RidePath(int sequenceNumber, double sourceLatitude, double sourceLongitude, double destinationLatitude, double destinationLongitude) {
		this.sequenceNumber = sequenceNumber;
		this.sourceLatitude = sourceLatitude;
		this.sourceLongitude = sourceLongitude;
		this.destinationLatitude = destinationLatitude;
		this.destinationLongitude = destinationLongitude;
	}

	public LatLng getDestinationLatLng() {
		return new LatLng(destinationLatitude, destinationLongitude);
	}

	public LatLng getStartLatLng() {
		return new LatLng(sourceLatitude, sourceLongitude);
	}

	/**
	 * For example, two segments numbered 4 whose starts are 3 apart and whose ends are 8 apart are
	 * equal. If either distance is above 10, or the numbers differ, they are not.
	 */
	@Override
	public boolean equals(Object object) {
		if(object instanceof RidePath){
			if(sequenceNumber == ((RidePath) object).sequenceNumber && MapUtils.distance(getStartLatLng(),
					((RidePath) object).getStartLatLng()) <= 10 && MapUtils.distance(getDestinationLatLng(),
					((RidePath) object).getDestinationLatLng()) <= 10){
				return true;
			}
		}
		return false;
	}
}
