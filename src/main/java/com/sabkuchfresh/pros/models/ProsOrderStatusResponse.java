/*
 * Gson fills these models from the status answer. A key missing from the JSON leaves its field
 * null, so getCustomFields can return null rather than an empty list.
 */
package com.sabkuchfresh.pros.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A service (pros) job's status, with the job's custom fields.
 */
public class ProsOrderStatusResponse {

    public static class Fields {
        @SerializedName("custom_field")
        @Expose
        private List<CustomField> customFields;

        public List<CustomField> getCustomFields() {
            return customFields;
        }
    }

    public static class CustomField {
        @SerializedName("label")
        @Expose
        private String label;
        @SerializedName("data")
        @Expose
        private String data;
        /**
         * data and display_value arrive as separate strings, and nothing here derives one from the
         * other.
         */
        @SerializedName("display_value")
        @Expose
        private String displayValue;

        public String getLabel() {
            return label;
        }

        public String getData() {
            return data;
        }

        public String getDisplayValue() {
            return displayValue;
        }
    }
}
