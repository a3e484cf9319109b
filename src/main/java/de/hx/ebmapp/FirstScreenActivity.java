/*
 * Shows an entry screen with a start page from the app's assets, chosen by the device language,
 * plus yes/no buttons and a terms link. Yes opens ViewPagerActivity, and no closes this screen.
 * The terms text and all three menu entries open WebViewActivity with "Static" set to true and a
 * "Page" key naming which page to show. The layout must be set before initUI runs, because initUI
 * looks up the views by id and then wires them up.
 */
package de.hx.ebmapp;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

public class FirstScreenActivity extends Activity {
	private Button yesButton, noButton;
	private TextView agbTextView;
	private WebView webView;

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_screen);
		initUI();
		// getActionBar returns null when the theme has no action bar, hence the check before
		// styling it.
		ActionBar actionBar = this.getActionBar();
		if (actionBar != null) {
			actionBar.setIcon(R.drawable.logo);
			actionBar.setDisplayShowTitleEnabled(false);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		int id = item.getItemId();
		// One intent is built for every item, but it is started only for the three known ids; any
		// other id is left to the base class.
		Intent i = new Intent(this, WebViewActivity.class);
		i.putExtra("Static", true);
		if (id == R.id.action_agb) {
			i.putExtra("Page", "AGB");
			startActivity(i);
			consumed = true;
		} else if (id == R.id.action_imprint) {
			i.putExtra("Page", "Imprint");
			startActivity(i);
			consumed = true;

		} else if (id == R.id.action_about_us) {
			i.putExtra("Page", "AboutUs");
			startActivity(i);
			consumed = true;
		} else {
			consumed = super.onOptionsItemSelected(item);
		}

		return consumed;
	}

	/**
	 * The fields are filled first because setListener and initWebView both use them.
	 */
	private void initUI() {
		yesButton = (Button) findViewById(R.id.yesButton);
		noButton = (Button) findViewById(R.id.noButton);
		webView = (WebView) findViewById(R.id.firstScreenWebView);
		agbTextView = (TextView) findViewById(R.id.agbTextView);
		setListener();
		initWebView();
	}

	private void setListener() {
		yesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						ViewPagerActivity.class);
				startActivity(intent);

			}
		});
		noButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		agbTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						WebViewActivity.class);
				intent.putExtra("Static", true);
				intent.putExtra("Page", "AGB");
				startActivity(intent);

			}
		});

	}

	private void initWebView() {
		// Only the language code is compared, so "de" with any region gets the German page, and
		// every other language gets the English one.
		String language = Locale.getDefault().getLanguage();
		if (language.equals("de"))
			webView.loadUrl("file:///android_asset/startseite.html");
		else
			webView.loadUrl("file:///android_asset/startpage.html");
	}
}
