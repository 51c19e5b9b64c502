/*
 * Gson model for an order and ride history response: a top-level object with a flag, a history
 * size, two lists of status strings and a list of Datum entries. Each Datum holds one record,
 * whether a ride, a delivery order or a job with custom fields, and may contain OrderItem lines
 * and a LiveTracking block. Most getters return the parsed field as it is. A few replace a null
 * with a default, and a few derive a value: the phone fallback, the job title, the product name
 * and amount pair, and the status colour. Only getJobTitle and getProductNameAndAmount need a
 * precondition: jobDescription must not be null.
 */
package product.clicklabs.jugnoo.retrofit.model;

import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sabkuchfresh.pros.models.ProsOrderStatus;
import com.sabkuchfresh.pros.models.ProsOrderStatusResponse;
import com.sabkuchfresh.retrofit.model.menus.Charges;

import java.util.ArrayList;
import java.util.List;

import production.ping.customer.R;

/**
 * Root of the parsed response. Callers read the nested records through getOrders and the two
 * status lists through their getters.
 */
public class HistoryResponse {

    @Expose
    @SerializedName("flag")
    private Integer flag;

    /**
     * Gson fills this list from either the "data" key or the "order_history" key. If neither key
     * appears, the initializer keeps it an empty list instead of null.
     */
    @SerializedName(value = "data", alternate = "order_history")
    @Expose
    private List<Datum> orders = new ArrayList<>();
    @Expose
    @SerializedName("history_size")
    private Integer historySize;

    /**
     * The getter hands back this same list instance, so changes a caller makes show up in the
     * model.
     */
    @Expose
    @SerializedName("recent_orders_possible_status")
    private ArrayList<String> recentOrdersPossibleStatus = new ArrayList<>();

    /**
     * Kept apart from recentOrdersPossibleStatus and returned the same way, by reference through
     * its own getter.
     */
    @Expose
    @SerializedName("recent_orders_possible_fatafat_status")
    private ArrayList<String> recentOrdersPossibleFatafatStatus = new ArrayList<>();


    public List<Datum> getOrders() {
        return orders;
    }

    public ArrayList<String> getRecentOrdersPossibleFatafatStatus() {
        return recentOrdersPossibleFatafatStatus;
    }

    public ArrayList<String> getRecentOrdersPossibleStatus() {
        return recentOrdersPossibleStatus;
    }

    /**
     * Tracking block of one Datum, read through Datum.getLiveTracking. It stays null when the
     * record has no "live_tracking" key.
     */
    public class LiveTracking {

        /**
         * Primitive, so it reads 0 when the key is absent, as do the two int flags below.
         */
        @SerializedName("delivery_id")
        @Expose
        private int deliveryId;
        @SerializedName("track_delivery_message")
        @Expose
        private String trackDeliveryMessage;
        /**
         * Kept as an int rather than a boolean, so callers compare the number themselves.
         */
        @SerializedName("show_live_tracking")
        @Expose
        private int showLiveTracking;
        @SerializedName("show_delivery_route")
        @Expose
        private int showDeliveryRoute;
        /**
         * The four coordinates are primitive doubles and default to 0.0 if missing. A missing
         * point cannot be told apart from a real point at 0,0.
         */
        @SerializedName("pickup_latitude")
        @Expose
        private double pickupLatitude;
        @SerializedName("pickup_longitude")
        @Expose
        private double pickupLongitude;
        @SerializedName("delivery_latitude")
        @Expose
        private double deliveryLatitude;
        @SerializedName("delivery_longitude")
        @Expose
        private double deliveryLongitude;
        @SerializedName("driver_phone_no")
        @Expose
        private String driverPhoneNo;

        public int getDeliveryId() {
            return deliveryId;
        }

        public double getDeliveryLatitude() {
            return deliveryLatitude;
        }

        public double getDeliveryLongitude() {
            return deliveryLongitude;
        }

        public String getDriverPhoneNo() {
            return driverPhoneNo;
        }

        public double getPickupLatitude() {
            return pickupLatitude;
        }

        public double getPickupLongitude() {
            return pickupLongitude;
        }

        public int getShowDeliveryRoute() {
            return showDeliveryRoute;
        }

        public int getShowLiveTracking() {
            return showLiveTracking;
        }
    }

    /**
     * One line of an order, reached through Datum.getOrderItems.
     */
    public class OrderItem {

        @SerializedName("item_name")
        @Expose
        private String itemName;

        /**
         * Primitive, unlike the boxed quantity and amount below, so a missing price reads 0.0 and
         * never null.
         */
        @SerializedName("item_unit_price")
        @Expose
        private double itemUnitPrice;

        /**
         * Boxed, so it is null when absent. Callers that unbox it must check for null first.
         */
        @SerializedName("item_quantity")
        @Expose
        private Integer itemQuantity;

        @SerializedName("item_amount")
        @Expose
        private Double itemAmount;

        @SerializedName("sub_item_id")
        @Expose
        private Integer subItemId;

        @SerializedName("customisations")
        @Expose
        private String customisations;

        /**
         * May be null in the payload. Read it through getItemCancelled, which replaces null with
         * 0.
         */
        @SerializedName("item_cancelled")
        @Expose
        private Integer itemCancelled;

        public String getCustomisations() {
            return customisations;
        }

        public Double getItemAmount() {
            return itemAmount;
        }

        /**
         * Maps a missing value to 0. For example, an item without "item_cancelled" returns 0, and
         * one with 1 returns 1.
         */
        public Integer getItemCancelled() {
            if (itemCancelled == null) {
                return 0;
            } else {
                return itemCancelled;
            }
        }

        public String getItemName() {
            return itemName;
        }

        public Integer getItemQuantity() {
            return itemQuantity;
        }

        public double getItemUnitPrice() {
            return itemUnitPrice;
        }

    }

    /**
     * One history record. A single flat class carries the ride fields, the delivery order fields
     * and the job fields, and any field the server leaves out stays at its Java default.
     */
    public class Datum {

        @SerializedName("status")
        private int status;
        @SerializedName("amount")
        @Expose
        private double amount;
        @SerializedName("start_time")
        @Expose
        private String startTime;
        @SerializedName("end_time")
        @Expose
        private String endTime;
        @SerializedName("ride_time")
        @Expose
        private Double rideTime;
        @SerializedName("distance")
        @Expose
        private Double distance;
        @SerializedName("details")
        @Expose
        private String details;


        @SerializedName("job_status")
        @Expose
        private int jobStatus;

        /**
         * Custom job fields. getProductNameAndAmount reads them and skips them when this is null.
         */
        @SerializedName("fields")
        @Expose
        private ProsOrderStatusResponse.Fields fields;


        @SerializedName("job_id")
        @Expose
        private int jobId;
        @SerializedName("job_address")
        @Expose
        private String jobAddress;
        @SerializedName("engagement_id")
        @Expose
        private Integer engagementId;
        @SerializedName("job_time")
        @Expose
        private String jobTime;
        /**
         * Text before the first ": " becomes the job title in getJobTitle. A null value makes that
         * getter and getProductNameAndAmount throw.
         */
        @SerializedName("job_description")
        @Expose
        private String jobDescription;


        @SerializedName("category")
        private int category;


        @SerializedName("from_address")
        @Expose
        private String fromAddress;
        @SerializedName("from_latitude")
        @Expose
        private double fromLatitude;
        @SerializedName("to_address")
        @Expose
        private String toAddress;
        @SerializedName("to_latitude")
        @Expose
        private double toLatitude;
        @SerializedName("to_longitude")
        @Expose
        private double toLongitude;
        @SerializedName("from_longitude")
        @Expose
        private double fromLongitude;

        /**
         * The JSON key differs from the field name, so search for "jugnoo_deducted" and not
         * "appCashDeducted".
         */
        @SerializedName("jugnoo_deducted")
        @Expose
        private double appCashDeducted;
        @SerializedName("wallet_deducted")
        @Expose
        private double walletDeducted;


        /**
         * The status arrives in several forms: this number, the autos status number, text and
         * colour, and further down the order status string, colour and tracking index. Each has
         * its own getter, and no method here reconciles them.
         */
        @SerializedName("order_status_int")
        @Expose
        private Integer orderStatusInt;
        @SerializedName("autos_status")
        @Expose
        private Integer autosStatus;
        @SerializedName("autos_status_text")
        @Expose
        private String autosStatusText;
        @SerializedName("autos_status_color")
        @Expose
        private String autosStatusColor;
        @SerializedName("discounted_amount")
        @Expose
        private double discountedAmount;
        @SerializedName("order_amount")
        @Expose
        private double orderAmount;

        public String getFromAddress() {
            return fromAddress;
        }

        public double getWalletDeducted() {
            return walletDeducted;
        }

        public double getFromLatitude() {
            return fromLatitude;
        }

        /**
         * The only setter in the class. A caller can override the parsed cancellable value after
         * deserialization, and later getCancellable calls return the new value.
         */
        public void setCancellable(int cancellable) {
            this.cancellable = cancellable;
        }

        public double getFromLongitude() {
            return fromLongitude;
        }

        /**
         * No initializer, so it is null when the key is absent. Callers iterating it must check.
         */
        @SerializedName("order_items")
        @Expose
        private List<OrderItem> orderItems;

        @Expose
        @SerializedName("client_id")
        private String clientId;

        @Expose
        @SerializedName("job_pickup_datetime")
        private String jobPickupDatetime;

        @Expose
        @SerializedName("job_delivery_datetime")
        private String jobDeliveryDatetime;

        @Expose
        @SerializedName("order_id")
        private Integer orderId;


        @Expose
        @SerializedName("delivery_address_type")
        private String deliveryAddressType;


        @Expose
        @SerializedName("order_status_color")
        private String orderStatusColor;

        @Expose
        @SerializedName("created_at")
        private String createdAt;

        @Expose
        @SerializedName("order_time")
        private String orderTime;

        @Expose
        @SerializedName("pickup_address")
        private String pickupAddress;

        @Expose
        @SerializedName("drop_address")
        private String dropAddress;

        @Expose
        @SerializedName("delivery_address")
        private String deliveryAddress;

        @Expose
        @SerializedName("order_status")
        private String orderStatus;

        @Expose
        @SerializedName("order_tracking_index")
        private Integer orderTrackingIndex;

        @Expose
        @SerializedName("note")
        private String note;

        @Expose
        @SerializedName("payment_mode")
        private Integer paymentMode;

        @Expose
        @SerializedName("other_payment_mode_text")
        private String otherPaymentModeText;

        @Expose
        @SerializedName("payable_amount")
        private double payableAmount;

        @Expose
        @SerializedName("charges")
        private List<Charges> charges;

        @Expose
        @SerializedName("order_adjustment")
        private double orderAdjustment;

        @Expose
        @SerializedName("delivery_time")
        private String deliveryTime;

        @Expose
        @SerializedName("expected_delivery_date")
        private String expectedDeliveryDate;

        @Expose
        @SerializedName("live_tracking")
        private LiveTracking liveTracking;

        @SerializedName("currency")
        private String currency;

        @SerializedName("distance_unit")
        private String distanceUnit;

        @Expose
        @SerializedName("phone_no")
        private String phoneNo;

        @Expose
        @SerializedName("address_id")
        private Integer addressId;

        @SerializedName("fugu_channel_id")
        private String fuguChannelId;

        @SerializedName("fugu_channel_name")
        private String fuguChannelName;

        @SerializedName("fugu_tags")
        private ArrayList<String> fuguTags;

        @Expose
        @SerializedName("icon_set")
        private String iconSet;

        @Expose
        @SerializedName("history_icon")
        private String historyIcon;

        @Expose
        @SerializedName("store_id")
        private Integer storeId;

        @Expose
        @SerializedName("restaurant_name")
        private String restaurantName;

        @Expose
        @SerializedName("restaurant_address")
        private String restaurantAddress;

        @Expose
        @SerializedName("can_reorder")
        private int canReorder;

        @SerializedName("delivery_charges")
        private double deliveryCharges;

        @Expose
        @SerializedName("support_number")
        private String supportNumber;

        @Expose
        @SerializedName("restaurant_phone_no")
        private String restaurantPhoneNo;

        /**
         * Primitive int, so it reads 0 when absent. setCancellable can overwrite it.
         */
        @Expose
        @SerializedName("cancellable")
        private int cancellable;

        /**
         * Boxed. The getter writes 0 back into this field the first time it sees null.
         */
        @Expose
        @SerializedName("show_cancellation_reasons")
        private Integer showCancellationReasons;

        @Expose
        @SerializedName("date")
        private String date;

        @Expose
        @SerializedName("ride_type")
        private Integer rideType;

        @Expose
        @SerializedName("sub_total")
        private double subTotal;

        @Expose
        @SerializedName("discount")
        private double discount;

        @Expose
        @SerializedName("refund_amount")
        private double refundAmount;

        /**
         * Bill lines for the record. They are returned by reference and stay null if absent.
         */
        @SerializedName("bill_summary")
        private ArrayList<BillSummaryModel> billSummary;

        /**
         * The JSON key is "is_paid". The getter is getPaid.
         */
        @SerializedName("is_paid")
        private int paid;

        @Expose
        @SerializedName("vehicle_type")
        private Integer vehicleType;

        @Expose
        @SerializedName("is_cancelled_ride")
        private Integer isCancelledRide;

        @Expose
        @SerializedName("support_category")
        private Integer supportCategory;

        @Expose
        @SerializedName("product_type")
        private Integer productType;


        public Integer getRideType() {
            return rideType;
        }

        public double getSubTotal() {
            return subTotal;
        }

        public ArrayList<BillSummaryModel> getBillSummary() {
            return billSummary;
        }

        public Integer getPaymentMode() {
            return paymentMode;
        }

        public int getCanReorder() {
            return canReorder;
        }

        /**
         * Falls back to the support number when phone_no is null or empty. The fallback itself may
         * be null.
         */
        public String getPhoneNo() {
            // Comparing with "" ignoring case amounts to an emptiness test.
            if (phoneNo == null || phoneNo.equalsIgnoreCase("")) {
                return getSupportNumber();
            }
            return phoneNo;
        }

        public String getPickupAddress() {
            return pickupAddress;
        }

        public int getCancellable() {
            return cancellable;
        }

        public int getCategory() {
            return category;
        }

        /**
         * @return The productName And Amount
         */
        public Pair<String, String> getProductNameAndAmount() {
            // The default name comes from the job title, so jobDescription must be non-null even
            // when fields carry a product name.
            String productName = getJobTitle();
            // Stays empty unless a job_amount field has a non-empty display value.
            String jobAmount = "";
            // With no fields the result is the job title and an empty amount, for example
            // ("Plumbing", "").
            if (getFields() != null) {
                for (ProsOrderStatusResponse.CustomField customField : getFields().getCustomFields()) {
                    // Labels match case-insensitively. If several fields match, the last one in
                    // list order wins, because each match overwrites the earlier value.
                    if (customField.getLabel().equalsIgnoreCase("product_name")) {
                        productName = customField.getData();
                    } else if (customField.getLabel().equalsIgnoreCase("job_amount")) {
                        // An empty display value keeps the earlier amount, whereas product_name
                        // takes getData even when that data is empty. For example,
                        // PRODUCT_NAME="AC Repair" with job_amount="250" gives ("AC Repair",
                        // "250").
                        if (!TextUtils.isEmpty(customField.getDisplayValue())) {
                            jobAmount = customField.getDisplayValue();
                        }
                    }
                }
            }
            // First is the product name and second is the display amount. Neither is null as long
            // as the job title and the product_name data are non-null.
            return new Pair<>(productName, jobAmount);
        }


        public List<Charges> getCharges() {
            return charges;
        }

        public Integer getProductType() {
            return productType;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public double getRefundAmount() {
            return refundAmount;
        }

        public String getCurrency() {
            return currency;
        }

        public String getRestaurantAddress() {
            return restaurantAddress;
        }

        public String getDate() {
            return date;
        }

        public String getRestaurantName() {
            return restaurantName;
        }

        public String getDeliveryAddress() {
            return deliveryAddress;
        }

        public String getRestaurantPhoneNo() {
            return restaurantPhoneNo;
        }

        public String getDeliveryAddressType() {
            // Null becomes "", so callers can use the result in text without a null check.
            return deliveryAddressType == null ? "" : deliveryAddressType;
        }

        public Double getRideTime() {
            return rideTime;
        }

        public String getDeliveryTime() {
            return deliveryTime;
        }

        public String getDetails() {
            return details;
        }

        public Integer getShowCancellationReasons() {
            // Lazily normalizes: after the first call the field itself holds 0 instead of null.
            if (showCancellationReasons == null) {
                showCancellationReasons = 0;
            }
            return showCancellationReasons;
        }

        /**
         * Boxes the primitive discount, so the result is never null even though the return type
         * allows it.
         */
        public Double getDiscount() {
            return discount;
        }

        public String getStartTime() {
            return startTime;
        }

        public double getDiscountedAmount() {
            return discountedAmount;
        }

        public Integer getStoreId() {
            return storeId;
        }

        public Double getDistance() {
            return distance;
        }

        public String getDistanceUnit() {
            return distanceUnit;
        }

        public Integer getSupportCategory() {
            // Null becomes 0 without changing the field, unlike getShowCancellationReasons.
            return supportCategory != null ? supportCategory : 0;
        }

        public String getDropAddress() {
            return dropAddress;
        }

        public String getSupportNumber() {
            return supportNumber;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getToAddress() {
            return toAddress;
        }

        public Integer getEngagementId() {
            return engagementId;
        }

        public double getToLatitude() {
            return toLatitude;
        }

        public String getExpectedDeliveryDate() {
            return expectedDeliveryDate;
        }

        public double getToLongitude() {
            return toLongitude;
        }

        public List<OrderItem> getOrderItems() {
            return orderItems;
        }

        public String getIconSet() {
            return iconSet;
        }

        public int getPaid() {
            return paid;
        }

        public String getJobAddress() {
            return jobAddress;
        }

        public Integer getVehicleType() {
            return vehicleType;
        }

        public int getJobId() {
            return jobId;
        }

        public int getJobStatus() {
            return jobStatus;
        }

        /**
         * Returns a colour resource id, not a colour value. Failed, cancelled, deleted and ignored
         * job statuses give red, and every other value, including 0 when job_status is absent,
         * gives green.
         */
        public int getJobStatusColor() {
            // The parsed integer is compared against each status's getOrdinal value, so the
            // server's numbering must match ProsOrderStatus.
            if (jobStatus == ProsOrderStatus.FAILED.getOrdinal() || jobStatus == ProsOrderStatus.CANCEL.getOrdinal()
                    || jobStatus == ProsOrderStatus.DELETED.getOrdinal() || jobStatus == ProsOrderStatus.IGNORED.getOrdinal())
                return R.color.red_status;
            else
                return R.color.green_status;
        }

        public String getJobTime() {
            return jobTime;
        }

        public double getAppCashDeducted() {
            return appCashDeducted;
        }


        public String getOrderStatus() {
            return orderStatus;
        }

        public String getOrderStatusColor() {
            return orderStatusColor;
        }

        public int getStatus() {
            return status;
        }

        public Integer getAddressId() {
            // A missing address id becomes 0. The stored field stays null.
            return addressId != null ? addressId : 0;
        }

        public Integer getOrderStatusInt() {
            return orderStatusInt;
        }

        public double getAmount() {
            return amount;
        }

        public String getOrderTime() {
            return orderTime;
        }

        public String getJobTitle() {
            // The regex escapes match the literal two characters colon and space. For example,
            // "Plumbing: fix tap" splits into ["Plumbing", "fix tap"].
            String[] title = jobDescription.split("\\:\\ ");
            // Without a ": " separator the whole description is returned. With several separators
            // only the part before the first one is returned.
            return title[0];
        }

        public Integer getAutosStatus() {
            return autosStatus;
        }

        public Integer getOrderTrackingIndex() {
            return orderTrackingIndex;
        }

        public String getAutosStatusColor() {
            return autosStatusColor;
        }

        public String getOtherPaymentModeText() {
            return otherPaymentModeText;
        }

        public String getAutosStatusText() {
            return autosStatusText;
        }

        public double getPayableAmount() {
            return payableAmount;
        }

        public double getOrderAmount() {
            return orderAmount;
        }

        public LiveTracking getLiveTracking() {
            return liveTracking;
        }

        public double getOrderAdjustment() {
            return orderAdjustment;
        }

        public Integer getOrderId() {
            return orderId;
        }

        public String getNote() {
            return note;
        }

        public String getFuguChannelId() {
            return fuguChannelId;
        }

        public String getFuguChannelName() {
            return fuguChannelName;
        }

        /**
         * Returned by reference and null when absent.
         */
        public ArrayList<String> getFuguTags() {
            return fuguTags;
        }

        public String getHistoryIcon() {
            return historyIcon;
        }

        public Integer getIsCancelledRide() {
            return isCancelledRide;
        }

        public ProsOrderStatusResponse.Fields getFields() {
            return fields;
        }


    }

}
