package product.clicklabs.jugnoo.datastructure;

/**
 * A reason the user can give with a low rating (held by AutoData).
 */
public class FeedbackReason {
    public String name;
    public boolean selected;

    public FeedbackReason(String name) {
        this.name = name;
    }
}
