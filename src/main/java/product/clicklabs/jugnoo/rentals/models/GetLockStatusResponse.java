package product.clicklabs.jugnoo.rentals.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sabkuchfresh.feed.models.FeedCommonResponse;

/**
 * The lock status of a rented bike (a GpsLockStatus ordinal); -1 when the server has none.
 */
public class GetLockStatusResponse extends FeedCommonResponse {
    @SerializedName("lock_status")
    @Expose
    private int lockStatus = -1;

    public int getLockStatus() {
        return lockStatus;
    }
}
