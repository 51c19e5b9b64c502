package product.clicklabs.jugnoo.datastructure;

/**
 * A reason the user can give with a low rating (held by AutoData).
 */
public class FeedbackReason {
}
