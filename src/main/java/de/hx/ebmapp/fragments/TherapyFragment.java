/*
 * Shows the treatment for one disease: its name and code, a source line, the HTML description in a
 * WebView, and two links that open WebViewActivity. initTreatment fills these from the first entry
 * of a list, and clearData empties them. Both use the views initUI finds, so they can only be
 * called after onActivityCreated.
 */
package de.hx.ebmapp.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.hx.ebmapp.R;
import de.hx.ebmapp.WebViewActivity;
import de.hx.ebmapp.models.TreatmentModel;

import java.util.List;

public class TherapyFragment extends Fragment {

    TextView diseaseNameTextView;
    TextView diseaseCodeTextView;
    TextView sourceTextView;
    TextView googleSearchTextView;
    FrameLayout therapieDesc;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_treatment,
                container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initUI();
    }

    /**
     * Only the first treatment is used; an empty list shows the name and code with the blank
     * source, description and links that clearData leaves. treatment is final so the click
     * listeners can capture it.
     */
    public void initTreatment(final List<TreatmentModel> treatmentList, String name, String code){
        final TreatmentModel treatment;
        if(treatmentList.size()>0){
             treatment = treatmentList.get(0);
        }else{
            treatment = null;
        }
        diseaseCodeTextView.setText(code);
        diseaseNameTextView.setText(name);
        if(treatment != null){
            if(treatment.getSourceClean()!=null){
                // A closing parenthesis is appended after the cleaned source; without a cleaned
                // source the line is blank.
                sourceTextView.setText(getString(R.string.source) +treatment.getSourceClean()+")");
            }else{
                sourceTextView.setText("");
            }

            // Each call drops the old content and builds a new WebView with a default font size of
            // 14.
            therapieDesc.removeAllViewsInLayout();
            WebView therapieWebView = new WebView(getActivity());
            therapieWebView.getSettings().setDefaultFontSize(14);
            therapieWebView.loadData(treatment.getDescription(), "text/html", "UTF-8");
            therapieDesc.addView(therapieWebView);

            // Cleared when there is no source, so an earlier treatment's link does not stay
            // active.
            if(treatment.getSource()!=null){
                sourceTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent newIntent = new Intent(getActivity(), WebViewActivity.class);
                        // The source link passes the raw source under "Source"; the search link
                        // passes the name under "Name".
                        newIntent.putExtra("Source",treatment.getSource());
                        startActivity(newIntent);
                    }
                });
            }else{
                sourceTextView.setOnClickListener(null);
            }

            googleSearchTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent newIntent = new Intent(getActivity(), WebViewActivity.class);
                    newIntent.putExtra("Name",treatment.getName());
                    startActivity(newIntent);
                }
            });
        }else{
            sourceTextView.setText("");
            sourceTextView.setOnClickListener(null);
            therapieDesc.removeAllViewsInLayout();
            // An empty TextView fills the frame in place of the description.
            therapieDesc.addView(new TextView(getActivity()));
            googleSearchTextView.setOnClickListener(null);

        }

    }



    private void initUI() {
        diseaseNameTextView = (TextView) getActivity().findViewById(R.id.diseaseNameTherapyTextView);
        diseaseCodeTextView = (TextView) getActivity().findViewById(R.id.diseaseCodeTherapyTextView);
        sourceTextView = (TextView) getActivity().findViewById(R.id.sourceTextView);
        googleSearchTextView = (TextView) getActivity().findViewById(R.id.googleSearchTextView);
        therapieDesc = (FrameLayout) getActivity().findViewById(R.id.therapieDescription);
    }

    /**
     * Resets every field to the empty state and removes both click listeners.
     */
    public void clearData(){
        diseaseCodeTextView.setText("");
        diseaseNameTextView.setText("");
        sourceTextView.setText("");
        sourceTextView.setOnClickListener(null);
        therapieDesc.removeAllViewsInLayout();
        therapieDesc.addView(new TextView(getActivity()));
        googleSearchTextView.setOnClickListener(null);
    }
}
