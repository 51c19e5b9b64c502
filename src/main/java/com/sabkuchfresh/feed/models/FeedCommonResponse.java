package com.sabkuchfresh.feed.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * What every answer of the app's server carries: its flag, and a message or an error.
 */
public class FeedCommonResponse {
    @SerializedName("flag")
    @Expose
    private int flag;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("error")
    @Expose
    private String error;

    public int getFlag() {
        return flag;
    }

    public String getMessage() {
        return message;
    }

    public String getError() {
        return error;
    }
}
