package com.sabkuchfresh.home;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import production.ping.customer.R;

/**
 * Opens screens over a part of a screen: the home screen's tutorial over its container.
 */
public class TransactionUtils {

	/**
	 * Lays the first steps of the tutorial (R.array.home_tutorial_steps) over the container, one at
	 * a time: the button moves to the next step, and after the last one the tutorial closes.
	 */
	public void openTutorial(Activity activity, View container, int steps) {
		final ViewGroup parent = (ViewGroup) container;
		final String[] texts = activity.getResources().getStringArray(R.array.home_tutorial_steps);
		final int count = Math.min(steps, texts.length);
		final View tutorial = LayoutInflater.from(activity).inflate(R.layout.layout_home_tutorial, parent, false);
		final TextView text = tutorial.findViewById(R.id.textViewTutorial);
		final Button next = tutorial.findViewById(R.id.buttonTutorialNext);
		final int[] step = {0};
		showStep(text, next, texts, 0, count);
		next.setOnClickListener(v -> {
			step[0]++;
			if (step[0] < count) {
				showStep(text, next, texts, step[0], count);
			} else {
				parent.removeView(tutorial);
			}
		});
		parent.addView(tutorial);
	}

	private void showStep(TextView text, Button next, String[] texts, int step, int count) {
		text.setText(texts[step]);
		next.setText(step == count - 1 ? R.string.home_tutorial_done : R.string.home_tutorial_next);
	}
}
