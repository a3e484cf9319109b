/*
 * Robolectric tests that run the main screen from start to end against a local HTTP server on port
 * 8080, started through TestServer. Before each test the start screen's yes button opens the
 * tabbed screen, and its four fragments are found by type. The tests then work the fragments'
 * views and read their package-visible fields. Requests run as AsyncTasks, so each helper first
 * clears the field an answer fills and then idles the main looper until that field is set again.
 * This way each check sees the answer to its own request and not to an earlier one.
 */
package de.hx.ebmapp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.hx.ebmapp.FirstScreenActivity;
import de.hx.ebmapp.R;
import de.hx.ebmapp.TestServer;
import de.hx.ebmapp.ViewPagerActivity;
import de.hx.ebmapp.WebViewActivity;
import de.hx.ebmapp.customClasses.MyLinkify;
import de.hx.ebmapp.models.AddSympRowModel;
import de.hx.ebmapp.models.Callback;
import de.hx.ebmapp.models.DiseaseModel;
import de.hx.ebmapp.models.TreatmentModel;
import de.hx.ebmapp.utils.AsyncJSONParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

/**
 * Against the stand-in evidence server: the main symptom search, the additional
 * symptoms, sex and age, the diagnosis, choosing a diagnosis, the treatment links and the evidence
 * data.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnosisFlowTest {

	/**
	 * Kept so a test can recreate the activity and then find the new fragments.
	 */
	ActivityController<ViewPagerActivity> controller;
	ViewPagerActivity activity;
	MainFragment main;
	DiseasesFragment diseases;
	TherapyFragment therapy;
	/**
	 * These fields are set by findFragments and must be found again after a recreate, because the
	 * fragments are then new instances.
	 */
	EvidenzDataFragment data;

	@Before
	public void openMainScreen() throws Exception {
		// start returns at once when the port already answers, so one server process serves the
		// whole test run.
		TestServer.start();
		// A user taps the screen, so the window is in touch mode, where clearing focus moves it
		// nowhere.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		FirstScreenActivity first = Robolectric.buildActivity(FirstScreenActivity.class).setup().get();
		first.findViewById(R.id.yesButton).performClick();
		// Building the main screen from the yes button's intent starts it with whatever extras the
		// start screen sends.
		controller = Robolectric.buildActivity(ViewPagerActivity.class, shadowOf(first).getNextStartedActivity()).setup();
		activity = controller.get();
		findFragments();
	}

	private void findFragments() {
		// Fragments are matched by type, not by tag or position, so their order in the manager
		// does not matter.
		for (Fragment fragment : activity.getFragmentManager().getFragments()) {
			if (fragment instanceof MainFragment) {
				main = (MainFragment) fragment;
			} else if (fragment instanceof DiseasesFragment) {
				diseases = (DiseasesFragment) fragment;
			} else if (fragment instanceof TherapyFragment) {
				therapy = (TherapyFragment) fragment;
			} else if (fragment instanceof EvidenzDataFragment) {
				data = (EvidenzDataFragment) fragment;
			}
		}
	}

	private HashSet<String> search(String text) throws Exception {
		main.symInputView.requestFocus();
		// Clearing the adapter lets the wait below tell the answer to this text apart from a list
		// already shown.
		main.sympListView.setAdapter(null);
		main.symInputView.setText(text);
		// Typing does not wait for the server: the list comes with its answer.
		assertNull(main.sympListView.getAdapter());
		TestServer.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return main.sympListView.getAdapter() != null;
			}
		});
		// The names are collected into a set, so checks ignore the order of the list.
		HashSet<String> names = new HashSet<>();
		ListAdapter list = main.sympListView.getAdapter();
		for (int i = 0; i < list.getCount(); i++) {
			names.add((String) list.getItem(i));
		}
		return names;
	}

	private void pick(String text, String name) throws Exception {
		search(text);
		pickFromList(name);
	}

	private void pickFromList(String name) throws Exception {
		// Cleared so the wait ends only when the additional symptoms of this pick have arrived.
		main.mAdapter = null;
		ListAdapter list = main.sympListView.getAdapter();
		for (int i = 0; i < list.getCount(); i++) {
			if (name.equals(list.getItem(i))) {
				// The row view comes from the adapter itself, and the id passed is the position.
				main.sympListView.performItemClick(list.getView(i, null, main.sympListView), i, i);
			}
		}
		TestServer.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return main.mAdapter != null;
			}
		});
	}

	/** The plus and minus buttons of the additional symptom row with this name. */
	private ToggleButton[] row(String name) {
		for (int i = 0; i < main.mAdapter.getCount(); i++) {
			if (main.mAdapter.getItem(i).name.equals(name)) {
				// With a null convertView, getView builds a new row bound to item i, so its
				// buttons change that item's state.
				View row = main.mAdapter.getView(i, null, main.addSympListView);
				return new ToggleButton[] {(ToggleButton) row.findViewById(R.id.plusButton),
						(ToggleButton) row.findViewById(R.id.minusButton)};
			}
		}
		throw new AssertionError("no row " + name);
	}

	private void diagnose() throws Exception {
		// The wait needs both a new adapter and the fragment's shouldJump flag before the
		// diagnosis counts as shown.
		diseases.diseasesListAdapter = null;
		main.nextPageButton.performClick();
		TestServer.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return diseases.diseasesListAdapter != null && diseases.shouldJump;
			}
		});
	}

	@Test
	public void searchListsMatchesAndPickingOneLoadsItsAdditionalSymptoms() throws Exception {
		// "hea" must match exactly these two names; set equality fails if anything else is listed.
		assertEquals(new HashSet<>(Arrays.asList("Headache", "Head injury")), search("hea"));
		InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is shown first, so the check after the pick proves that picking hides it.
		keyboard.showSoftInput(main.symInputView, 0);

		pick("head", "Headache");
		assertEquals("Headache", main.symInputView.getText().toString());
		assertEquals(View.GONE, main.sympListView.getVisibility());
		assertEquals(View.VISIBLE, main.addSympGroup.getVisibility());
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
		assertEquals(12, main.mAdapter.getCount());
		// The count text matches the 12 rows.
		assertEquals("12", main.queriesNrTextView.getText().toString());
		// No diagnosis has been asked for yet, so the disease count still reads 0.
		assertEquals("0", diseases.disNrTextView.getText().toString());
		// Before any diagnosis the treatment area holds a TextView; after one it holds a WebView,
		// as a later test checks.
		assertTrue(therapy.therapieDesc.getChildAt(0) instanceof TextView);

		// The answer to a further letter is still on its way when a row is picked.
		search("hea");
		main.symInputView.setText("head");
		pickFromList("Head injury");
		// The late answer to "head" can arrive while pickFromList idles, and the list must still
		// stay hidden.
		assertEquals(View.GONE, main.sympListView.getVisibility());
	}

	@Test
	public void searchWithoutMatchOrWithAnAnswerThatIsNotJsonListsNothing() throws Exception {
		// With no match the list is empty but still present.
		assertTrue(search("xyz").isEmpty());
		// The search text is appended to sympUrl, so this path gets an answer that is not JSON,
		// and the list stays visible but empty.
		main.sympUrl = "http://localhost:8080/nowhere?search=";
		assertTrue(search("hea").isEmpty());
		assertEquals(View.VISIBLE, main.sympListView.getVisibility());
	}

	@Test
	public void plusAndMinusSetChangeAndUnsetARow() throws Exception {
		pick("head", "Headache");
		ToggleButton[] cough = row("Cough");
		// Cough is id "3". Plus sets it true; minus sets it false and unchecks plus; minus again
		// removes the entry; plus twice sets it and then clears it.
		cough[0].performClick();
		assertEquals(Boolean.TRUE, main.symptoms.get("3"));
		cough[1].performClick();
		assertEquals(Boolean.FALSE, main.symptoms.get("3"));
		assertFalse(cough[0].isChecked());
		cough[1].performClick();
		assertFalse(main.symptoms.containsKey("3"));
		cough[0].performClick();
		cough[0].performClick();
		assertTrue(main.symptoms.isEmpty());

		cough[0].performClick();
		// A set row does not carry over when another main symptom is picked.
		pick("hea", "Head injury");
		assertTrue(main.symptoms.isEmpty());
	}

	@Test
	public void relevanceAndAlphabetSortTheRows() throws Exception {
		pick("head", "Headache");
		// By relevance Fever comes first, and alphabetically Chest pain does. The two buttons act
		// as a pair, and clicking the checked one leaves it checked.
		assertEquals("Fever", main.mAdapter.getItem(0).name);
		main.alphabetButton.performClick();
		assertEquals("Chest pain", main.mAdapter.getItem(0).name);
		assertFalse(main.relevanzButton.isChecked());
		main.relevanzButton.performClick();
		assertEquals("Fever", main.mAdapter.getItem(0).name);
		assertFalse(main.alphabetButton.isChecked());
		main.relevanzButton.performClick();
		assertTrue(main.relevanzButton.isChecked());
	}

	@Test
	public void generalNegativeMarksEveryGeneralRowAbsentAndUncheckingUnsetsThem() throws Exception {
		pick("head", "Headache");
		row("Cough")[0].performClick();
		row("Fever")[0].performClick();
		// Fever and Cough are set first. The general checkbox then marks every general row false
		// with checkedID 2, while the non-general Cough keeps true and 1.
		main.generalCheckBox.performClick();
		for (AddSympRowModel row : main.mAdapter.addSympListOfAdapter) {
			String id = Integer.toString(row.addSympID);
			assertEquals(row.general ? Boolean.FALSE : row.name.equals("Cough") ? Boolean.TRUE : null, main.symptoms.get(id));
			assertEquals(row.general ? 2 : row.name.equals("Cough") ? 1 : 0, row.checkedID);
		}
		main.generalCheckBox.performClick();
		// Unchecking removes every general entry, including Fever's earlier true, so only Cough's
		// "3" is left.
		assertEquals(1, main.symptoms.size());
		assertEquals(Boolean.TRUE, main.symptoms.get("3"));
	}

	@Test
	public void femaleAndMaleStayAPair() {
		assertTrue(main.femaleButton.isChecked());
		// Female is the default, with sex 1; male gives 2. Clicking the checked button leaves the
		// pair as it was.
		assertEquals(1, main.sex);
		main.maleButton.performClick();
		assertTrue(main.maleButton.isChecked());
		assertFalse(main.femaleButton.isChecked());
		assertEquals(2, main.sex);
		main.maleButton.performClick();
		assertTrue(main.maleButton.isChecked());
		main.femaleButton.performClick();
		assertTrue(main.femaleButton.isChecked());
		assertFalse(main.maleButton.isChecked());
		assertEquals(1, main.sex);
		main.femaleButton.performClick();
		assertTrue(main.femaleButton.isChecked());
	}

	@Test
	public void nextListsTheRankedDiagnosisAndPicksTheFirst() throws Exception {
		pick("head", "Headache");
		row("Fever")[0].performClick();
		main.maleButton.performClick();
		// The answer ranked below depends on Fever, male and age 40 together.
		main.ageEditTextView.setText("40");
		diagnose();

		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// Once the answer arrives, the pager moves to the diagnosis page, index 1.
		assertEquals(1, pager.getCurrentItem());
		assertEquals("6", diseases.disNrTextView.getText().toString());
		assertEquals("8%", diseases.totalReliabilityTextView.getText().toString());
		assertEquals("Influenza", diseases.diseasesList.get(0).getName());
		View first = diseases.diseasesListAdapter.getView(0, null, diseases.diseasesListView);
		assertEquals("53%", ((TextView) first.findViewById(R.id.probabilityTextView)).getText().toString());
		assertEquals("20%", ((TextView) first.findViewById(R.id.reliabilityTextView)).getText().toString());
		// The death rate is shown with a decimal comma, as the answer supplies it.
		assertEquals("0,1%", ((TextView) first.findViewById(R.id.deathRateTextView)).getText().toString());
		View pneumonia = diseases.diseasesListAdapter.getView(2, null, diseases.diseasesListView);
		assertEquals("5%", ((TextView) pneumonia.findViewById(R.id.deathRateTextView)).getText().toString());
		for (String deathRate : new String[] {"100%", "5%"}) {
			// Each new value is set on the model and the row is rebuilt, so the row shows it; the
			// loop ends back at 5%.
			diseases.diseasesList.get(2).setDeathRate(deathRate);
			pneumonia = diseases.diseasesListAdapter.getView(2, null, diseases.diseasesListView);
			assertEquals(deathRate, ((TextView) pneumonia.findViewById(R.id.deathRateTextView)).getText().toString());
		}
		// Without any click, the first disease already fills the treatment page.
		assertEquals("Influenza", therapy.diseaseNameTextView.getText().toString());
		// The data page fills later through its own request; the pager stays on the diagnosis
		// page.
		TestServer.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "J11".equals(data.ICD10TextView.getText().toString());
			}
		});
		assertEquals(1, pager.getCurrentItem());

		row("Fever")[1].performClick();
		// A second diagnosis runs from the same pick, and its answer replaces the list.
		diagnose();
		assertEquals("Common cold", diseases.diseasesList.get(0).getName());
		assertNull(main.symptoms.get("1"));
	}

	@Test
	public void clickingADiagnosisMarksItAndFillsTreatmentAndData() throws Exception {
		pick("head", "Headache");
		diagnose();
		final DiseaseModel second = diseases.diseasesList.get(1);
		// Clicking row 1 selects the second disease, which is kept above for the wait below.
		diseases.diseasesListView.performItemClick(diseases.diseasesListAdapter.getView(1, null, diseases.diseasesListView), 1, 1);

		int darkgrey = activity.getResources().getColor(R.color.darkgrey);
		int grey = activity.getResources().getColor(R.color.grey);
		// The selected row's name is drawn dark grey and the others grey.
		assertEquals(darkgrey, ((TextView) diseases.diseasesListAdapter.getView(1, null, diseases.diseasesListView)
				.findViewById(R.id.diseaseNameTextView)).getCurrentTextColor());
		assertEquals(grey, ((TextView) diseases.diseasesListAdapter.getView(0, null, diseases.diseasesListView)
				.findViewById(R.id.diseaseNameTextView)).getCurrentTextColor());
		// Choosing a diagnosis moves the pager to the treatment page, index 2.
		assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
		assertEquals("Migraine", therapy.diseaseNameTextView.getText().toString());
		assertEquals("G43", therapy.diseaseCodeTextView.getText().toString());
		// The source line is the string resource followed by the treatment's source text and a
		// closing parenthesis.
		assertEquals(activity.getString(R.string.source) + "Migraine guideline, evidence.example.org)",
				therapy.sourceTextView.getText().toString());
		WebView description = (WebView) therapy.therapieDesc.getChildAt(0);
		// The description now sits in a WebView, loaded as HTML data.
		assertTrue(shadowOf(description).getLastLoadData().data.startsWith("<p>Ibuprofen"));
		TestServer.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return second.getCode().equals(data.ICD10TextView.getText().toString());
			}
		});
		assertEquals("Migraine", data.disNameTextView.getText().toString());

		therapy.initTreatment(Arrays.asList(new TreatmentModel("<p>Rest</p>", "Rest", null, null)), "Common cold", "J00");
		// A treatment whose sources are null leaves the source line empty.
		assertEquals("", therapy.sourceTextView.getText().toString());
	}

	@Test
	public void afterTheScreenIsRecreatedTheDiagnosisStillFillsTreatmentAndData() throws Exception {
		// recreate builds a new activity and new fragments, so the test checks that answers still
		// reach the new instances.
		activity = controller.recreate().get();
		findFragments();
		pick("head", "Headache");
		diagnose();
		final DiseaseModel first = diseases.diseasesList.get(0);
		assertEquals(first.getName(), therapy.diseaseNameTextView.getText().toString());
		TestServer.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return first.getCode().equals(data.ICD10TextView.getText().toString());
			}
		});
	}

	@Test
	public void treatmentSourceAndSearchOpenTheWebView() throws Exception {
		pick("head", "Headache");
		diagnose();
		diseases.diseasesListView.performItemClick(diseases.diseasesListAdapter.getView(1, null, diseases.diseasesListView), 1, 1);

		therapy.sourceTextView.performClick();
		Intent source = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://evidence.example.org/guidelines/migraine.pdf", source.getStringExtra("Source"));
		// A PDF source is opened through an online document viewer, with embedded=true and the
		// PDF's address appended.
		assertEquals("https://docs.google.com/gview?embedded=true&url=http://evidence.example.org/guidelines/migraine.pdf",
				loadedUrl(source));

		therapy.googleSearchTextView.performClick();
		// The search text follows #q= unencoded, spaces included.
		assertEquals("https://www.google.de/#q=Pain relief and prevention", loadedUrl(shadowOf(activity).getNextStartedActivity()));
	}

	private String loadedUrl(Intent intent) {
		// Builds the web screen from the intent just as the app would start it.
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		return shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	@Test
	public void aSourceThatIsNoPdfOpensAsItIs() {
		String url = "http://evidence.example.org/guidelines/cold";
		// A source that is not a PDF is loaded unchanged.
		assertEquals(url, loadedUrl(new Intent().putExtra("Source", url)));
	}

	@Test
	public void aCodeShowsItsDataAndOnlyItsOwnSymptomRows() throws Exception {
		// Typed with a space and a line break, the code still shows the data stored under G43.
		showData("G 43\n", "G43");
		assertEquals(View.VISIBLE, data.dataGroup.getVisibility());
		assertEquals("Migraine", data.disNameTextView.getText().toString());
		assertEquals("15%", data.femalePrevalenceTextView.getText().toString());
		assertEquals("http://evidence.example.org/migraine/women", links(data.femalePrevalenceSourceTextView)[0].getURL());
		// G43 has four symptom rows. J00 then shows six, so rows are replaced rather than
		// appended.
		assertEquals(4, data.sensitivDataGroup.getChildCount());
		View row = data.sensitivDataGroup.getChildAt(0);
		assertEquals("Headache", ((TextView) row.findViewById(R.id.symptomNameTextView)).getText().toString());
		assertEquals("100%", ((TextView) row.findViewById(R.id.sympPercentageTextView)).getText().toString());
		assertEquals(1, links((TextView) row.findViewById(R.id.sympSourceTextView)).length);

		showData("J00", "J00");
		assertEquals(6, data.sensitivDataGroup.getChildCount());
	}

	@Test
	public void anUnknownCodeLeavesThePageAsItWas() throws Exception {
		showData("J00", "J00");
		data.codeInputEditText.setText("X99");
		data.dataOKButton.performClick();
		// Tasks run one after the other, so when this one is done, the fragment's is too.
		final boolean[] done = {false};
		new AsyncJSONParser(activity, new Callback() {
			public void run(String result) {
				done[0] = true;
			}
		}).execute("http://localhost:8080/data?code=X99");
		TestServer.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
		assertEquals("J00", data.ICD10TextView.getText().toString());
		// After the unknown code, the page still shows J00 and its six rows.
		assertEquals(6, data.sensitivDataGroup.getChildCount());
	}

	private void showData(String typed, final String code) throws Exception {
		data.codeInputEditText.setText(typed);
		data.dataOKButton.performClick();
		TestServer.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// If the page already shows this code, the wait ends at once without waiting for
				// the new answer.
				return code.equals(data.ICD10TextView.getText().toString());
			}
		});
	}

	private URLSpan[] links(TextView view) {
		CharSequence text = view.getText();
		// The cast holds because MyLinkify sets a SpannableString on the view.
		return ((Spanned) text).getSpans(0, text.length(), URLSpan.class);
	}

	@Test
	public void linksStopBeforeTheClosingParenthesisAndOnlyWebUrlsAreLinked() {
		TextView view = new TextView(activity);
		view.setText("(Source: Register http://evidence.example.org/a.pdf)");
		assertTrue(MyLinkify.addLinks(view, Linkify.WEB_URLS));
		URLSpan[] links = links(view);
		assertEquals(1, links.length);
		assertEquals("http://evidence.example.org/a.pdf", links[0].getURL());
		// The link ends one character before the text's end, so the closing parenthesis is not
		// part of it.
		assertEquals(view.getText().length() - 1, ((Spanned) view.getText()).getSpanEnd(links[0]));

		view.setText("see www.example.org.");
		assertTrue(MyLinkify.addLinks(view, Linkify.WEB_URLS));
		assertEquals("http://www.example.org", links(view)[0].getURL());

		view.setText("http://evidence.example.org");
		// Without WEB_URLS in the mask nothing is linked, so the call returns false and the text
		// keeps no span.
		assertFalse(MyLinkify.addLinks(view, Linkify.EMAIL_ADDRESSES));
		assertEquals(0, links(view).length);
	}
}
