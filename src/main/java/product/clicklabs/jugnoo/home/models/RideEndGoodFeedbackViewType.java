package product.clicklabs.jugnoo.home.models;

/**
 * What the screen shows after a good rating, as the server's ride_end_good_feedback_view_type
 * names it: one of four images, or the thumbs-up animation.
 */
public enum RideEndGoodFeedbackViewType {
    RIDE_END_IMAGE_1(1),
    RIDE_END_IMAGE_2(2),
    RIDE_END_IMAGE_3(3),
    RIDE_END_IMAGE_4(4),
    RIDE_END_GIF(5);

    private final int ordinal;

    RideEndGoodFeedbackViewType(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }
}
