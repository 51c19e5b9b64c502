/*
 * Gson fills places from the answer, and getSearchResults turns each place into a SearchResult
 * with the same name, address, id and coordinates.
 */
package product.clicklabs.jugnoo.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import product.clicklabs.jugnoo.datastructure.SearchResult;

/**
 * The server's answer to a place search: the places matching the typed text, nearest first.
 */
public class PlaceSearchResponse {
    @SerializedName("places")
    @Expose
    private List<Place> places;

    /**
     * Builds a new list on each call, keeping the server's order; a missing places key gives an
     * empty list, not null.
     */
    public ArrayList<SearchResult> getSearchResults() {
        ArrayList<SearchResult> results = new ArrayList<>();
        if (places != null) {
            for (Place place : places) {
                results.add(new SearchResult(place.name, place.address, place.placeId, place.latitude, place.longitude));
            }
        }
        return results;
    }

    public static class Place {
        @SerializedName("place_id")
        @Expose
        private String placeId;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("address")
        @Expose
        private String address;
        /**
         * Primitive, so a place without coordinates reads as 0.0.
         */
        @SerializedName("latitude")
        @Expose
        private double latitude;
        @SerializedName("longitude")
        @Expose
        private double longitude;
    }
}
