package product.clicklabs.jugnoo.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * A spinner that also tells its listener when the item already selected is picked again (a plain
 * spinner stays silent then).
 */
public class MySpinner extends AppCompatSpinner {

	private AdapterView.OnItemSelectedListener listener;

	public MySpinner(Context context) {
		super(context);
	}

	public MySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemSelectedEvenIfUnchangedListener(AdapterView.OnItemSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public void setSelection(int position) {
		super.setSelection(position);
		if (listener != null) {
			listener.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
		}
	}

	@Override
	public void setSelection(int position, boolean animate) {
		super.setSelection(position, animate);
		if (listener != null) {
			listener.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
		}
	}
}
