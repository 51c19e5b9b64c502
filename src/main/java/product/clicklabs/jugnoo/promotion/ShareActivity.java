/*
 * Hosts the referral screens in one container. onCreate places ReferralsFragment. openLeaderboard
 * posts the user's access token through ApiCommon. On success it swaps in
 * ReferralLeaderboardFragment on the back stack. Back presses pop that entry before the activity
 * closes. The activity keeps the fetched answer and the deep-link flag in public fields, and
 * builds the share data from Data.userData.
 */
package product.clicklabs.jugnoo.promotion;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.sabkuchfresh.feed.ui.api.APICommonCallback;
import com.sabkuchfresh.feed.ui.api.ApiCommon;
import com.sabkuchfresh.feed.ui.api.ApiName;

import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.promotion.fragments.ReferralLeaderboardFragment;
import product.clicklabs.jugnoo.promotion.fragments.ReferralsFragment;
import product.clicklabs.jugnoo.retrofit.model.LeaderboardResponse;
import production.ping.customer.R;

/**
 * The invite-friends screen: the referral screen, and over it the leaderboard, which is fetched
 * from the server each time it is opened.
 */
public class ShareActivity extends AppCompatActivity {

	/**
	 * Intent extra that onCreate reads into referralFlag; when the extra is absent, the flag is
	 * false.
	 */
	public static final String KEY_SHARE_ACTIVITY_FROM_DEEP_LINK = "share_activity_from_deep_link";

	/** Whether the screen was opened from a deep link. */
	public boolean referralFlag;
	public LeaderboardResponse leaderboardResponse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		referralFlag = getIntent().getBooleanExtra(KEY_SHARE_ACTIVITY_FROM_DEEP_LINK, false);
		// After a recreation the fragment manager restores its own fragments, so adding the
		// fragment only on a fresh start keeps a single ReferralsFragment in the container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.relativeLayoutContainer, new ReferralsFragment())
					.commit();
		}
	}

	public ReferralActions.ShareData getReferralShareData() {
		return new ReferralActions.ShareData(getString(R.string.referral_share_subject, Data.userData.userName),
				Data.userData.getReferralMessages().sharingMessage);
	}

	public void openLeaderboard() {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		new ApiCommon<LeaderboardResponse>(this).execute(params, ApiName.GET_LEADERBOARD_INFO,
				new APICommonCallback<LeaderboardResponse>() {
					@Override
					public void onSuccess(LeaderboardResponse response, String message, int flag) {
						// The answer is stored before the transaction is queued, so it is already
						// on the activity when the leaderboard fragment is created.
						leaderboardResponse = response;
						// The answer can arrive after the activity has saved its state;
						// commitAllowingStateLoss avoids the exception a plain commit throws then.
						// addToBackStack lets performBackPressed return to the referral screen.
						getSupportFragmentManager().beginTransaction()
								.replace(R.id.relativeLayoutContainer, new ReferralLeaderboardFragment())
								.addToBackStack(ReferralLeaderboardFragment.class.getName())
								.commitAllowingStateLoss();
					}

					@Override
					public boolean onError(LeaderboardResponse response, String message, int flag) {
						return false;
					}
				});
	}

	/** Back from the leaderboard to the referral screen; from the referral screen, closes. */
	public void performBackPressed() {
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack();
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		performBackPressed();
	}
}
