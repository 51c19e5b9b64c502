package product.clicklabs.jugnoo.datastructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The server's answer with the tutorial pages for a place.
 */
public class TutorialDataResponse {
    @Expose
    @SerializedName("data")
    private List<PagerInfo> data;

    public List<PagerInfo> getData() {
        return data;
    }
}
