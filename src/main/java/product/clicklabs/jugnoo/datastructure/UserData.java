package product.clicklabs.jugnoo.datastructure;

import java.util.ArrayList;

import product.clicklabs.jugnoo.home.models.MenuInfo;

/**
 * The signed-in user, as the server answered at login.
 */
public class UserData {
    public String accessToken;
    public String userName;
    public String userId = "";

    public UserData(String accessToken, String userName) {
        this.accessToken = accessToken;
        this.userName = userName;
    }

    // Filled from the server's answers by the apis classes and JSONParser
    private PaytmRechargeInfo paytmRechargeInfo;
    private ArrayList<MenuInfo> menuInfoList = new ArrayList<>();
    private double jugnooBalance;

    public PaytmRechargeInfo getPaytmRechargeInfo() {
        return paytmRechargeInfo;
    }

    public void setPaytmRechargeInfo(PaytmRechargeInfo paytmRechargeInfo) {
        this.paytmRechargeInfo = paytmRechargeInfo;
    }

    public ArrayList<MenuInfo> getMenuInfoList() {
        return menuInfoList;
    }

    public void setMenuInfoList(ArrayList<MenuInfo> menuInfoList) {
        this.menuInfoList = menuInfoList;
    }

    public double getJugnooBalance() {
        return jugnooBalance;
    }

    public void setJugnooBalance(double jugnooBalance) {
        this.jugnooBalance = jugnooBalance;
    }
}
