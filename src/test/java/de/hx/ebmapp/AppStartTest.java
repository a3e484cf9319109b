/*
 * Robolectric tests that build the activities in a simulated Android runtime and check the start
 * screen, the options menu, the static asset pages in German and English, the link between tabs
 * and pages, and back navigation. The default Locale is global to the JVM and several tests change
 * it, so the value from before each test is restored after it. WebView loads are checked through
 * the shadow's last loaded URL, and started activities through the shadow's queue of intents.
 */
package de.hx.ebmapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/**
 * The start screen, the options menu, the static pages and the tabbed main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/**
	 * JUnit makes a new instance for each test, so this holds the locale as it was before that
	 * test started.
	 */
	private final Locale defaultLocale = Locale.getDefault();

	@After
	public void restoreLocale() {
		// Without this, later tests would run in whatever locale the previous test left behind.
		Locale.setDefault(defaultLocale);
	}

	private String loadedUrl(Activity activity, int webViewId) {
		// The shadow records the URL passed to the WebView without fetching it, so the check needs
		// no network.
		return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
	}

	@Test
	public void startScreenShowsStartPageAndItsButtonsLead() {
		Locale.setDefault(Locale.ENGLISH);
		FirstScreenActivity first = Robolectric.buildActivity(FirstScreenActivity.class).setup().get();
		// With an English locale the start screen loads the English start page; the German case at
		// the end expects a different asset.
		assertEquals("file:///android_asset/startpage.html", loadedUrl(first, R.id.firstScreenWebView));

		first.findViewById(R.id.yesButton).performClick();
		// getNextStartedActivity takes intents off a queue in order, so each click's intent is
		// read right after that click.
		assertEquals(ViewPagerActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

		first.findViewById(R.id.agbTextView).performClick();
		Intent terms = shadowOf(first).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), terms.getComponent().getClassName());
		assertEquals("AGB", terms.getStringExtra("Page"));
		// The terms link opens the same static page as the menu item, with Page "AGB" and Static
		// true.
		assertTrue(terms.getBooleanExtra("Static", false));

		assertFalse(first.isFinishing());
		first.findViewById(R.id.noButton).performClick();
		// The no button finishes the start screen instead of starting another activity.
		assertTrue(first.isFinishing());

		Locale.setDefault(Locale.GERMAN);
		// A second activity built after the locale change picks the German page, so the language
		// is chosen when the activity is created.
		FirstScreenActivity german = Robolectric.buildActivity(FirstScreenActivity.class).setup().get();
		assertEquals("file:///android_asset/startseite.html", loadedUrl(german, R.id.firstScreenWebView));
	}

	@Test
	public void menuItemsOpenTheStaticPages() {
		// Both screens must offer the same menu, so each one goes through the same checks.
		Activity[] activities = {
				Robolectric.buildActivity(FirstScreenActivity.class).setup().get(),
				Robolectric.buildActivity(ViewPagerActivity.class).setup().get()};
		int[] items = {R.id.action_agb, R.id.action_imprint, R.id.action_about_us};
		// items and pages are parallel arrays: index i pairs a menu item with its expected Page
		// extra, for example action_imprint with "Imprint".
		String[] pages = {"AGB", "Imprint", "AboutUs"};
		for (Activity activity : activities) {
			for (int i = 0; i < items.length; i++) {
				// clickMenuItem returns true only when the activity handled the item.
				assertTrue(shadowOf(activity).clickMenuItem(items[i]));
				Intent intent = shadowOf(activity).getNextStartedActivity();
				assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
				assertTrue(intent.getBooleanExtra("Static", false));
				assertEquals(pages[i], intent.getStringExtra("Page"));
			}
		}
	}

	@Test
	public void staticPagesLoadTheirAssetInEitherLanguage() throws Exception {
		// Each row holds the Page extra, then the German asset name, then the English one. The
		// language index picks the column, so language 1 (German) expects page[1].
		String[][] pages = {{"AGB", "agb_deutsch", "agb_english"}, {"Imprint", "impressum", "imprint"},
				{"AboutUs", "ueber_uns", "about_us"}};
		for (String[] page : pages) {
			for (int language = 1; language <= 2; language++) {
				Locale.setDefault(language == 1 ? Locale.GERMAN : Locale.ENGLISH);
				Intent intent = new Intent().putExtra("Static", true).putExtra("Page", page[0]);
				WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
				assertEquals("file:///android_asset/" + page[language] + ".html", loadedUrl(activity, R.id.webView));
				// read() returns the first byte, or -1 at the end of the stream, so a result above
				// 0 shows the asset exists and is not empty.
				assertTrue(activity.getAssets().open(page[language] + ".html").read() > 0);
			}
		}
		// The German start page is checked here because the earlier test only looks at its URL;
		// the activity is built without setup because only its assets are needed.
		assertTrue(Robolectric.buildActivity(FirstScreenActivity.class).get().getAssets().open("startseite.html").read() > 0);
	}

	@Test
	public void tabsAndPagesMoveTogetherAndBackStepsBack() {
		ViewPagerActivity activity = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
		ActionBar actionBar = activity.getActionBar();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);

		// The main screen has four tabs, in the order of titles below.
		assertEquals(4, actionBar.getTabCount());
		int[] titles = {R.string.symptoms, R.string.diagnosis, R.string.treatment, R.string.data};
		for (int i = 0; i < titles.length; i++) {
			assertEquals(activity.getString(titles[i]), actionBar.getTabAt(i).getText());
		}
		assertNotNull(activity.findViewById(R.id.symInpEditText));
		// setup has already created the fragments' views, so each fragment's own layout can be
		// searched.
		assertNotNull(activity.disFragment.getView().findViewById(R.id.deseasesListView));
		assertNotNull(activity.therapyFragment.getView().findViewById(R.id.therapieDescription));
		assertNotNull(activity.dataFragment.getView().findViewById(R.id.codeInputEditText));

		actionBar.selectTab(actionBar.getTabAt(2));
		// Choosing a tab moves the pager, and the next lines check that moving the pager selects
		// the tab.
		assertEquals(2, pager.getCurrentItem());
		pager.setCurrentItem(3);
		assertEquals(3, actionBar.getSelectedNavigationIndex());

		activity.onBackPressed();
		// Back goes one page down at a time and the tab follows: from 3 to 2, then two more
		// presses reach 0.
		assertEquals(2, pager.getCurrentItem());
		assertEquals(2, actionBar.getSelectedNavigationIndex());
		activity.onBackPressed();
		activity.onBackPressed();
		assertEquals(0, pager.getCurrentItem());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		// Only on page 0 does back finish the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backInWebViewStepsThroughItsHistoryFirst() {
		Intent intent = new Intent().putExtra("Source", "http://evidence.example.org/guidelines/cold");
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		WebView webView = (WebView) activity.findViewById(R.id.webView);
		// Once the shadow reports history, the back key must call goBack once and report the key
		// as handled, not close the screen.
		shadowOf(webView).setCanGoBack(true);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertFalse(activity.isFinishing());
	}
}
