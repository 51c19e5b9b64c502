package product.clicklabs.jugnoo.datastructure;

import com.google.gson.annotations.SerializedName;

/**
 * Which tutorials the server wants shown to the user: the new-user flow and the two home tours (1 = show).
 */
public class TutorialData {
    @SerializedName("new_user_flow")
    private Integer newUserFlow = 0;
    @SerializedName("show_tutorial_first")
    private int showTutorialFirst;
    @SerializedName("show_tutorial_second")
    private int showTutorialSecond;

    public Integer getNewUserFlow() {
        return newUserFlow;
    }

    public int getShowTutorialFirst() {
        return showTutorialFirst;
    }

    public int getShowTutorialSecond() {
        return showTutorialSecond;
    }
}
