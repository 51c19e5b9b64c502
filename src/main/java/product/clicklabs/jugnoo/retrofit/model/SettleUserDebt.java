package product.clicklabs.jugnoo.retrofit.model;

import com.sabkuchfresh.feed.models.FeedCommonResponse;

/**
 * The answer to a call that settles something of the user's ride (a drop added, a rating
 * skipped): its flag and message.
 */
public class SettleUserDebt extends FeedCommonResponse {
}
