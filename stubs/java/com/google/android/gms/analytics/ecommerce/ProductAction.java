/*
 * Stand-in for the analytics library's e-commerce action (the analytics service can't be had
 * here): the action and the transaction's fields as the app sets them, for GAUtils.trackPurchase.
 */
package com.google.android.gms.analytics.ecommerce;

public class ProductAction {

	public static final String ACTION_PURCHASE = "purchase";

	private final String action;
	private String transactionId, transactionAffiliation;
	private double transactionRevenue;

	public ProductAction(String action) {
		this.action = action;
	}

	public ProductAction setTransactionId(String transactionId) {
		this.transactionId = transactionId;
		return this;
	}

	public ProductAction setTransactionAffiliation(String transactionAffiliation) {
		this.transactionAffiliation = transactionAffiliation;
		return this;
	}

	public ProductAction setTransactionRevenue(double transactionRevenue) {
		this.transactionRevenue = transactionRevenue;
		return this;
	}

	@Override
	public String toString() {
		return action + " " + transactionId + " (" + transactionAffiliation + "): " + transactionRevenue;
	}
}
