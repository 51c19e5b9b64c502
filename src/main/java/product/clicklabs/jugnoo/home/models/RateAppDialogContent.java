/*
 * A Gson model of the rate-app dialog's texts and link; it is filled only from JSON and has no
 * setters.
 */
package product.clicklabs.jugnoo.home.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * What the rate-app dialog says, as the server sends it: texts and the store page to open.
 */
public class RateAppDialogContent {
    /**
     * Every field stays null until Gson fills it, and any key missing from the JSON leaves its
     * getter returning null.
     */
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("text")
    @Expose
    private String text;
    @SerializedName("positive_button_text")
    @Expose
    private String positiveButtonText;
    @SerializedName("negative_button_text")
    @Expose
    private String negativeButtonText;
    @SerializedName("url")
    @Expose
    private String url;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getPositiveButtonText() {
        return positiveButtonText;
    }

    public String getNegativeButtonText() {
        return negativeButtonText;
    }

    public String getUrl() {
        return url;
    }
}
