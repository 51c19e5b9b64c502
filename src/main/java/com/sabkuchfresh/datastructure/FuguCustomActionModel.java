package com.sabkuchfresh.datastructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The payload of a chat message's action (extra FUGU_CUSTOM_ACTION_PAYLOAD): the deep link it
 * opens and the item it refers to.
 */
public class FuguCustomActionModel {
    @Expose
    @SerializedName("deepindex")
    private Integer deepIndex;
    @Expose
    @SerializedName("reference_id")
    private String referenceId;

    public Integer getDeepIndex() {
        return deepIndex;
    }

    public String getReferenceId() {
        return referenceId;
    }
}
