/*
 * Builds the gateway fragment from a payment URL and loads that URL in a JavaScript-enabled
 * WebView. Each new URL is passed to checkPaymentDone, from either of two WebViewClient hooks. The
 * first return URL that carries status "paid" sets paymentDone and calls startPayment(true) on the
 * host. The host activity must be a ThiwaniPaymentGateway, or the cast in checkPaymentDone fails.
 */
package product.clicklabs.jugnoo.wallet.fragments;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import product.clicklabs.jugnoo.wallet.ThiwaniPaymentGateway;

import production.ping.customer.R;

/**
 * The payment gateway's page in a WebView. When the gateway sends the page to its return address
 * with status "paid", the host ThiwaniPaymentGateway is told once to complete the payment.
 */
public class ThiwaniPaymentGatewayFragment extends Fragment {

	/**
	 * newInstance stores the URL under this key, and onCreateView reads it back.
	 */
	private static final String KEY_PAYMENT_URL = "payment_url";
	private static final String RETURN_PATH = "/return";
	private static final String STATUS_PAID = "paid";

	/**
	 * Set on the first paid return URL. Both WebViewClient hooks can see the same URL, so without
	 * this flag the host could be told twice.
	 */
	private boolean paymentDone;

	/**
	 * The URL goes in the arguments bundle, not a constructor, so it is still there when the
	 * framework recreates the fragment.
	 */
	public static ThiwaniPaymentGatewayFragment newInstance(String paymentUrl) {
		ThiwaniPaymentGatewayFragment fragment = new ThiwaniPaymentGatewayFragment();
		Bundle bundle = new Bundle();
		bundle.putString(KEY_PAYMENT_URL, paymentUrl);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_thiwani_payment_gateway, container, false);
		WebView webView = rootView.findViewById(R.id.webViewPayment);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				checkPaymentDone(url);
				// False lets the WebView load the URL itself; the check only looks at it.
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// This also catches loads that never reach shouldOverrideUrlLoading, such as the
				// first loadUrl.
				checkPaymentDone(url);
			}
		});
		webView.loadUrl(getArguments().getString(KEY_PAYMENT_URL));
		return rootView;
	}

	private void checkPaymentDone(String url) {
		Uri uri = Uri.parse(url);
		if (!paymentDone && uri.getPath() != null && uri.getPath().endsWith(RETURN_PATH)
				&& STATUS_PAID.equals(uri.getQueryParameter("status"))) {
			paymentDone = true;
			((ThiwaniPaymentGateway) requireActivity()).startPayment(true);
		}
	}
}
