/*
 * Backs a list of check boxes, one per FeedbackReason. Each tick is written straight into the
 * reason's selected field and reported to the handler. getSelectedReasons joins the ticked names
 * into one string for the rating call. resetSelection clears every tick and redraws the list.
 */
package product.clicklabs.jugnoo.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.ArrayList;

import product.clicklabs.jugnoo.datastructure.FeedbackReason;
import product.clicklabs.jugnoo.utils.Fonts;
import production.ping.customer.R;

/**
 * The reasons a user can tick with a low rating (a grid of check boxes). The ticks are kept on the
 * reasons themselves.
 */
public class FeedbackReasonsAdapter extends BaseAdapter {

	private final Activity activity;
	private final ArrayList<FeedbackReason> feedbackReasons;
	private final FeedbackReasonsListEventHandler handler;

	public FeedbackReasonsAdapter(Activity activity, ArrayList<FeedbackReason> feedbackReasons,
								  FeedbackReasonsListEventHandler handler) {
		this.activity = activity;
		this.feedbackReasons = feedbackReasons;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return feedbackReasons.size();
	}

	@Override
	public FeedbackReason getItem(int position) {
		return feedbackReasons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.list_item_feedback_reason, parent, false);
			((CheckBox) convertView.findViewById(R.id.checkBoxFeedbackReason)).setTypeface(Fonts.regularFont(activity));
		}
		final FeedbackReason reason = feedbackReasons.get(position);
		CheckBox checkBox = convertView.findViewById(R.id.checkBoxFeedbackReason);
		// A recycled box still carries the listener of the reason it showed before. Clearing it
		// first keeps setChecked below from writing the new state into that old reason or calling
		// the handler.
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setText(reason.name);
		checkBox.setChecked(reason.selected);
		checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
			reason.selected = isChecked;
			handler.onReasonChecked(isChecked, reason.name);
		});
		return convertView;
	}

	/**
	 * The ticked reasons, comma separated, as the rating call sends them ("" when none).
	 */
	public String getSelectedReasons() {
		StringBuilder reasons = new StringBuilder();
		for (FeedbackReason reason : feedbackReasons) {
			if (reason.selected) {
				// The comma goes before every name but the first: with A and C ticked out of A, B
				// and C, the result is A,C.
				if (reasons.length() > 0) {
					reasons.append(",");
				}
				reasons.append(reason.name);
			}
		}
		return reasons.toString();
	}

	public void resetSelection() {
		for (FeedbackReason reason : feedbackReasons) {
			reason.selected = false;
		}
		// The redraw rebinds each box with its listener cleared first, so a reset calls no
		// handler.
		notifyDataSetChanged();
	}

	public interface FeedbackReasonsListEventHandler {
		void onReasonChecked(boolean checked, String reason);
	}
}
