/*
 * Binds a caller-owned list of Ranklist rows to a row layout the caller chooses. That layout must
 * hold linearLayoutRoot as a LinearLayout and the three text views the holder looks up. Each
 * holder finds its views and sets their fonts once; binding only fills in the text and background.
 */
package product.clicklabs.jugnoo.promotion.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import product.clicklabs.jugnoo.retrofit.model.Ranklist;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.Fonts;
import production.ping.customer.R;

/**
 * The leaderboard's rows: rank, name and downloads, the user's own row highlighted. A rank below
 * 1 (the user is not ranked) shows as "-".
 */
public class LeaderboardItemsAdapter extends RecyclerView.Adapter<LeaderboardItemsAdapter.ViewHolder> {

	private final ArrayList<Ranklist> ranks;
	private final Activity activity;
	private final int rowLayout;

	public LeaderboardItemsAdapter(ArrayList<Ranklist> ranks, Activity activity, int rowLayout) {
		this.ranks = ranks;
		this.activity = activity;
		this.rowLayout = rowLayout;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(activity).inflate(rowLayout, parent, false);
		// Runs only when a row is inflated; rebinding a recycled row does not repeat it.
		new ASSL(activity, (ViewGroup) view, 1134, 720, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		Ranklist rank = ranks.get(position);
		// A null or non-positive rank shows "-": rank 3 gives "3", while rank 0 or -1 gives "-".
		holder.textViewRank.setText(rank.getRank() != null && rank.getRank() > 0 ? String.valueOf(rank.getRank()) : "-");
		holder.textViewName.setText(rank.getUserName());
		holder.textViewNoOfDownloads.setText(String.valueOf(rank.getDownloads()));
		// Both branches set a background because holders are recycled; otherwise a highlighted row
		// reused for another user would keep the highlight.
		holder.linearLayoutRoot.setBackgroundResource(rank.isCurrentUser() ? R.color.lb_current_user : R.color.white);
	}

	@Override
	public int getItemCount() {
		// Reads the list passed to the constructor, held by reference, so the caller's later
		// changes appear after a notify call.
		return ranks.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		final LinearLayout linearLayoutRoot;
		final TextView textViewRank, textViewName, textViewNoOfDownloads;

		ViewHolder(View view) {
			super(view);
			linearLayoutRoot = (LinearLayout) view.findViewById(R.id.linearLayoutRoot);
			textViewRank = (TextView) view.findViewById(R.id.textViewRank);
			textViewName = (TextView) view.findViewById(R.id.textViewName);
			textViewNoOfDownloads = (TextView) view.findViewById(R.id.textViewNoOfDownloads);
			textViewRank.setTypeface(Fonts.primaryTypeface(view.getContext()));
			textViewName.setTypeface(Fonts.secondaryTypeface(view.getContext()));
			textViewNoOfDownloads.setTypeface(Fonts.primaryTypeface(view.getContext()));
		}
	}
}
