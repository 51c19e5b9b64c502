package product.clicklabs.jugnoo.retrofit.model;

/**
 * What a coupon applies to, by its coupon_type: a drop-based coupon only to rides to its drop places.
 */
public enum CouponType {
    DROP_BASED(1);

    private final int type;

    CouponType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
