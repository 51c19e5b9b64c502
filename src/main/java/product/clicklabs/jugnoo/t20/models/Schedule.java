package product.clicklabs.jugnoo.t20.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A driver's schedule (held by DriverInfo): the T20 match on during the ride, whose winner the
 * customer may pick.
 */
public class Schedule {
    @SerializedName("schedule_id")
    @Expose
    private int scheduleId;
    @SerializedName("team_1")
    @Expose
    private String team1;
    @SerializedName("team_2")
    @Expose
    private String team2;

    public int getScheduleId() {
        return scheduleId;
    }

    public String getTeam1() {
        return team1;
    }

    public String getTeam2() {
        return team2;
    }
}
