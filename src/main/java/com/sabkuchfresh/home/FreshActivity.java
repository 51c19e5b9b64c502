package com.sabkuchfresh.home;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import product.clicklabs.jugnoo.utils.Prefs;

/**
 * The shopping screens' activity. Only its map-moving flag is used here: whether the user is
 * moving a map, which the screens read from the saved settings.
 */
public class FreshActivity extends AppCompatActivity {

	public static final String MAP_MOVING = "fresh_map_moving";

	public static void setMapMoving(Activity activity, boolean moving) {
		Prefs.with(activity).save(MAP_MOVING, String.valueOf(moving));
	}
}
