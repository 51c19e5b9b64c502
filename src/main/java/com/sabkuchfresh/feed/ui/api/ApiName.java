/*
 * ApiCommon.execute posts to getPath() of the constant it is given; the constant's name itself is
 * never sent.
 */
package com.sabkuchfresh.feed.ui.api;

/**
 * The server calls that go through ApiCommon, each with its path.
 */
public enum ApiName {
    SELECT_BID("select_bid"),
    INITIATE_RIDE_END_PAYMENT("payment/initiate_ride_end_payment"),
    INITIATE_THIWANI_END_PAYMENT("thiwani/initiate_end_payment"),
    THIWANI_MENUS_PAY_FOR_ORDER("thiwani/menus/pay_for_order"),
    THIWANI_FEED_PAY_FOR_ORDER("thiwani/feed/pay_for_order"),
    PAYMENT_INITIATE_THIWANI_CALLBACK("thiwani/payment_callback"),
    RENTALS_GET_LOCK_STATUS("rentals/get_lock_status"),
    RENTALS_UPDATE_LOCK_STATUS("rentals/update_lock_status"),
    GET_LEADERBOARD_INFO("get_leaderboard_info"),
    REFER_DRIVER("refer_driver"),
    ADD_TIP("add_tip"),
    REMOVE_TIP("remove_tip"),
    PAYTM_RECHARGE("paytm/accept_recharge"),
    T20_SELECT_TEAM("t20/select_team"),
    PLACE_SEARCH("places/search"),
    POKESTOPS("pokestops"),
    REQUEST_RIDE("request_ride"),
    SCHEDULE_RIDE("schedule_ride"),
    ;

    /**
     * Written without a leading slash, in the form the REST client's post receives it; adding a
     * call needs only a new constant here.
     */
    private final String path;

    ApiName(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
