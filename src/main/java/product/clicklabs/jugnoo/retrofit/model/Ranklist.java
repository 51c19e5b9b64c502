package product.clicklabs.jugnoo.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One row of the referral leaderboard: a user's rank, name and downloads (sign-ups with their
 * code). currentUser marks the signed-in user's own row.
 */
public class Ranklist {
    @SerializedName("rank")
    @Expose
    private Integer rank;
    @SerializedName("downloads")
    @Expose
    private Integer downloads;
    @SerializedName("user_name")
    @Expose
    private String userName;
    private boolean currentUser;

    public Ranklist(Integer rank, Integer downloads, String userName, boolean currentUser) {
        this.rank = rank;
        this.downloads = downloads;
        this.userName = userName;
        this.currentUser = currentUser;
    }

    public Integer getRank() {
        return rank;
    }

    public Integer getDownloads() {
        return downloads;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(boolean currentUser) {
        this.currentUser = currentUser;
    }
}
