/*
 * Draws one stroked arc inside the view's padding. While spinning, each onDraw paints a 90-degree
 * arc, moves its start on by 12 degrees and asks for another frame, so the spin lasts as long as
 * the flag stays set. Otherwise it paints a still arc from the top, clockwise, as long as progress
 * says.
 */
package product.clicklabs.jugnoo.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress indicator: an arc that turns while spinning, or stands still at a given part
 * of the circle (setInstantProgress, 0 to 1).
 */
public class ProgressWheel extends View {

	private static final float SPIN_DEGREES_PER_FRAME = 12f;
	private static final float SPIN_ARC = 90f;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private boolean spinning;
	private float startAngle;
	private float progress;

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.DKGRAY);
		// The stroke is 4 dp turned into pixels with the screen density; onDraw insets the arc by
		// half of it.
		paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
	}

	public void spin() {
		spinning = true;
		invalidate();
	}

	public void stopSpinning() {
		spinning = false;
		invalidate();
	}

	public boolean isSpinning() {
		return spinning;
	}

	/**
	 * Stops the spin and shows this part of the circle (clamped to 0..1) at once.
	 */
	public void setInstantProgress(float progress) {
		spinning = false;
		// Clamping keeps the sweep between 0 and 360 degrees: 1.5 draws a full circle, -0.2 draws
		// nothing.
		this.progress = Math.max(0f, Math.min(1f, progress));
		invalidate();
	}

	public float getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is centred on the arc's path, so insetting by half its width keeps it from
		// being cut off at the view's edges.
		float inset = paint.getStrokeWidth() / 2;
		bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
				getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
		if (spinning) {
			canvas.drawArc(bounds, startAngle, SPIN_ARC, false, paint);
			// The modulo keeps the angle within 0..360; at 12 degrees a frame, one turn takes 30
			// frames.
			startAngle = (startAngle + SPIN_DEGREES_PER_FRAME) % 360;
			// Asking for the next frame here is what keeps the spin going; stopSpinning only has
			// to clear the flag.
			postInvalidateOnAnimation();
		} else {
			// -90 starts at twelve o'clock; progress 0.25 sweeps 90 degrees to three o'clock.
			canvas.drawArc(bounds, -90, 360 * progress, false, paint);
		}
	}
}
