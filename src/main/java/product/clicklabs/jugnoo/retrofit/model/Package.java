package product.clicklabs.jugnoo.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A rental or subscription package that the user picked (held by AutoData).
 */
public class Package {
    @SerializedName("fare")
    @Expose
    private Double fare;
    @SerializedName("package_id")
    @Expose
    private int packageId;

    public int getPackageId() {
        return packageId;
    }

    public Double getFare() {
        return fare;
    }
}
