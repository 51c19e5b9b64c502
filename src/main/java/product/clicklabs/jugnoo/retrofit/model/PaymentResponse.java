package product.clicklabs.jugnoo.retrofit.model;

import com.sabkuchfresh.feed.models.FeedCommonResponse;

/**
 * The answer to a ride-end payment request: its flag and message.
 */
public class PaymentResponse extends FeedCommonResponse {
}
