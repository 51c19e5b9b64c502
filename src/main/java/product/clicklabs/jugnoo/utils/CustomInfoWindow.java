/*
 * Fills a map marker's whole info window from the title and snippet given at construction, the
 * same for whichever marker the map asks about.
 */
package product.clicklabs.jugnoo.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import production.ping.customer.R;

/**
 * The info window of a map marker: a title and, when there is one, a second line.
 */
public class CustomInfoWindow implements GoogleMap.InfoWindowAdapter {

	private final Activity activity;
	private final String title;
	private final String snippet;

	public CustomInfoWindow(Activity activity, String title, String snippet) {
		this.activity = activity;
		this.title = title;
		this.snippet = snippet;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Inflated with no parent because the map draws the returned view itself.
		View view = activity.getLayoutInflater().inflate(R.layout.custom_info_window, null);
		((TextView) view.findViewById(R.id.textViewInfoTitle)).setText(title);
		TextView snippetText = view.findViewById(R.id.textViewInfoSnippet);
		snippetText.setText(snippet);
		// A null or empty snippet is hidden with GONE, so the window shrinks to the title line
		// alone.
		snippetText.setVisibility(TextUtils.isEmpty(snippet) ? View.GONE : View.VISIBLE);
		return view;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// The map asks for this only when getInfoWindow returns null, which it does not, so the
		// map's default frame is never used.
		return null;
	}
}
