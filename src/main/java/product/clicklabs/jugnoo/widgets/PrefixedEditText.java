package product.clicklabs.jugnoo.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A text field that shows a fixed prefix (a currency) before what is typed. The prefix is drawn,
 * not part of the text: getText() holds only what the user typed.
 */
public class PrefixedEditText extends AppCompatEditText {

	private String prefix = "";
	private final Paint prefixPaint;
	private final int basePaddingLeft;

	public PrefixedEditText(Context context) {
		this(context, null);
	}

	public PrefixedEditText(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.editTextStyle);
		prefixPaint = new Paint(getPaint());
		prefixPaint.setColor(getCurrentTextColor());
		basePaddingLeft = getPaddingLeft();
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix == null ? "" : prefix + " ";
		prefixPaint.setTextSize(getTextSize());
		prefixPaint.setTypeface(getTypeface());
		// The text starts after the prefix.
		setPadding(basePaddingLeft + (int) Math.ceil(prefixPaint.measureText(this.prefix)),
				getPaddingTop(), getPaddingRight(), getPaddingBottom());
	}

	public void setPrefixTextColor(int color) {
		prefixPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawText(prefix, basePaddingLeft + getScrollX(), getLineBounds(0, null), prefixPaint);
	}
}
