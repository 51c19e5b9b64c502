package com.sabkuchfresh.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of five stars for rating: tapping a star gives that many, and the listener hears of it.
 */
public class RatingBarMenuFeedback extends LinearLayout {

	private static final int STARS = 5;

	private float score;
	private IRatingBarCallbacks onScoreChanged;

	public RatingBarMenuFeedback(Context context) {
		this(context, null);
	}

	public RatingBarMenuFeedback(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		for (int i = 0; i < STARS; i++) {
			final int stars = i + 1;
			ImageView star = new ImageView(context);
			star.setOnClickListener(v -> setScore(stars, true));
			addView(star, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		showScore();
	}

	/**
	 * @param notify whether the listener hears of it (a reset of the screen does not)
	 */
	public void setScore(float score, boolean notify) {
		this.score = Math.max(0, Math.min(STARS, score));
		showScore();
		if (notify && onScoreChanged != null) {
			onScoreChanged.onScoreChanged(this.score);
		}
	}

	public float getScore() {
		return score;
	}

	public void setOnScoreChanged(IRatingBarCallbacks onScoreChanged) {
		this.onScoreChanged = onScoreChanged;
	}

	private void showScore() {
		for (int i = 0; i < STARS; i++) {
			((ImageView) getChildAt(i)).setImageResource(i < Math.round(score)
					? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
		}
	}

	public interface IRatingBarCallbacks {
		void onScoreChanged(float score);
	}
}
