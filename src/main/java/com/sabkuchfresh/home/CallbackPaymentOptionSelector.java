package com.sabkuchfresh.home;

import product.clicklabs.jugnoo.datastructure.PaymentOption;

/**
 * What a payment-option picker asks of the screen that holds the order: the option chosen so far,
 * whether it may change, and what to refresh when it does.
 */
public interface CallbackPaymentOptionSelector {

	int getSelectedPaymentOption();

	void setSelectedPaymentOption(int paymentOption);

	void onPaymentOptionSelected(PaymentOption paymentOption);

	void onPaymentOptionUpdated(PaymentOption paymentOption);

	void refreshRequestData();

	boolean isPaymentModeChangeAllowed();

	String getPaymentText();
}
