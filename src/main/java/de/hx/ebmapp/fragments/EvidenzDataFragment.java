/*
 * Shows disease data for a code the user types. onCreateView inflates the layout, and
 * onActivityCreated runs initUI, which looks up every view through the activity, reads the URL
 * prefix and suffix strings and registers the OK button. Pressing OK cleans the typed code and
 * passes it to initData. initData starts an AsyncJSONParser request whose callback fills the
 * disease labels, rebuilds one row per symptom and reveals the data area. initUI must have run
 * before initData, because the callback writes to the view fields it sets.
 */
package de.hx.ebmapp.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.hx.ebmapp.R;
import de.hx.ebmapp.customClasses.MyLinkify;
import de.hx.ebmapp.models.Callback;
import de.hx.ebmapp.models.DiseaseDataModel;
import de.hx.ebmapp.models.SymptomModel;
import de.hx.ebmapp.utils.AsyncJSONParser;
import de.hx.ebmapp.utils.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EvidenzDataFragment extends Fragment implements View.OnClickListener {

    /**
     * Source of the code; onClick reads it on each press of the OK button.
     */
    EditText codeInputEditText;

    TextView ICD10TextView;
    TextView disNameTextView;
    TextView femalePrevalenceTextView;
    TextView lowestFemalePrevalenceTextView;
    TextView lowestFemaleAgeTextView;
    TextView highestFemalePrevalenceTextView;
    TextView highestFemaleAgeTextView;
    TextView femalePrevalenceSourceTextView;
    TextView malePrevalenceTextView;
    TextView lowestMalePrevalenceTextView;
    TextView lowestMaleAgeTextView;
    TextView highestMalePrevalenceTextView;
    TextView highestMaleAgeTextView;
    TextView malePrevalenceSourceTextView;
    TextView deathRateTextView;
    TextView deathRateSourceTextView;

    /**
     * Holds one inflated item_symp_data row per symptom; it is emptied and refilled on each
     * non-empty result.
     */
    LinearLayout sensitivDataGroup;

    Button dataOKButton;
    /**
     * Made visible after the first non-empty result, and never hidden again by this class.
     */
    LinearLayout dataGroup;

    /**
     * dataUrl and locale are the prefix and suffix joined around the code to form the request URL.
     */
    String dataUrl;
    String locale;

    /**
     * Instance used for parsing the response; hideSoftKeyboard is called statically instead.
     */
    Utils utils = new Utils();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_evidenz_data, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here rather than in onCreateView because initUI searches through
        // getActivity().findViewById, which only sees the fragment's layout once it has been added
        // to the activity.
        initUI();
    }

    private void initUI() {

        // Lookups go through the whole activity, so these ids must not also appear in another
        // visible layout, or the wrong view may be found.
        codeInputEditText = (EditText) getActivity().findViewById(R.id.codeInputEditText);

        ICD10TextView = (TextView) getActivity().findViewById(R.id.ICD10TextView);
        disNameTextView = (TextView) getActivity().findViewById(R.id.disNameTextView);
        femalePrevalenceTextView = (TextView) getActivity().findViewById(R.id.femalePrevalenceTextView);
        lowestFemalePrevalenceTextView = (TextView) getActivity().findViewById(R.id.lowestFemalePrevalenceTextView);
        lowestFemaleAgeTextView = (TextView) getActivity().findViewById(R.id.lowestFemaleAgeTextView);
        highestFemalePrevalenceTextView = (TextView) getActivity().findViewById(R.id.highestFemalePrevalenceTextView);
        highestFemaleAgeTextView = (TextView) getActivity().findViewById(R.id.highestFemaleAgeTextView);
        femalePrevalenceSourceTextView = (TextView) getActivity().findViewById(R.id.femalePrevalenceSourceTextView);
        malePrevalenceTextView = (TextView) getActivity().findViewById(R.id.malePrevalenceTextView);
        lowestMalePrevalenceTextView = (TextView) getActivity().findViewById(R.id.lowestMalePrevalenceTextView);
        lowestMaleAgeTextView = (TextView) getActivity().findViewById(R.id.lowestMaleAgeTextView);
        highestMalePrevalenceTextView = (TextView) getActivity().findViewById(R.id.highestMalePrevalenceTextView);
        highestMaleAgeTextView = (TextView) getActivity().findViewById(R.id.highestMaleAgeTextView);
        malePrevalenceSourceTextView = (TextView) getActivity().findViewById(R.id.malePrevalenceSourceTextView);
        deathRateTextView = (TextView) getActivity().findViewById(R.id.deathRateTextView);
        deathRateSourceTextView = (TextView) getActivity().findViewById(R.id.deathRateSourceTextView);

        sensitivDataGroup = (LinearLayout) getActivity().findViewById(R.id.sensitivDataGroup);

        dataOKButton = (Button) getActivity().findViewById(R.id.dataOKButton);
        dataGroup = (LinearLayout) getActivity().findViewById(R.id.dataGroup);

        dataUrl = getString(R.string.dataUrl);
        locale = getString(R.string.locale);

        // The fragment is the listener; onClick picks the action by view id.
        dataOKButton.setOnClickListener(this);

    }

    //init screen with data
    public void initData(String code) {
        // AsyncJSONParser calls run with the response body; a JSONException thrown here propagates
        // to the parser.
        Callback callback = new Callback() {
            @Override
            public void run(String result) throws JSONException {

                // A bare "[]" means nothing was found, and the screen then keeps whatever the
                // previous result showed. Any other body is parsed as a JSON object.
                if (!"[]".equals(result)) {
                    JSONObject jObj = new JSONObject(result);

                    DiseaseDataModel disData = utils.renderdisData(jObj);
                    ArrayList<SymptomModel> symptomList = utils.renderSympList(jObj);

                    // If no disease data is returned, the labels keep the previous code's values
                    // while the symptom rows below are still replaced.
                    if (disData != null) {
                        ICD10TextView.setText(disData.getICD10());
                        disNameTextView.setText(disData.getName());
                        femalePrevalenceTextView.setText(disData.getFemalePrevalence());
                        lowestFemalePrevalenceTextView.setText(disData.getLowestFemalePrevalence());
                        lowestFemaleAgeTextView.setText(disData.getLowestFemaleAge());
                        highestFemalePrevalenceTextView.setText(disData.getHighestFemalePrevalence());
                        highestFemaleAgeTextView.setText(disData.getHighestFemaleAge());
                        femalePrevalenceSourceTextView.setText(getString(R.string.source) + disData.getFemalePrevalenceSource() + ")");
                        // Links are added after setText because setting new text discards earlier
                        // link spans.
                        MyLinkify.addLinks(femalePrevalenceSourceTextView, Linkify.WEB_URLS);
                        malePrevalenceTextView.setText(disData.getMalePrevalence());
                        lowestMalePrevalenceTextView.setText(disData.getLowestMalePrevalence());
                        lowestMaleAgeTextView.setText(disData.getLowestMaleAge());
                        highestMalePrevalenceTextView.setText(disData.getHighestMalePrevalence());
                        highestMaleAgeTextView.setText(disData.getHighestMaleAge());
                        malePrevalenceSourceTextView.setText(getString(R.string.source) + disData.getMalePrevalenceSource() + ")");
                        MyLinkify.addLinks(malePrevalenceSourceTextView, Linkify.WEB_URLS);
                        deathRateTextView.setText(disData.getDeathRate());
                        deathRateSourceTextView.setText(getString(R.string.source) + disData.getDeathRateSourceUrl() + ")");
                        MyLinkify.addLinks(deathRateSourceTextView, Linkify.WEB_URLS);
                    }
                    // The rows of the previous code are removed, then one item_symp_data row is
                    // inflated and appended for each symptom, in list order.
                    sensitivDataGroup.removeAllViews();
                    // With an empty list the group simply stays empty after removeAllViews.
                    if (symptomList.size() > 0) {
                        LayoutInflater inflater = getActivity().getLayoutInflater();

                        for (SymptomModel symptom : symptomList) {
                            // A null parent means the row's root layout parameters are not used,
                            // so addView gives it the group's default parameters.
                            View base = inflater.inflate(R.layout.item_symp_data, null);
                            SympViewHolder holder = new SympViewHolder(base);

                            holder.symptomNameTextView.setText(symptom.getName());
                            holder.sympPercentageTextView.setText(symptom.getPercentage());
                            holder.sympSourceTextView.setText(getString(R.string.source) + symptom.getSource() + ")");
                            MyLinkify.addLinks(holder.sympSourceTextView, Linkify.WEB_URLS);

                            sensitivDataGroup.addView(base);
                        }
                    }

                    // Shown even when disData was null, as long as the body was not "[]".
                    dataGroup.setVisibility(LinearLayout.VISIBLE);

                }
            }
        };

        // The URL is built by plain concatenation, with the code inserted between dataUrl and
        // locale unchanged and not URL-encoded.
        new AsyncJSONParser(getActivity(), callback).execute(dataUrl + code + locale);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.dataOKButton:

                // Removes spaces and line breaks, so " I 10\n" becomes "I10"; tabs and other
                // whitespace are kept.
                String code = codeInputEditText.getText().toString().replace(" ", "").replace("\n", "");

                initData(code);
                // The keyboard is hidden as soon as the request starts, without waiting for the
                // result.
                Utils.hideSoftKeyboard(getActivity());
                break;

            default:
                break;
        }
    }

    /**
     * Finds the three text views of one inflated symptom row; each holder is used only while that
     * row is filled and is not kept.
     */
    private class SympViewHolder {

        TextView symptomNameTextView;
        TextView sympPercentageTextView;
        TextView sympSourceTextView;

        public SympViewHolder(View base) {
            symptomNameTextView = (TextView) base.findViewById(R.id.symptomNameTextView);
            sympPercentageTextView = (TextView) base.findViewById(R.id.sympPercentageTextView);
            sympSourceTextView = (TextView) base.findViewById(R.id.sympSourceTextView);
        }
    }
}
