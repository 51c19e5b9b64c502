package com.sabkuchfresh.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The answer to placing an order.
 */
public class PlaceOrderResponse {

    /**
     * The referral popup the server asks to show after a ride or an order (held by AutoData).
     */
    public static class ReferralPopupContent {
        @SerializedName("title")
        @Expose
        private String title;
        @SerializedName("text")
        @Expose
        private String text;
        @SerializedName("button_text")
        @Expose
        private String buttonText;
        @SerializedName("share_message")
        @Expose
        private String shareMessage;
        @SerializedName("shown")
        @Expose
        private int shown;

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }

        public String getButtonText() {
            return buttonText;
        }

        public String getShareMessage() {
            return shareMessage;
        }

        public int getShown() {
            return shown;
        }

        public void setShown(int shown) {
            this.shown = shown;
        }
    }
}
