/*
 * A promotion entry filled by Gson from the JSON keys named in the annotations, implementing
 * PromoCoupon's accessors. Integer flags where 1 means yes back the boolean methods. Several
 * nullable fields are given defaults when read, so callers and isDuplicateOf do not meet null
 * there. equals delegates to PromoCoupon.isDuplicateOf, so two entries count as equal when their
 * promo id and category flags match.
 */
package product.clicklabs.jugnoo.datastructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PromotionInfo extends PromoCoupon implements Serializable{

    /**
     * Read as a boolean in which only 1 counts as true.
     */
    @Expose
    @SerializedName("show_promo_box")
    private int showPromoBox;
    @Expose
    @SerializedName("message_to_display")
    private String messageToDisplay;
    /**
     * Kept as 1 or 0 to match the JSON flag. setPromoApplied and isPromoApplied convert to and
     * from boolean.
     */
    @Expose
    @SerializedName("is_promo_applied")
    private int promoApplied;
    @Expose
    @SerializedName("promo_name")
    private String promoName;
    @Expose
    @SerializedName("promo_type")
    private int promoType;
    @Expose
    @SerializedName("drop_radius")
    private double dropRadius;
    @Expose
    @SerializedName("drop_location_coordinates")
    private ArrayList<LatLngCoordinates> dropLocationCoordinates;
    @Expose
    @SerializedName("promo_text")
    private String promoText;
    @Expose
    @SerializedName("applicable_on")
    private String applicableOn;

    /**
     * Boxed, so the unboxing in getPromoId throws when the key was absent from the JSON.
     */
    @Expose
    @SerializedName("promo_id")
    public Integer promoId;
    @Expose
    @SerializedName("title")
    public String title;
    @Expose
    @SerializedName("terms_n_conds")
    public String termsAndConditions;
    @Expose
    @SerializedName("end_on")
    public String endOn;

    /**
     * Category flags are null when their key is absent, and their getters report null as 0.
     */
    @Expose
    @SerializedName("autos")
    private Integer autos;
    @Expose
    @SerializedName("fresh")
    private Integer fresh;
    @Expose
    @SerializedName("meals")
    private Integer meals;
    @Expose
    @SerializedName("delivery")
    private Integer delivery;
    @Expose
    @SerializedName("grocery")
    private Integer grocery;
    @Expose
    @SerializedName("menus")
    private Integer menus;
    @Expose
    @SerializedName("delivery_customer")
    private Integer deliveryCustomer;
    @Expose
    @SerializedName("pay")
    private Integer pay;
    @Expose
    @SerializedName("master_coupon")
    private Integer masterCoupon;
    @Expose
    @SerializedName("discount")
    private Double discount;
    /**
     * A missing is_selected reads as 0 and a missing is_valid as 1; each default is stored on
     * first read.
     */
    @Expose
    @SerializedName("is_selected")
    private Integer selected;
    @Expose
    @SerializedName("is_valid")
    private Integer valid;
    @Expose
    @SerializedName("invalid_message")
    private String invalidMessage;
    /**
     * Null or empty means PromoCoupon.isApplicable accepts every vehicle type.
     */
    @Expose
    @SerializedName("allowed_vehicles")
    private ArrayList<Integer> allowedVehicles;
    @Expose
    @SerializedName("operator_id")
    private int operatorId;

    /**
     * No-argument constructor that Gson can use before it sets the annotated fields.
     */
    public PromotionInfo() {
    }

    @Override
    public boolean isShowPromoBox() {
        return showPromoBox == 1;
    }

    @Override
    public String getMessageToDisplay() {
        return messageToDisplay;
    }

    @Override
    public void setPromoApplied(boolean promoApplied) {
        this.promoApplied = promoApplied ? 1 : 0;
    }

    @Override
    public void setMessageToDisplay(String messageToDisplay) {
        this.messageToDisplay = messageToDisplay;
    }

    public String getApplicableOn() {
        return applicableOn;
    }

    public String getPromoText() {
        return promoText;
    }

    @Override
    public ArrayList<Integer> getAllowedVehicles() {
        return allowedVehicles;
    }

    @Override
    public String getPromoName() {
        return promoName;
    }

    @Override
    public int getPromoType() {
        return promoType;
    }

    @Override
    public Integer getAutos() {
        return autos == null ? 0 : autos;
    }

    @Override
    public Integer getDeliveryCustomer() {
        return deliveryCustomer == null ? 0 : deliveryCustomer;
    }

    @Override
    public Double getDiscount() {
        return discount;
    }

    /**
     * An argument that is not a PromoCoupon fails the cast and gives false. A null argument passes
     * the cast, and isDuplicateOf returns false for it.
     */
    @Override
    public boolean equals(Object obj) {
        try {
            return isDuplicateOf((PromoCoupon) obj);
        } catch (Exception e){
            return false;
        }
    }

    /**
     * Replaces a missing list with an empty one and keeps it, so callers can iterate without a
     * null check.
     */
    @Override
    public ArrayList<LatLngCoordinates> getDropLocationCoordinates() {
        if(dropLocationCoordinates == null){
            dropLocationCoordinates = new ArrayList<>();
        }
        return dropLocationCoordinates;
    }

    @Override
    public double getDropRadius() {
        return dropRadius;
    }

    @Override
    public String getEndOn() {
        return endOn;
    }

    @Override
    public Integer getFresh() {
        return fresh == null ? 0 : fresh;
    }

    @Override
    public Integer getGrocery() {
        return grocery == null ? 0 : grocery;
    }

    @Override
    public String getInvalidMessage() {
        return invalidMessage;
    }

    @Override
    public Integer getSelected() {
        if(selected == null){
            selected  = 0;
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
    public boolean isPromoApplied() {
        return promoApplied == 1;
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
    public int getPromoId() {
        return promoId;
    }

    /**
     * A missing title becomes "" and is stored in the field.
     */
    @Override
    public String getTitle(){
        if(title == null){
            title = "";
        }
        return title;
    }
}
