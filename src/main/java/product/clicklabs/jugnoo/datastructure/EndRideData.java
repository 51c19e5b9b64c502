/*
 * Holds the end-of-ride summary: fare parts, payments, discounts, times, tags and driver details.
 * The constructor takes nearly every value at once and derives a few. It moves the applied
 * discounts into its own list, emptying the caller's list, and rebuilds totalFare as the fare
 * before discount while finalFare keeps the amount received. It also switches payment mode 0 to 1
 * when a discount exists and sums grandTotal from the parts. Flags, driver id and tip are filled
 * later through setters; the other values are read through getters or directly as public fields.
 */
package product.clicklabs.jugnoo.datastructure;

import java.util.ArrayList;
import java.util.Locale;

import product.clicklabs.jugnoo.home.HomeUtil;
import product.clicklabs.jugnoo.home.models.VehicleIconSet;

public class EndRideData {

	private VehicleIconSet vehicleIconSet;
	private String serviceArea, tripNote, paymentMethod, invoiceNumber, receiptUrl, startTime, endTime, pickupTime, dropTime, createdAt, promoName, cancelMessage;
	private int rideRating, passengerCount, waitingMinutes, vehicleTypeId, paymentAttempts, fareVersion, rideStatus, customerRating;
	public double distanceFare;
	private double platformFee, refundAmount, promoDiscount, surgeAmount, loyaltyPoints;
	private ArrayList<String> rideTags;
	/**
	 * A list owned by this object. The constructor fills it from the caller's list and then clears
	 * that list.
	 */
	public ArrayList<DiscountType> appliedDiscounts;
	public String engagementId, driverName, vehicleNumber, pickupLocation, dropLocation, couponCode, paymentStatus, invoiceUrl;
	/**
	 * After the constructor, totalFare may differ from the value passed in: it becomes the
	 * received total plus the discount whenever both are above -1.
	 */
	public double baseFare, timeFare, tollCharge, waitingCharge, nightCharge, tax, cancellationFee, convenienceCharge, totalFare, discountAmount;
	public double walletAmount, tipAmount;
	public double surgeCharge, paidInCash, paidUsingWallet, paidUsingPaytm, toPay, grandTotal;
	/** The fare as charged (after the discount), the currency it is in, and the subscription plan offered with the invoice. */
	public double finalFare, starPlanAmount;
	/**
	 * The constructor does not set currency, starPlanId, starPlanName, iconUrl or driverId. They
	 * stay null until assigned directly or, for driverId, through setDriverDetails.
	 */
	public String currency, starPlanId, starPlanName, iconUrl, driverId;
	private int showPayOnline, tipStatus, tipEnabled, isPooled;
	public ArrayList<DiscountType> discountTypes;
	public int paymentMode;

	/**
	 * vehicleNumber and appliedDiscounts must not be null, since the first is uppercased and the
	 * second is copied and then cleared.
	 */
	public EndRideData(String engagementId, String driverName, String vehicleNumber, String pickupLocation,
                       String dropLocation, String couponCode, String paymentStatus, String invoiceUrl,
					   double baseFare, double timeFare, double waitingCharge, double tollCharge, double nightCharge,
					   double tax, double convenienceCharge, double totalFare, double discountAmount, double walletAmount,
					   double tipAmount, ArrayList<DiscountType> appliedDiscounts, int paymentMode, double cancellationFee, String dropLatLng,
					   String serviceArea, String tripNote, int waitingMinutes, String vehicleIconSet, int vehicleTypeId, double surgeCharge,
                       String paymentMethod, double paidInCash, double paidUsingWallet, double paidUsingPaytm, double toPay,
                       double loyaltyPoints, String promoName, int expressBooking, int fareVersion, String invoiceNumber, String receiptUrl,
                       String startTime, String endTime, ArrayList<String> rideTags, int rideStatus, int rideRating, int serviceType,
					   String pickupTime, String dropTime, String createdAt, double distanceFare, double refundAmount,
					   double promoDiscount, double surgeAmount, double platformFee, int customerRating, int paymentAttempts,
					   String cancelMessage, int passengerCount, double grandTotal, ArrayList<DiscountType> discountTypes) {
		this.engagementId = engagementId;
		this.driverName = driverName;
		this.vehicleNumber = vehicleNumber.toUpperCase(Locale.ENGLISH);
		this.pickupLocation = pickupLocation;
		this.dropLocation = dropLocation;
		this.couponCode = couponCode;
		this.paymentStatus = paymentStatus;
		this.invoiceUrl = invoiceUrl;
		this.baseFare = baseFare;
		this.distanceFare = distanceFare;
		this.timeFare = timeFare;
		this.waitingCharge = waitingCharge;
		this.tollCharge = tollCharge;
		this.nightCharge = nightCharge;
		this.tax = tax;
		this.cancellationFee = cancellationFee;
		this.convenienceCharge = convenienceCharge;
		this.totalFare = totalFare;
		this.finalFare = totalFare;
		this.discountAmount = discountAmount;
		this.walletAmount = walletAmount;
		this.tipAmount = tipAmount;
		this.rideRating = rideRating;
		this.passengerCount = passengerCount;
		// Copies before clearing, so this object keeps the discounts while the caller's list ends
		// up empty. A caller that reuses that list for another invoice starts from nothing.
		this.appliedDiscounts = new ArrayList<>();
		this.appliedDiscounts.addAll(appliedDiscounts);
		appliedDiscounts.clear();
		// For example, a received totalFare of 90 and a discount of 10 give totalFare 100, while
		// finalFare stays 90. A discount of -1 fails the check and leaves totalFare at 90.
		if(totalFare > -1 && discountAmount > -1){
			this.totalFare = totalFare + discountAmount;
		}
		
		this.paymentMode = paymentMode;
		// Tests the stored discount. Mode 0 with a discount of 15 becomes 1; mode 0 with a
		// discount of 0 stays 0; any other mode is kept as given.
		if(paymentMode == 0 && this.discountAmount > 0) {
			this.paymentMode = 1;
		}

        this.surgeCharge = surgeCharge;
		this.serviceArea = serviceArea;
		this.tripNote = tripNote;
		this.waitingMinutes = waitingMinutes;
		this.vehicleIconSet = HomeUtil.getVehicleIconSet(vehicleIconSet);
		this.vehicleTypeId = vehicleTypeId;
		this.paymentMethod = paymentMethod;
        this.paidInCash = paidInCash;
        this.paidUsingWallet = paidUsingWallet;
        this.paidUsingPaytm = paidUsingPaytm;
        this.toPay = toPay;
        this.paymentMethod = paymentMethod;
        this.fareVersion = fareVersion;
		this.invoiceNumber = invoiceNumber;
		this.receiptUrl = receiptUrl;
		this.startTime = startTime;
		this.endTime = endTime;
		this.rideTags = rideTags;
		this.rideStatus = rideStatus;
		this.pickupTime = pickupTime;
		this.dropTime = dropTime;
		this.createdAt = createdAt;
		this.loyaltyPoints = loyaltyPoints;
		this.promoName = promoName;
		this.paymentAttempts = paymentAttempts;
		this.cancelMessage = cancelMessage;
		this.refundAmount = refundAmount;
		this.promoDiscount = promoDiscount;
		this.surgeAmount = surgeAmount;
		this.platformFee = platformFee;
		this.customerRating = customerRating;
		this.discountTypes = discountTypes;
		// grandTotal is always derived here from the stored parts. For example, base 50, time 10,
		// waiting 5, toll 5, distance 30 and all others 0 give 50 + 10 + 5 + 5 + 30 = 100.
		this.grandTotal = this.baseFare + this.timeFare + this.waitingCharge + promoDiscount + this.tollCharge +
				this.surgeCharge + this.distanceFare + refundAmount + surgeAmount;
	}

	public VehicleIconSet getVehicleIconSet() {
		return vehicleIconSet;
	}

	public int getWaitingMinutes() {
		return waitingMinutes;
	}

	/**
	 * Stores vehicleNumber as given, without the English uppercasing that the constructor applies.
	 */
	public void setDriverAndVehicle(String driverName, String vehicleNumber) {
		this.driverName = driverName;
		this.vehicleNumber = vehicleNumber;
	}

	public void setRefundAmount(double refundAmount) {
		this.refundAmount = refundAmount;
	}

	public void setRideStatus(int rideStatus) {
		this.rideStatus = rideStatus;
	}

	public String getPickupTime() {
		return pickupTime;
	}

	public String getDropTime() {
		return dropTime;
	}

	public double getRefundAmount() {
		return refundAmount;
	}

	public String getPaymentMethod() {
		return paymentMethod;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public ArrayList<String> getRideTags() {
		return rideTags;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public String getReceiptUrl() {
		return receiptUrl;
	}

	public int getPaymentAttempts() {
		return paymentAttempts;
	}

	public int getVehicleTypeId() {
		return vehicleTypeId;
	}

	public String getPromoName() {
		return promoName;
	}

	public double getPromoDiscount() {
		return promoDiscount;
	}

	public double getSurgeAmount() {
		return surgeAmount;
	}

	public double getLoyaltyPoints() {
		return loyaltyPoints;
	}

	public String getCancelMessage() {
		return cancelMessage;
	}

	public int getRideRating() {
		return rideRating;
	}

	public String getServiceArea() {
		return serviceArea;
	}

	public int getCustomerRating() {
		return customerRating;
	}

	public int getRideStatus() {
		return rideStatus;
	}

	public int getPassengerCount() {
		return passengerCount;
	}

	public int getFareVersion() {
		return fareVersion;
	}

	/**
	 * Replaces a null list with a new empty one and keeps it. Later calls return that same list,
	 * and callers may add to it.
	 */
	public ArrayList<DiscountType> getDiscountTypes() {
		if(discountTypes == null){
			discountTypes = new ArrayList<>();
		}
		return discountTypes;
	}

	public String getInvoiceNumber() {
		return invoiceNumber;
	}

	public double getPlatformFee() {
		return platformFee;
	}

	public String getTripNote() {
		return tripNote;
	}

	public String getEngagementId() {
		return engagementId;
	}

	public double getAmountToPay() {
		return toPay;
	}

	public double getFinalFare() {
		return finalFare;
	}

	public String getCurrency() {
		return currency;
	}

	public int getPaymentMode() {
		return paymentMode;
	}

	public double getTipAmount() {
		return tipAmount;
	}

	public void setDriverTipAmount(double tipAmount) {
		this.tipAmount = tipAmount;
	}

	public int getTipStatus() {
		return tipStatus;
	}

	public int getTipEnabled() {
		return tipEnabled;
	}

	public int getShowPayOnline() {
		return showPayOnline;
	}

	public int getIsPooled() {
		return isPooled;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	/** Sets what the invoice answer tells besides the fare: pay online, tipping, pooled. */
	public void setFlags(int showPayOnline, int tipStatus, int tipEnabled, int isPooled) {
		this.showPayOnline = showPayOnline;
		this.tipStatus = tipStatus;
		this.tipEnabled = tipEnabled;
		this.isPooled = isPooled;
	}

	/**
	 * Sets driverId, which the constructor never fills, and overwrites the driverName given at
	 * construction.
	 */
	public void setDriverDetails(String driverId, String driverName) {
		this.driverId = driverId;
		this.driverName = driverName;
	}
}
