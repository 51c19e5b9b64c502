/*
 * Maps one coupon from server JSON through Gson and exposes it through the PromoCoupon overrides.
 * Getters for the boxed counters turn a null from the JSON into 0, and getSelected, getValid,
 * getCouponId and getTitle also write their default back into the field. Equality depends on
 * manuallyApplied: when it is set, coupon ids are compared; otherwise the check goes to
 * PromoCoupon.isDuplicateOf.
 */
package product.clicklabs.jugnoo.datastructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CouponInfo extends PromoCoupon implements Serializable {

    @Expose
    @SerializedName("coupon_id")
    private Integer couponId;

    @Expose
    @SerializedName("title")
    public String title;

    @Expose
    @SerializedName("subtitle")
    public String subtitle;

    @Expose
    @SerializedName("description")
    public String description;

    @Expose
    @SerializedName("expiry_date")
    public String expiryDate;

    @Expose
    @SerializedName("account_id")
    public Integer accountId;

    @Expose
    @SerializedName("is_selected")
    private Integer selected;

    @Expose
    @SerializedName("is_valid")
    private Integer valid;

    @Expose
    @SerializedName("invalid_message")
    private String invalidMessage;

    @Expose
    @SerializedName("coupon_type")
    private int couponType;

    @Expose
    @SerializedName("allowed_vehicles")
    private ArrayList<Integer> allowedVehicles;

    @Expose
    @SerializedName("autos")
    private Integer autos = 0;

    @Expose
    @SerializedName("fresh")
    private Integer fresh = 0;

    @Expose
    @SerializedName("meals")
    private Integer meals = 0;

    @Expose
    @SerializedName("menus")
    private Integer menus = 0;

    @Expose
    @SerializedName("grocery")
    private Integer grocery = 0;

    @Expose
    @SerializedName("pay")
    private Integer pay = 0;

    @Expose
    @SerializedName("discount")
    private Double discount = 0d;

    @Expose
    @SerializedName("operator_id")
    private int operatorId;

    @Expose
    @SerializedName("delivery")
    private Integer delivery = 0;

    @Expose
    @SerializedName("delivery_customer")
    private Integer deliveryCustomer = 0;

    @Expose
    @SerializedName("is_promo_applied")
    private int promoApplied;

    @Expose
    @SerializedName("promo_name")
    private String promoName;

    @Expose
    @SerializedName("master_coupon")
    private Integer masterCoupon = 0;

    @Expose
    @SerializedName("message_to_display")
    private String messageToDisplay;

    @Expose
    @SerializedName("show_promo_box")
    private int showPromoBox;

    @Expose
    @SerializedName("drop_radius")
    private double dropRadius;

    @Expose
    @SerializedName("applicable_on")
    private String applicableOn;

    @Expose
    @SerializedName("drop_location_coordinates")
    private ArrayList<LatLngCoordinates> dropLocationCoordinates;


    /**
     * Has no JSON key annotation and is set through setManuallyApplied; it picks which equality
     * rule equals uses.
     */
    private boolean manuallyApplied = false;

    @Override
    public ArrayList<LatLngCoordinates> getDropLocationCoordinates() {
        // Created lazily, so callers always get a list, empty when the JSON had no coordinates.
        if(dropLocationCoordinates == null){
            dropLocationCoordinates = new ArrayList<>();
        }
        return dropLocationCoordinates;
    }

    @Override
    public String getMessageToDisplay() {
        return messageToDisplay;
    }

    @Override
    public void setPromoApplied(boolean promoApplied) {
        // Stored as 1 or 0 so isPromoApplied can compare against 1, the same form the JSON uses.
        this.promoApplied = promoApplied ? 1 : 0;
    }

    @Override
    public void setMessageToDisplay(String promoName) {
        this.messageToDisplay = promoName;
    }

    public CouponInfo(int accountId, String title) {
        // Only accountId and title are set; getCouponId then falls back to accountId, and the
        // counters keep their 0 defaults.
        this.accountId = accountId;
        this.title = title;
    }

    @Override
    public Double getDiscount() {
        return discount;
    }

    @Override
    public Integer getAutos() {
        return autos == null ? 0 : autos;
    }

    @Override
    public boolean isShowPromoBox() {
        return showPromoBox == 1;
    }

    @Override
    public double getDropRadius() {
        return dropRadius;
    }

    @Override
    public boolean equals(Object obj) {
        // Any exception returns false instead of propagating. Examples are a ClassCastException
        // when obj is not a PromoCoupon, or a null id met while comparing coupon ids.
        try{
            if(isManuallyApplied()){
                if(obj instanceof CouponInfo) {
                    CouponInfo couponInfo = (CouponInfo) obj;
                    // Compares the boxed ids with equals, so equal values match even as distinct
                    // Integer objects.
                    return (couponInfo.getCouponId().equals(this.getCouponId()));
                } else {
                    return false;
                }
            } else {
                return isDuplicateOf((PromoCoupon) obj);
            }
        }catch (Exception e) {
            return false;
        }
    }

    @Override
    public Integer getGrocery() {
        return grocery == null ? 0 : grocery;
    }

    @Override
    public Integer getDeliveryCustomer() {
        return deliveryCustomer == null ? 0 : deliveryCustomer;
    }

    @Override
    public String getEndOn() {
        return expiryDate;
    }

    @Override
    public int getPromoId() {
        // The promo id is the account id, unboxed to int.
        return accountId;
    }

    @Override
    public String getInvalidMessage() {
        return invalidMessage;
    }

    @Override
    public Integer getSelected() {
        if(selected == null){
            selected = 0;
        }
        return selected;
    }

    @Override
    public Integer getValid() {
        if(valid == null){
            valid = 1;
        }
        return valid;
    }

    @Override
    public Integer getMasterCoupon() {
        return masterCoupon == null ? 0 : masterCoupon;
    }

    @Override
    public Integer getMeals() {
        return meals == null ? 0 : meals;
    }

    @Override
    public Integer getMenus() {
        return menus == null ? 0 : menus;

    }

    @Override
    public int getOperatorId() {
        return operatorId;
    }

    @Override
    public Integer getPay() {
        return pay == null ? 0 : pay;
    }

    @Override
    public String getPromoName() {
        return promoName;
    }

    @Override
    public String getTitle() {
        if (title == null) {
            title = "";
        }
        if (subtitle == null) {
            subtitle = "";
        }
        // Nulls are first replaced by "" and stored, so the result never contains "null". Example:
        // title "Flat 50" with subtitle null gives "Flat 50 ", with a trailing space.
        return title +  " " + subtitle;
    }

    @Override
    public int getPromoType() {
        return couponType;
    }

    @Override
    public boolean isPromoApplied() {
        return promoApplied == 1;
    }

    @Override
    public Integer getFresh() {
        return fresh == null ? 0 : fresh;
    }

    @Override
    public ArrayList<Integer> getAllowedVehicles() {
        return allowedVehicles;
    }

    public Integer getCouponId() {
        if(couponId == null){
            // A coupon without coupon_id uses its account id, and that value is cached in
            // couponId.
            couponId = this.accountId.intValue();
        }
        return couponId;
    }


    public String getApplicableOn() {
        return applicableOn;
    }

    public boolean isManuallyApplied() {
        return manuallyApplied;
    }

    public void setManuallyApplied(boolean manuallyApplied) {
        this.manuallyApplied = manuallyApplied;
    }
}
