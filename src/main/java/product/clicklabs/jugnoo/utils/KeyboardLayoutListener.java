package product.clicklabs.jugnoo.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * Tells when the soft keyboard opens or closes over a layout (the window's visible part shrinks
 * by more than a quarter of the screen). With setResizeTextView(true) the given text view takes
 * the keyboard's height while it is open, so the layout above it can scroll clear of it.
 */
public class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	private final View rootLayout;
	private final TextView textView;
	private final KeyBoardStateHandler keyBoardStateHandler;
	private boolean resizeTextView = true;
	private boolean keyboardOpen;

	public KeyboardLayoutListener(View rootLayout, TextView textView, KeyBoardStateHandler keyBoardStateHandler) {
		this.rootLayout = rootLayout;
		this.textView = textView;
		this.keyBoardStateHandler = keyBoardStateHandler;
	}

	public void setResizeTextView(boolean resizeTextView) {
		this.resizeTextView = resizeTextView;
	}

	@Override
	public void onGlobalLayout() {
		Rect visible = new Rect();
		rootLayout.getWindowVisibleDisplayFrame(visible);
		int screenHeight = rootLayout.getRootView().getHeight();
		int keyboardHeight = screenHeight - visible.height();
		boolean open = keyboardHeight > screenHeight / 4;
		if (open == keyboardOpen) {
			return;
		}
		keyboardOpen = open;
		if (resizeTextView) {
			ViewGroup.LayoutParams params = textView.getLayoutParams();
			params.height = open ? keyboardHeight : 0;
			textView.setLayoutParams(params);
		}
		if (open) {
			keyBoardStateHandler.onKeyboardOpened();
		} else {
			keyBoardStateHandler.onKeyboardClosed();
		}
	}

	public interface KeyBoardStateHandler {
		void onKeyboardOpened();

		void onKeyboardClosed();
	}
}
