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

    // Referrals: the user's code, the texts that go with it and which referral screens are on.
    public String referralCode = "";
    private ReferralMessages referralMessages = new ReferralMessages("", "", "");
    private String logoUrl = "";
    private int referralLeaderboardEnabled, referDriverEnabled;

    public void setReferralData(String referralCode, ReferralMessages referralMessages, String logoUrl,
                                int referralLeaderboardEnabled, int referDriverEnabled) {
        this.referralCode = referralCode;
        this.referralMessages = referralMessages;
        this.logoUrl = logoUrl;
        this.referralLeaderboardEnabled = referralLeaderboardEnabled;
        this.referDriverEnabled = referDriverEnabled;
    }

    public ReferralMessages getReferralMessages() {
        return referralMessages;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public int getReferralLeaderboardEnabled() {
        return referralLeaderboardEnabled;
    }

    public int getReferDriverEnabled() {
        return referDriverEnabled;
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
