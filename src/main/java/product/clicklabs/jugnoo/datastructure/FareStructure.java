/*
 * Holds a fare card and turns it into display text. formatFare shows either a supplied fare text
 * or the base fare with its currency. buildFareMessage joins a convenience-charge line and a
 * threshold-distance line, unless a non-empty extra message replaces both. getCurrency and
 * getDistanceUnit fill in values and store them when read.
 */
package product.clicklabs.jugnoo.datastructure;

import android.content.Context;
import android.text.TextUtils;

import java.text.DecimalFormat;

import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.utils.Utils;

import production.ping.customer.R;

public class FareStructure {
	private double baseFare;
	public double thresholdDistance;
	public double perKmRate, perMinRate, convenienceCharge;
	
	public FareStructure(double baseFare, double thresholdDistance, double perKmRate,
			double perMinRate, double waitingCharges, double waitingTimeCostThresh,
			double rideTimeCostThresh, double convenienceFees, boolean autosAvailable,
						 String fareText, String extraMessage,
						 int hideFareInfo, String currency, String distanceUnit) {
		this.baseFare = baseFare;
		this.thresholdDistance = thresholdDistance;
		this.perKmRate = perKmRate;
		this.perMinRate = perMinRate;
		this.convenienceCharge = convenienceFees;
		this.fareText = fareText;
		this.extraMessage = extraMessage;
		this.currency = currency;
		this.distanceUnit = distanceUnit;
	}
	
	private String fareText;
	private String extraMessage;
	private String currency;
	private String distanceUnit;

	/**
	 * A null currency is replaced by the app's default_currency string and stored, so later calls
	 * skip the lookup.
	 */
	public String getCurrency() {
		if(currency == null){
			currency = MyApplication.getInstance().getResources().getString(R.string.default_currency);
		}
		return currency;
	}

	public String formatFare(Context context) {
		// A non-null fareText is shown as is. Otherwise the base fare is formatted with the
		// currency.
		return fareText == null ? Utils.formatCurrencyAmount(getCurrency(), baseFare, false): fareText;
	}

	/**
	 * Lines are joined with "\n". For example, a convenience charge of 20 and a threshold of 3.0
	 * give the charge line, a newline, then the threshold line showing "3" and the unit. A
	 * threshold of 1 or less adds no line, and neither does a charge of 0. If a resource lookup
	 * throws, the text built so far is returned and the extraMessage step is skipped.
	 */
	public String buildFareMessage(Context context) {
		String fareDetails = "";
		try {
			if(convenienceCharge > 0){
				fareDetails += context.getResources().getString(R.string.convenience_charge_colon)
						+ " " + Utils.formatCurrencyAmount(getCurrency(), convenienceCharge);
			}

			if(thresholdDistance > 1){
				// "#.#" keeps at most one decimal and drops a trailing zero, so 2.5 prints "2.5"
				// and 3.0 prints "3".
				DecimalFormat df = new DecimalFormat("#.#");
				if("".equalsIgnoreCase(fareDetails)){
					fareDetails = String.format(context.getResources().getString(R.string.fare_threshold_distance_message_format),
							df.format(thresholdDistance)+" "+Utils.getDistanceUnit(getDistanceUnit())) ;
				} else{
					fareDetails = fareDetails + "\n" + String.format(context.getResources().getString(R.string.fare_threshold_distance_message_format),
							df.format(thresholdDistance)+" "+Utils.getDistanceUnit(getDistanceUnit())) ;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return fareDetails;
		}

		try {
			// A non-empty extraMessage replaces the whole built text rather than being appended to
			// it.
			if(extraMessage != null && !TextUtils.isEmpty(extraMessage)){
				fareDetails = extraMessage;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		
		return fareDetails;
	}

	/**
	 * Stores the converted unit back into the field, so each call passes the previous result
	 * through Utils.getDistanceUnit again.
	 */
	public String getDistanceUnit() {
		distanceUnit = Utils.getDistanceUnit(distanceUnit);
		return distanceUnit;
	}

	public double getBaseFare() {
		return baseFare;
	}
}
