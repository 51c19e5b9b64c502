package product.clicklabs.jugnoo.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The campaigns the server offers at the pickup (held by AutoData): the one shown on the map and
 * the one the user availed.
 */
public class Campaigns {
    @Expose
    @SerializedName("map_campaign")
    private Campaign mapCampaign;
    @Expose
    @SerializedName("current_campaign")
    private Campaign currentCampaign;

    public Campaign getMapCampaign() {
        return mapCampaign;
    }

    public Campaign getCurrentCampaign() {
        return currentCampaign;
    }

    public void setCurrentCampaign(Campaign currentCampaign) {
        this.currentCampaign = currentCampaign;
    }

    public static class Campaign {
        @Expose
        @SerializedName("campaign_id")
        private int campaignId;
        @Expose
        @SerializedName("text")
        private String text;

        public Campaign(int campaignId, String text) {
            this.campaignId = campaignId;
            this.text = text;
        }

        public int getCampaignId() {
            return campaignId;
        }

        public String getText() {
            return text;
        }
    }
}
