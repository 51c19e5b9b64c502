/*
 * Shared base for coupons and promotions, with abstract accessors that each subclass maps onto its
 * own data. The concrete methods here build the description text, decide whether an offer applies
 * to a vehicle type and operator, and detect two entries for the same offer. Subclasses such as
 * PromotionInfo route equals to that duplicate check.
 */
package product.clicklabs.jugnoo.datastructure;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import production.ping.customer.R;

public abstract class PromoCoupon implements Serializable{
    /**
     * Set only through setDiscountValue and used as the number in the can_be_used_format text.
     */
    private int discountValue;

    public void setDiscountValue(int discountValue) {
        this.discountValue = discountValue;
    }

    public abstract boolean isShowPromoBox();

    public abstract String getMessageToDisplay();

	public abstract String getTitle();

    public abstract Integer getValid();

    public abstract Integer getSelected();

    public abstract String getInvalidMessage();

    public abstract void setPromoApplied(boolean promoApplied);

    public abstract boolean isPromoApplied();

    public abstract void setMessageToDisplay(String messageToDisplay);

    public abstract String getEndOn();

    public abstract ArrayList<Integer> getAllowedVehicles();

    public abstract String getPromoName();

    public abstract int getPromoId();

    public abstract int getPromoType();

    public abstract Integer getFresh();

    public abstract Integer getMeals();

    public abstract Integer getGrocery();

    public abstract Integer getDeliveryCustomer();

    public abstract Integer getMenus();

    public abstract Integer getAutos();

    public abstract Integer getMasterCoupon();

    public abstract Integer getPay();

    public abstract Double getDiscount();

    public abstract ArrayList<LatLngCoordinates> getDropLocationCoordinates();

    public abstract double getDropRadius();

    public abstract int getOperatorId();

    @Override
    public abstract boolean equals(Object obj);

    /**
     * The branch depends on the runtime class. A CouponInfo always uses the format text with
     * discountValue. A PromotionInfo prefers its own non-empty promoText and falls back to the
     * format text. Any other subclass gets "". A non-empty applicableOn is appended on a new line
     * in both branches.
     */
    public String getDescription(Context context){
        String message = "";
        if(this instanceof CouponInfo) {
            message = context.getString(R.string.can_be_used_format, String.valueOf(getDiscountValue()));
            if(!TextUtils.isEmpty(((CouponInfo)this).getApplicableOn())){
                message = message + "\n" + ((CouponInfo)this).getApplicableOn();
            }
        } else if(this instanceof PromotionInfo) {
            if(!TextUtils.isEmpty(((PromotionInfo)this).getPromoText())){
                message = ((PromotionInfo)this).getPromoText();
            } else{
                message = context.getString(R.string.can_be_used_format, String.valueOf(getDiscountValue()));
            }
            if(!TextUtils.isEmpty(((PromotionInfo)this).getApplicableOn())){
                message = message + "\n" + ((PromotionInfo)this).getApplicableOn();
            }
        }

        return message;
    }

    public int getDiscountValue() {
        return discountValue;
    }

    /**
     * The operator must match first. A null or empty allowed list means every vehicle type is
     * accepted; otherwise the type must be listed. For example, an allowed list of [1, 3] accepts
     * 3 and rejects 2.
     */
    public boolean isApplicable(int vehicleType, int operatorId){
        if(operatorId != getOperatorId()){
            return false;
        }
        if(getAllowedVehicles()!=null && getAllowedVehicles().size()>0){
            for(Integer allowedVehicleId : getAllowedVehicles()){
                if(vehicleType == allowedVehicleId){
                    return true;
                }
            }
            return false;
        } else{
            return true;
        }
    }

    /**
     * Both objects must be of the same kind (both CouponInfo or both PromotionInfo), share the
     * promo id, and have equal master-coupon and category values. A null argument fails the
     * instanceof checks and returns false. Any exception from the getters, such as unboxing a null
     * id, is caught and also gives false.
     */
    public boolean isDuplicateOf(PromoCoupon promoCoupon){
        try {
            if (this instanceof CouponInfo && promoCoupon instanceof CouponInfo
                    || this instanceof PromotionInfo && promoCoupon instanceof PromotionInfo) {
                if (this.getPromoId() == promoCoupon.getPromoId()) {
                    // PromotionInfo's getters turn a missing flag into 0, so for two PromotionInfo
                    // objects an absent flag matches an explicit 0.
                    if (this.getMasterCoupon() != null && this.getMasterCoupon().equals(promoCoupon.getMasterCoupon())
                            && this.getAutos().equals(promoCoupon.getAutos())
                            && this.getFresh().equals(promoCoupon.getFresh())
                            && this.getMeals().equals(promoCoupon.getMeals())
                            && this.getGrocery().equals(promoCoupon.getGrocery())
                            && this.getMenus().equals(promoCoupon.getMenus())
                            && this.getDeliveryCustomer().equals(promoCoupon.getDeliveryCustomer())
                            && this.getPay().equals(promoCoupon.getPay())
                            ) {
                        return true;
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }
}
