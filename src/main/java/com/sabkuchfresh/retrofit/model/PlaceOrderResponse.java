package com.sabkuchfresh.retrofit.model;

/**
 * The answer to placing an order.
 */
public class PlaceOrderResponse {

    /**
     * The referral popup the server asks to show after a ride or an order (held by AutoData).
     */
    public static class ReferralPopupContent {
    }
}
