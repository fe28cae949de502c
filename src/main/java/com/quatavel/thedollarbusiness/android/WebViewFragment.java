/*
 * Shows a web page in a WebView inside a fragment, with a progress dialog while pages load. The
 * address comes from the static url field, which must be set before the view is created because
 * init loads it at once. The inner WebViewClient reopens the dialog when each page starts and
 * closes it when the page finishes. It reports load errors as a toast and cancels pages with
 * certificate errors. onPause stops a load that is still in progress.
 */
package com.quatavel.thedollarbusiness.android;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class WebViewFragment extends Fragment {

	private WebView mWebView;
	private ProgressDialog mProgressDialog;
	/**
	 * Static, so one value is shared by every instance and stays until reassigned.
	 */
	public static String url;
	public String title, newsTitle, newsDescription, newsId;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(
				R.layout.activity_news_full_view, container, false);
		init(rootView);
		return rootView;
	}

	private void init(View view) {
		mWebView = (WebView) view.findViewById(R.id.webViewFullNews);

		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setCancelable(true);
		mProgressDialog.setMessage("Please wait...");
		// Shown before loading begins; onPageFinished dismisses it.
		mProgressDialog.show();

		WebSettings mWebSettings = mWebView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		mWebSettings.setAppCacheEnabled(true);
		mWebSettings.setSupportMultipleWindows(true);
		mWebSettings.setUseWideViewPort(true);
		mWebSettings.setLoadWithOverviewMode(true);
		mWebSettings.setBuiltInZoomControls(true);
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new ExWebChromeClient());
		
		mWebView.loadUrl(url);
	}

	@Override
	public void onPause() {
		super.onPause();
		// A visible dialog is taken as the sign that a page is still loading, so only then is the
		// load stopped.
		if (mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
			mWebView.stopLoading();
		}
	}

	private class ExWebChromeClient extends WebViewClient {
		@Override
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			// Shows the numeric error code and the WebView's description on separate lines.
			Toast.makeText(getActivity(),
					"Erro code: " + errorCode + "\n" + description,
					Toast.LENGTH_LONG).show();

		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			super.onReceivedSslError(view, handler, error);
			// Pages with invalid certificates are not loaded
			handler.cancel();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Log.i("TEST", "Started loading URL: " + url);

			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.i("TEST", "Finished loading URL: " + url);

			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	}

}
