/*
 * Shows a page in a WebView, chosen from intent extras. When Static is true, the Page extra
 * selects a bundled HTML asset: German for device language "de", English otherwise. Otherwise it
 * loads the Source extra, wrapping PDFs in an embedded viewer URL, or a web search for the Name
 * extra. The back key first walks back through the WebView's history.
 */
package de.hx.ebmapp;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

public class WebViewActivity extends Activity {
	WebView webView;
	String url;

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		final ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setIcon(R.drawable.logo);
		}

		webView = (WebView) findViewById(R.id.webView);

		// A WebViewClient keeps link navigation inside this view.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);

		Intent webViewIntent = getIntent();

		if (webViewIntent.getBooleanExtra("Static", false)) {
			// A Page value other than the three known ones loads nothing.
			if (webViewIntent.getStringExtra("Page").equals("AGB")) {
				if (Locale.getDefault().getLanguage().equals("de")) {
					webView.loadUrl("file:///android_asset/agb_deutsch.html");
				} else {
					webView.loadUrl("file:///android_asset/agb_english.html");
				}

			} else if (webViewIntent.getStringExtra("Page").equals("Imprint")) {
				if (Locale.getDefault().getLanguage().equals("de")) {
					webView.loadUrl("file:///android_asset/impressum.html");
				} else {
					webView.loadUrl("file:///android_asset/imprint.html");
				}
			} else if (webViewIntent.getStringExtra("Page").equals("AboutUs")) {
				if (Locale.getDefault().getLanguage().equals("de")) {
					webView.loadUrl("file:///android_asset/ueber_uns.html");
				} else {
					webView.loadUrl("file:///android_asset/about_us.html");
				}
			}
		} else {

			if (webViewIntent.getStringExtra("Source") != null) {
				// Closing parentheses are removed only for the PDF check and the viewer URL. For
				// example, "a.pdf)" becomes "a.pdf" and gets wrapped, while a non-PDF source is
				// loaded exactly as given.
				String tempUrl = webViewIntent.getStringExtra("Source").replace(")", "");
				if (tempUrl.contains(".pdf")) {
					url = "https://docs.google.com/gview?embedded=true&url=" + tempUrl;
				} else {
					url = webViewIntent.getStringExtra("Source");
				}


			} else if (webViewIntent.getStringExtra("Name") != null) {
				// Source takes priority over Name; the name is appended unencoded.
				url = "https://www.google.de/#q=" + webViewIntent.getStringExtra("Name");
			}

			webView.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The activity closes on back only once the WebView has no history left.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
