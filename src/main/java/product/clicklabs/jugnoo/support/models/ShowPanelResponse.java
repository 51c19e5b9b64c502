package product.clicklabs.jugnoo.support.models;

import com.sabkuchfresh.feed.models.FeedCommonResponse;

/**
 * The answer to a ride summary request; its callers read the ride's fields from the raw body.
 */
public class ShowPanelResponse extends FeedCommonResponse {
}
