/*
 * Shows a referral leaderboard built from the host ShareActivity's already-fetched
 * leaderboardResponse, with daily and weekly tabs. loadLeaderboard refills the single ranks list
 * that the adapter reads, so it picks one ranking by location and period, merges the current
 * user's own entry into it, and restyles the tabs when the period changes. onCreateView must run
 * before any load, because it creates both ranks and the adapter. The screen starts on the global
 * daily ranking, and the stored selection is what refresh and the tab clicks reuse.
 */
package product.clicklabs.jugnoo.promotion.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.promotion.ShareActivity;
import product.clicklabs.jugnoo.promotion.adapters.LeaderboardItemsAdapter;
import product.clicklabs.jugnoo.retrofit.model.LeaderboardResponse;
import product.clicklabs.jugnoo.retrofit.model.Ranklist;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.Fonts;

import production.ping.customer.R;

public class ReferralLeaderboardFragment extends Fragment {

	private View rootView;

	private RecyclerView recyclerView;
	private ShareActivity activity;
	private LinearLayout rootLayout;

	private LeaderboardItemsAdapter adapter;
	private ArrayList<Ranklist> ranks;

	private TextView dailyTab, weeklyTab;
	private ImageView backButton;

	private LBTimeType timeType;
	private LBLocationType locationType;

	/**
	 * Merges the user's own standing into ranks, and does nothing if userInfo or its rank is null.
	 * A rank above 5, say 12, is appended as an extra row with the signed-in user's name and the
	 * current-user flag. A rank from 0 to 5, say 3, only flags the first row whose rank equals 3,
	 * and nothing is added if no row matches. A negative rank is appended like a rank above 5.
	 */
	private void addCurrentUser(LeaderboardResponse.Userinfo userInfo) {
		if (userInfo != null && userInfo.getRank() != null) {
			if (userInfo.getRank() > 5) {
				ranks.add(new Ranklist(userInfo.getRank(), userInfo.getDownloads(), Data.userData.userName, true));
			} else {
				if (userInfo.getRank() >= 0) { // user already exists in list so make changes in list
					for (int i = 0; i < ranks.size(); i++) {
						if (ranks.get(i).getRank().equals(userInfo.getRank())) {
							ranks.get(i).setCurrentUser(true);
							break;
						}
					}
				} else {
					ranks.add(new Ranklist(userInfo.getRank(), userInfo.getDownloads(), Data.userData.userName, true));
				}
			}
		}
	}

	private void loadLeaderboard(LBLocationType locationType, LBTimeType timeType) {
		try {
			// The list is refilled in place on every load, so entries from the previous selection
			// never pile up.
			ranks.clear();
			if (LBTimeType.DAILY == timeType) {
				// This compares against the previous period, because the field is only updated in
				// the finally block. On the first call it is still null, so the daily styling is
				// applied.
				if (this.timeType != timeType) {
					dailyTab.setBackgroundResource(R.drawable.bg_white_theme_color_bb);
					dailyTab.setTextColor(getResources().getColor(R.color.theme_color));
					weeklyTab.setTextColor(getResources().getColor(R.color.text_color_light));
					weeklyTab.setBackgroundResource(R.color.white);
				}
			} else if (LBTimeType.WEEKLY == timeType) {
				if (this.timeType != timeType) {
					dailyTab.setBackgroundResource(R.color.white);
					weeklyTab.setBackgroundResource(R.drawable.bg_white_theme_color_bb);
					weeklyTab.setTextColor(getResources().getColor(R.color.theme_color));
					dailyTab.setTextColor(getResources().getColor(R.color.text_color_light));
				}
			}

			// Any exception while reading the response, such as a missing section, is caught and
			// logged, which can leave ranks partly filled or empty.
			if (LBLocationType.LOCAL == locationType) {
				if (LBTimeType.DAILY == timeType) {
					ranks.addAll(activity.leaderboardResponse.getLocal().getDaily().getRanklist());
					addCurrentUser(activity.leaderboardResponse.getLocal().getDaily().getUserinfo());
				} else if (LBTimeType.WEEKLY == timeType) {
					ranks.addAll(activity.leaderboardResponse.getLocal().getWeekly().getRanklist());
					addCurrentUser(activity.leaderboardResponse.getLocal().getWeekly().getUserinfo());
				}
			} else if (LBLocationType.GLOBAL == locationType) {
				if (LBTimeType.DAILY == timeType) {
					ranks.addAll(activity.leaderboardResponse.getGlobal().getDaily().getRanklist());
					addCurrentUser(activity.leaderboardResponse.getGlobal().getDaily().getUserinfo());
				} else if (LBTimeType.WEEKLY == timeType) {
					ranks.addAll(activity.leaderboardResponse.getGlobal().getWeekly().getRanklist());
					addCurrentUser(activity.leaderboardResponse.getGlobal().getWeekly().getUserinfo());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// This runs even after a failure, so the selection is still stored and the adapter is
			// told to redraw whatever the list now holds.
			this.locationType = locationType;
			this.timeType = timeType;
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reloads using the last stored location and period, which the initial load in onCreateView
	 * sets.
	 */
	public void refresh() {
		loadLeaderboard(locationType, timeType);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_referral_leaderboard, container, false);
		activity = (ShareActivity) getActivity();
		rootLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutRoot);

		if(rootLayout != null) {
			try {
				// Exceptions from this setup are logged, and view creation carries on.
				new ASSL(activity, rootLayout, 1134, 720, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		dailyTab = (TextView) rootView.findViewById(R.id.textViewDaily);
		dailyTab.setTypeface(Fonts.primaryTypeface(activity));

		weeklyTab = (TextView) rootView.findViewById(R.id.textViewWeekly);
		weeklyTab.setTypeface(Fonts.primaryTypeface(activity));

		backButton = (ImageView) rootView.findViewById(R.id.imageViewBack);

		((TextView) rootView.findViewById(R.id.textViewRank)).setTypeface(Fonts.primaryTypeface(activity));
		((TextView) rootView.findViewById(R.id.textViewName)).setTypeface(Fonts.primaryTypeface(activity));
		((TextView) rootView.findViewById(R.id.textViewNoOfDownloads)).setTypeface(Fonts.primaryTypeface(activity));

		recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerViewLb);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setHasFixedSize(false);

		// The adapter keeps this same list instance, which is why loadLeaderboard mutates it
		// rather than replacing it.
		ranks = new ArrayList<>();
		adapter = new LeaderboardItemsAdapter(ranks, activity, R.layout.list_item_lb_entry);
		recyclerView.setAdapter(adapter);

		// The tabs change only the period and keep the current location.
		dailyTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadLeaderboard(locationType, LBTimeType.DAILY);
			}
		});

		weeklyTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadLeaderboard(locationType, LBTimeType.WEEKLY);
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.performBackPressed();
			}
		});

		// The first load also seeds the stored selection that the tabs and refresh rely on.
		loadLeaderboard(LBLocationType.GLOBAL, LBTimeType.DAILY);

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Passes the root layout to ASSL.destroyViews and then asks the runtime to run garbage
		// collection.
		ASSL.destroyViews(rootLayout);
		System.gc();
	}

	/**
	 * Selects between the daily and weekly rankings and decides which tab is highlighted.
	 */
	enum LBTimeType {DAILY, WEEKLY}

	/**
	 * Selects between the local and global sections of the response, and only the initial load
	 * sets it.
	 */
	enum LBLocationType {LOCAL, GLOBAL}

}
