/*
 * Holds data about one driver and the vehicle, and places that driver on a Google map. The
 * constructors differ in how much they fill: the longest also resolves the vehicle icon set, keeps
 * the default ETA or promo text when given empty strings, and writes the selected card to
 * preferences. addMarker draws a marker at once with an icon from createMarkerIcon and, when an
 * image URL is given, swaps in the downloaded picture later through a Picasso target kept in a
 * field. Identity rests on driverId alone, compared without regard to case in both equals and
 * hashCode.
 */
package product.clicklabs.jugnoo.datastructure;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Locale;

import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.home.HomeUtil;
import product.clicklabs.jugnoo.home.models.VehicleIconSet;
import product.clicklabs.jugnoo.t20.models.Schedule;
import product.clicklabs.jugnoo.utils.BitmapUtils;
import product.clicklabs.jugnoo.utils.CustomMapMarkerCreator;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.Utils;

import production.ping.customer.R;

public class DriverInfo {

	/**
	 * Holds the target that addMarker hands to the image loader, so it stays strongly referenced
	 * for this object's life. A later addMarker call replaces it with the new target.
	 */
	private Target picassoTarget;

	/**
	 * Default kept by the long constructor when it receives an empty promo code. An empty string
	 * keeps this text, while null replaces it with null.
	 */
	public String promoCode = "No Promo Code applied";
	public String driverId, driverName, phone, vehicleModel, rank, plateNumber, imageUrl, couponCode, brandingStatus;
	public LatLng latLng;
    /**
     * eta starts at "10" and keeps that value unless setEta runs. The long constructor calls
     * setEta only when the value is not empty.
     */
    private String eta = "10", brandName, operatorName, vehicleColor, vehicleMake;
    private Double tipAmount;
	/**
	 * These start as empty lists, but the constructors and setTags assign the caller's list
	 * itself, not a copy, and that list may be null.
	 */
	private ArrayList<Integer> regionIds = new ArrayList<>();
	private ArrayList<String> tags = new ArrayList<>();
	private double distance;
    private int seats, rideType, totalRides, cancellationCount, rideCount, maxPassengers, vehicleCapacity, serviceType, estimatedMinutes;
    private VehicleIconSet vehicleIconSet;
    private Schedule schedule;
    private double bearing;
    /**
     * sharingText starts as "", so getSharingText gives a non-null value until setSharingText
     * stores something else.
     */
    private String cancellationTime, currency, sharingText = "";
    private ArrayList<String> sharedRides = new ArrayList<>();
    /**
     * Integer codes are stored as received. paymentMethod is filled only by the 18-argument
     * constructor, and preferredPaymentMode only by the long one.
     */
    private int vehicleType, paymentMethod, preferredPaymentMode, isPooledRide, chatEnabled, operatorId, isCorporateRide, gpsLockStatus, tipStatus;

	/**
	 * Only the id is set; latLng stays null and eta stays "10". This is enough for equals and
	 * hashCode, which read nothing else.
	 */
	public DriverInfo(String driverId) {
		this.driverId = driverId;
	}

	/**
	 * Places the driver at 0,0 and sets rank to "4". plateNumber must not be null. It is
	 * uppercased with the English locale so the result does not depend on the device locale; for
	 * example, "ab12cd" becomes "AB12CD".
	 */
	public DriverInfo(String driverId, String driverName, String phone, String vehicleModel, String plateNumber, int vehicleType) {
		this.driverId = driverId;
		this.latLng = new LatLng(0d, 0d);
		this.driverName = driverName;
		this.phone = phone;
		this.vehicleModel = vehicleModel;
		this.rank = "4";
		this.plateNumber = plateNumber.toUpperCase(Locale.ENGLISH);
        this.vehicleType = vehicleType;
	}

	public void setMaxPassengers(int maxPassengers) {
		this.maxPassengers = maxPassengers;
	}
	
	public void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
	}
	
	public void setTipAmount(Double tipAmount) {
		this.tipAmount = tipAmount;
	}

	/**
	 * Resolves the name through HomeUtil. createMarkerIcon reads the result whenever it is not
	 * drawing the loader icon.
	 */
	public void setVehicleIconSet(String vehicleIconSetName) {
        vehicleIconSet = new HomeUtil().getVehicleIconSet(vehicleIconSetName);
    }
    
    /**
     * getOrdinal returns the code given here, not Enum.ordinal(). CASH gives 1 and BOTH gives 2,
     * while their built-in ordinals are 0 and 1.
     */
    public enum PaymentMethod{
        CASH(1),
        BOTH(2);

        private int ordinal;

        PaymentMethod(int ordinal) {
            this.ordinal = ordinal;
        }

        public int getOrdinal() {
            return ordinal;
        }
    }
    
	/**
	 * Unlike the long constructor, this one sets paymentMethod, distance, region ids, branding
	 * status and ride count. It leaves eta at "10" and vehicleIconSet null, so setVehicleIconSet
	 * has to run before addMarker is called without an image URL.
	 */
	public DriverInfo(String driverId, double latitude, double longitude, String driverName, String phone, String carImage, String vehicleModel, 
			String rank, String plateNumber, int vehicleType, double distance, int paymentMethod, ArrayList<Integer> regionIds, String brandingStatus,
				 int operatorId, int rideCount, String vehicleMake, String vehicleColor) {
		this.driverId = driverId;
		this.latLng = new LatLng(latitude, longitude);
		this.driverName = driverName;
		this.phone = phone;
		this.vehicleModel = vehicleModel;
		this.rank = rank;
		this.plateNumber = plateNumber.toUpperCase(Locale.ENGLISH);
        this.distance = distance;
        this.regionIds = regionIds;
		this.brandingStatus = brandingStatus;
		this.operatorId = operatorId;
		this.rideCount = rideCount;
		this.vehicleType = vehicleType;
		this.paymentMethod = paymentMethod;
		this.vehicleMake = vehicleMake;
		this.vehicleColor = vehicleColor;
	}
	
	/**
	 * promoCode and eta are checked before use. "" keeps the defaults, while null passes the check
	 * ("".equalsIgnoreCase(null) is false) and is stored. The icon set name is resolved once here
	 * through HomeUtil.
	 */
	public DriverInfo(Context context, String driverId, double latitude, double longitude, String driverName, String phone, String carImage,
					  String vehicleModel, String rank, String plateNumber, int freeRide, String promoCode, String eta,
					  double fixedFare, int preferredPaymentMode, Schedule schedule, int vehicleType, String vehicle_icon_set,
					  String cancellationTime, int cancellationCharge, int isPooledRide, String couponCode, ArrayList<String> tags,
					  double bearing, int chatEnabled, int operatorId, String currency, String operatorName,
					  Double tipAmount, int isCorporateRide, String selectedStripeCard, int rideType, int gpsLockStatus,
					  String vehicleColor, String vehicleMake) {
		this.driverId = driverId;
        this.latLng = new LatLng(latitude, longitude);
		this.driverName = driverName;
		this.phone = phone;
		this.vehicleModel = vehicleModel;
		this.rank = rank;
		this.plateNumber = plateNumber.toUpperCase(Locale.ENGLISH);
		if(!"".equalsIgnoreCase(promoCode)){
			this.promoCode = promoCode;
		}
		if(!"".equalsIgnoreCase(eta)) {
			setEta(eta);
		}
        this.preferredPaymentMode = preferredPaymentMode;
        this.schedule = schedule;
        this.vehicleType = vehicleType;
        this.vehicleIconSet = new HomeUtil().getVehicleIconSet(vehicle_icon_set);
        this.cancellationTime = cancellationTime;
		this.isPooledRide = isPooledRide;
		this.couponCode = couponCode;
		this.tags = tags;
		this.bearing = bearing;
        this.chatEnabled = chatEnabled;
		this.operatorId = operatorId;
		this.currency = currency;
		this.operatorName = operatorName;
		this.tipAmount = tipAmount;
		this.isCorporateRide = isCorporateRide;
		// Writes to shared preferences under "selected_stripe_card" each time this constructor
		// runs. The last driver built this way decides the stored value, even if the object is
		// later discarded.
		Prefs.with(context).save("selected_stripe_card", selectedStripeCard);
		this.rideType = rideType;
		this.gpsLockStatus = gpsLockStatus;
		this.vehicleColor = vehicleColor;
		this.vehicleMake = vehicleMake;
	}

	/**
	 * With isLoadingVehicle, the same loader drawable is used whatever the vehicle. Otherwise the
	 * icon comes from vehicleIconSet, which must not be null. The e-rickshaw set alone goes
	 * through getScaledMarkerBitmap with its own numbers; every other set goes through
	 * getMarkerBitmap.
	 */
	private Bitmap createMarkerIcon(Activity activity, boolean isLoadingVehicle){
		if (isLoadingVehicle){
			return CustomMapMarkerCreator.getScaledMarkerBitmap(activity, R.drawable.ic_vehicle_loader, 51, 71);
		}
		if (vehicleIconSet == VehicleIconSet.ERICKSHAW) {
			return CustomMapMarkerCreator.getScaledMarkerBitmap(activity, vehicleIconSet.getIconMarker(), 34, 52);
		} else {
			return CustomMapMarkerCreator.getMarkerBitmap(activity, vehicleIconSet.getIconMarker());
		}
	}

	/**
	 * Adds the marker at once and returns it. The icon is set on markerOptions first, so the
	 * caller's options object is changed. With a non-empty imageUrl the marker starts with the
	 * loader icon and the picture arrives asynchronously, so the returned marker may still show
	 * the loader.
	 */
	public Marker addMarker(String imageUrl, final Activity activity, GoogleMap googleMap, MarkerOptions markerOptions){
		if(!TextUtils.isEmpty(imageUrl)){
			markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createMarkerIcon(activity, true)));
			final Marker marker = googleMap.addMarker(markerOptions);
			// Requests the image at 27 by 34 dp. On success the bitmap is scaled by the dp_38
			// dimension and set as the icon, but only if the marker is still visible, so a marker
			// hidden before the load ends keeps the loader. A failed load, or an exception while
			// swapping, also leaves the loader in place.
			PicassoTools.into(MyApplication.getPicasso(activity).load(imageUrl).resize( Utils.dpToPx(activity, 27), Utils.dpToPx(activity, 34)),
					picassoTarget = new Target() {
						@Override
						public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
							try {
								if(marker!=null && marker.isVisible()) {
									marker.setIcon(BitmapDescriptorFactory
											.fromBitmap(BitmapUtils.scaleBitmap(bitmap,
													activity.getResources().getDimensionPixelSize(R.dimen.dp_38), true)));
								}
							} catch(Exception e){
							}
						}

						@Override
						public void onBitmapFailed(Drawable errorDrawable) {

						}

						@Override
						public void onPrepareLoad(Drawable placeHolderDrawable) {

						}
					});
			return marker;
		} else{
			markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createMarkerIcon(activity, false)));
			return googleMap.addMarker(markerOptions);
		}
	}

	public double getDistance() {
		return distance;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}

	public int getSeats() {
		return seats;
	}

	public int getEstimatedMinutes() {
		return estimatedMinutes;
	}

	/**
	 * Matches any DriverInfo whose driverId equals this one ignoring case, for example "D12" and
	 * "d12". A null argument, another type, or a null driverId on the argument throws inside the
	 * try and yields false.
	 */
	@Override
	public boolean equals(Object o) {
		try{
			if(((DriverInfo)o).driverId.equalsIgnoreCase(this.driverId)){
				return true;
			}
		} catch(Exception e){}
		return false;
	}

	/**
	 * Lowercases with the English locale, so ids that equals treats as the same (differing only in
	 * case) share a hash code. A null id hashes to 0.
	 */
	@Override
	public int hashCode() {
		return driverId == null ? 0 : driverId.toLowerCase(Locale.ENGLISH).hashCode();
	}

    public String getBrandName() {
        return brandName;
    }

    public String getEta() {
        return eta;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public int getMaxPassengers() {
        return maxPassengers;
    }

    public int getCancellationCount() {
        return cancellationCount;
    }

    public int getTotalRides() {
        return totalRides;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public int getServiceType() {
        return serviceType;
    }

    public int getRideCount() {
        return rideCount;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public int getRideType() {
        return rideType;
    }

    public ArrayList<Integer> getRegionIds() {
        return regionIds;
    }

	public int getVehicleCapacity() {
		return vehicleCapacity;
	}

	public Schedule getSchedule() {
		return schedule;
	}

	public void setPassengerCount(int passengerCount) {
	}

	public void setEta(String eta) {
		this.eta = eta;
	}

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

	@Override
	public String toString() {
		return "Id: " + driverId + "\nBranding Status: " + brandingStatus;
	}

	public Double getTipAmount() {
		// Null, zero, negative and NaN (no tip sent) amounts all come back as null, so callers
		// need only a null check.
		return tipAmount != null && tipAmount > 0 ? tipAmount : null;
	}

	public VehicleIconSet getVehicleIconSet() {
		return vehicleIconSet;
	}

	public String getVehicleColor() {
		return vehicleColor;
	}

	public String getVehicleMake() {
		return vehicleMake;
	}

	public String getDriverId() {
		return driverId;
	}

	public double getBearing() {
		return bearing;
	}

	public int getVehicleType() {
		return vehicleType;
	}

	public int getPaymentMethod() {
		return paymentMethod;
	}

	public int getPreferredPaymentMode() {
		return preferredPaymentMode;
	}

	public String getCancellationTime() {
		return cancellationTime;
	}

	public int getIsPooledRide() {
		return isPooledRide;
	}

	public int getChatEnabled() {
		return chatEnabled;
	}

	public int getOperatorId() {
		return operatorId;
	}

	public String getCurrency() {
		return currency;
	}

	public int getIsCorporateRide() {
		return isCorporateRide;
	}

	public int getGpsLockStatus() {
		return gpsLockStatus;
	}

	public void setGpsLockStatus(int gpsLockStatus) {
		this.gpsLockStatus = gpsLockStatus;
	}

	public String getSharingText() {
		return sharingText;
	}

	public void setSharingText(String sharingText) {
		this.sharingText = sharingText;
	}

	public ArrayList<String> getSharedRides() {
		return sharedRides;
	}

	public void setSharedRides(ArrayList<String> sharedRides) {
		this.sharedRides = sharedRides;
	}

	public int getTipStatus() {
		return tipStatus;
	}

	public void setTipStatus(int tipStatus) {
		this.tipStatus = tipStatus;
	}
}
