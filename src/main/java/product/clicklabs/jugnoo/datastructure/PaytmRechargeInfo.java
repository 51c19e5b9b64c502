/*
 * Holds one pending transfer as the server sends it: Gson fills the four fields by their JSON
 * names, and the class offers only getters, so the values stay as parsed.
 */
package product.clicklabs.jugnoo.datastructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A wallet transfer that someone sent the user and that waits for them to take it.
 */
public class PaytmRechargeInfo {
    @Expose
    @SerializedName("transfer_id")
    private String transferId;
    /**
     * Kept as text just as it was sent; nothing here turns it into a number.
     */
    @Expose
    @SerializedName("transfer_amount")
    private String transferAmount;
    @Expose
    @SerializedName("transfer_sender_name")
    private String transferSenderName;
    @Expose
    @SerializedName("transfer_phone")
    private String transferPhone;

    public String getTransferId() {
        return transferId;
    }

    public String getTransferAmount() {
        return transferAmount;
    }

    public String getTransferSenderName() {
        return transferSenderName;
    }

    public String getTransferPhone() {
        return transferPhone;
    }
}
