/*
 * One row of search_location, written through SearchLocationDao.insert and read back by its
 * queries.
 */
package product.clicklabs.jugnoo.room.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A place the user searched for, kept in the search_location table. type 0 is a pickup, 1 a drop.
 */
@Entity(tableName = "search_location")
public class SearchLocation {
    /**
     * The constructor leaves this at 0, so Room assigns the next id on insert; rows read back get
     * theirs through setId.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private double latitude;
    private double longitude;
    @NonNull
    private String name;
    @NonNull
    private String address;
    @NonNull
    private String placeId;
    private long date;
    /**
     * getTypeZeroLocations and getTypeOneLocations select rows on this column.
     */
    private int type;

    /**
     * Room builds rows read back through this constructor, matching each parameter by name to its
     * column, and then fills id through setId.
     */
    public SearchLocation(double latitude, double longitude, String name, String address, String placeId,
                          long date, int type) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
        this.address = address;
        this.placeId = placeId;
        this.date = date;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPlaceId() {
        return placeId;
    }

    public long getDate() {
        return date;
    }

    public int getType() {
        return type;
    }
}
