/*
 * Lets the user pick one main symptom by live search, then mark extra symptoms as present or
 * absent, and hands the choice to the host activity. Each edit of the input field sends a server
 * query whose answer fills the result list. Tapping a result stores its ID, posts it for the extra
 * symptoms, and shows them in a list whose header offers sorting, a bulk setting for general
 * symptoms and a count. Row toggles, the header toggles and the sex buttons write shared fields
 * (symptoms, sex), which the next button passes with the age text to the activity's
 * OnOkClickListener, a type onAttach requires the activity to implement.
 */
package de.hx.ebmapp.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.hx.ebmapp.R;
import de.hx.ebmapp.models.AddSympRowModel;
import de.hx.ebmapp.models.AdditionalSymptomModel;
import de.hx.ebmapp.models.Callback;
import de.hx.ebmapp.utils.AsyncJSONParser;
import de.hx.ebmapp.utils.AsyncPOSTRequest;
import de.hx.ebmapp.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends Fragment implements View.OnClickListener{


    Utils utils = new Utils();
    String sympUrl;
    private OnOkClickListener mListener;
    int sex;
    String age;
    String addSympUrl;
    String locale;
    EditText symInputView;
    ListView sympListView;
    ListView addSympListView;
    Button nextPageButton;
    TextView sympNameTextView;
    RelativeLayout addSympGroup;
    ToggleButton maleButton;
    ToggleButton femaleButton;
    EditText ageEditTextView;
    /**
     * Maps each search result's displayed name to its symptom ID; replaced on each successful
     * search and read when a result is tapped.
     */
    HashMap<String, Integer> symMap;
    /**
     * Answers for extra symptoms, keyed by the ID as a decimal string: true means present, false
     * absent, and a missing key means not answered.
     */
    HashMap<String, Boolean> symptoms;
    List<AdditionalSymptomModel> addSympList = new ArrayList<>();
    List<AddSympRowModel> addSympRowList;
    AddSympListViewAdapter mAdapter;
    ToggleButton relevanzButton;
    ToggleButton alphabetButton;
    ToggleButton generalCheckBox;
    TextWatcher textWatcher;
    AsyncJSONParser searchTask;
    /**
     * ID of the chosen main symptom; it stays 0, the int default, until a search result is tapped.
     */
    int sympID;
    TextView queriesNrTextView;
    View listHeader;

    /**
     * String.compareTo is case-sensitive, so uppercase names sort before lowercase ones: "Zahn"
     * comes before "arm".
     */
    Comparator<AddSympRowModel> alphabetComparator = new Comparator<AddSympRowModel>() {
        @Override
        public int compare(AddSympRowModel lhs, AddSympRowModel rhs) {
            return  lhs.name.compareTo(rhs.name);
        }
    };

    /**
     * Ascending by order value, e.g. orders 3, 1, 2 become 1, 2, 3.
     */
    Comparator<AddSympRowModel> relevanceComparator = new Comparator<AddSympRowModel>() {
        @Override
        public int compare(AddSympRowModel lhs, AddSympRowModel rhs) {
            return  Integer.valueOf(lhs.order).compareTo(rhs.order);
        }
    };

    /**
     * The first method runs when a main symptom is picked, the second with the full selection when
     * the next button is pressed.
     */
    public interface OnOkClickListener{

        public void onMainSymptomClick();
        public void onOkClick(int sympID, int sex, String age, HashMap<String, Boolean> symptoms);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main,
                container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initUI must run first: the watcher and listeners below use the views it looks up.
        initUI();
        symptoms = new HashMap<>();
        textWatcher = new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Spaces and newlines are dropped, not just trimmed, so "sore throat" is searched
                // as "sorethroat"; input of only whitespace sends no request and leaves the list
                // as it was.
                String text =  s.toString().replace(" ", "");
                text = text.replace("\n", "");
                if(!text.equals("")) {
                    // The request runs in the background and the list is filled when its answer
                    // comes, so typing never waits for the server. The list view's own context
                    // still serves if the answer comes after the screen has gone.
                    searchTask = new AsyncJSONParser(getActivity(), new Callback() {
                        @Override
                        public void run(String result) {
                            List<String> symList = new ArrayList<>();
                            try {
                                // A literal "[]" answer means no match and keeps symList empty;
                                // any other answer is parsed into a name-to-ID map. The list then
                                // follows HashMap key order, not the server's order.
                                if(!result.equals("[]")){
                                    JSONObject jObj = new JSONObject(result);
                                    symMap = utils.renderSymMap(jObj);
                                    symList = new ArrayList<>(symMap.keySet());
                                }
                            } catch (JSONException e) {
                                // On a parse error the list is shown empty and symMap keeps the
                                // map of the previous search.
                                e.printStackTrace();
                            }

                            ArrayAdapter<String> adapter = new ArrayAdapter<>(sympListView.getContext(),
                                    R.layout.sym_text_view,
                                    symList);
                            sympListView.setAdapter(adapter);
                            // Results take the place of the extra-symptom panel while a search is
                            // shown.
                            addSympGroup.setVisibility(View.INVISIBLE);
                            sympListView.setVisibility(View.VISIBLE);
                        }
                    });
                    // The request URL is sympUrl, then the typed text, URL-encoded, then locale,
                    // joined directly.
                    searchTask.execute(sympUrl+Uri.encode(text)+locale);

                }

            }
        };

        sympListView.
                setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id)
                    {
                        TextView sympTextView = (TextView) view;
                        // The ID is looked up by the displayed name, so each row's text must be a
                        // key of symMap from the same search.
                        sympID = symMap.get(sympTextView.getText());
                        // Removed before setText below, otherwise putting the chosen name into the
                        // field would start a new search.
                        symInputView.removeTextChangedListener(textWatcher);
                        // The answer to a letter typed since is no longer wanted: it would show
                        // the list again.
                        searchTask.cancel(true);
                        symInputView.setText(sympTextView.getText());
                        sympListView.setVisibility(View.GONE);
                        addSympGroup.setVisibility(View.VISIBLE);
                        // Losing focus also detaches the watcher through the focus listener;
                        // focusing again clears the field and restarts searching.
                        symInputView.clearFocus();
                        Utils.hideSoftKeyboard(getActivity());

                        // The POST answer arrives later and fills the extra-symptom list then.
                        initAddSympListView();
                        mListener.onMainSymptomClick();

                    }
                });

        symInputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The field is cleared before the watcher is attached, so the clearing itself
                // starts no request.
                if (hasFocus){
                    EditText eT = (EditText) view;
                    eT.setText("");
                    eT.addTextChangedListener(textWatcher);
                }else{
                    EditText eT = (EditText) view;
                    // Detached on blur so text set from code, as in the result click, starts no
                    // search.
                    eT.removeTextChangedListener(textWatcher);
                }

            }
        });


	}

    /**
     * Views are found through the activity, so the fragment's layout must already be in the
     * activity's hierarchy; this holds in onActivityCreated, where it is called.
     */
    private void initUI() {
        sympUrl = getString(R.string.sympUrl);
        locale = getString(R.string.locale);
        symInputView = (EditText) getActivity().findViewById(R.id.symInpEditText);
        sympListView = (ListView) getActivity().findViewById(R.id.symListView);
        addSympGroup = (RelativeLayout) getActivity().findViewById(R.id.addSympGroup);
        addSympUrl = getString(R.string.addSympUrl);
        addSympListView = (ListView) getActivity().findViewById(R.id.addSympListView);
        nextPageButton = (Button) getActivity().findViewById(R.id.nextToDiseasesButton);
        sympNameTextView = (TextView) getActivity().findViewById(R.id.symptomNameTextView);
        maleButton = (ToggleButton) getActivity().findViewById(R.id.maleButton);
        femaleButton = (ToggleButton) getActivity().findViewById(R.id.femaleButton);
        ageEditTextView = (EditText) getActivity().findViewById(R.id.ageEditText);
        nextPageButton.setOnClickListener(this);
        maleButton.setOnClickListener(this);
        femaleButton.setOnClickListener(this);
        // sex starts at 1, the value the female button sets; the male button sets 2.
        sex=1;

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The header scrolls with the rows; its toggles and count are found in the header view,
        // not the activity.
        listHeader = inflater.inflate(R.layout.listheader_additional_symp, null);
        addSympListView.addHeaderView(listHeader);

        relevanzButton = (ToggleButton) listHeader.findViewById(R.id.relevanzButton);
        alphabetButton = (ToggleButton) listHeader.findViewById(R.id.alphabetButton);
        generalCheckBox = (ToggleButton) listHeader.findViewById(R.id.generalCheckBox);
        queriesNrTextView = (TextView) listHeader.findViewById(R.id.queriesNumber);

        relevanzButton.setOnClickListener(this);
        alphabetButton.setOnClickListener(this);
        generalCheckBox.setOnClickListener(this);


    }

    /**
     * Posts sympID to addSympUrl and rebuilds all rows from the response. If the response is null
     * or not valid JSON, the list is left empty.
     */
    private void initAddSympListView(){
        Callback callback = new Callback(){
            @Override
            public void run(String result) {
                String jString = result;
                JSONObject jObj = null;
                if(jString !=null){
                    // the response may carry a leading "N" before the JSON
                    if (jString.startsWith("N")){
                        // After the startsWith check the first "N" is the leading one, so only
                        // that character is removed.
                        jString = jString.replaceFirst("N","");
                    }
                    try {
                        jObj = new JSONObject(jString);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                addSympList = new ArrayList<>();
                if(jObj!=null){
                    addSympList = utils.renderAddSympList(jObj);
                }
                // New row models and answers start fresh for every main symptom chosen.
                addSympRowList = new ArrayList<>();
                symptoms.clear();
                for (AdditionalSymptomModel i:addSympList){
                    addSympRowList.add(new AddSympRowModel(i.getName(), i.getId(), i.isGeneral(), i.getOrder()));
                }

                // A new adapter replaces the old one, so rows come in server order while the
                // header toggles keep their checked state.
                mAdapter = new AddSympListViewAdapter(addSympRowList);
                addSympListView.setAdapter(mAdapter);
                // The count is 0 when the response was null or could not be parsed.
                queriesNrTextView.setText(Integer.toString(addSympList.size()));
            }
        };

        new AsyncPOSTRequest(getActivity(), callback).execute(addSympUrl, sympID);

    }



    /**
     * One handler serves all buttons of this fragment and the list header, told apart by view ID.
     * A ToggleButton flips its checked state before this runs, so isChecked gives the state after
     * the tap.
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.femaleButton:
                // Unchecked here means the female button was tapped while already selected; it is
                // set back on, so a tap never deselects the chosen sex. The male case below
                // follows the same pattern.
                if(!femaleButton.isChecked()){
                    femaleButton.setChecked(true);
                }else{
                    maleButton.setChecked(false);
                    sex=1;
                }
                break;
            case R.id.maleButton:
                if(!maleButton.isChecked()){
                    maleButton.setChecked(true);
                    break;
                }
                femaleButton.setChecked(false);
                sex=2;
                break;

            case R.id.nextToDiseasesButton:
                // Age is passed as the raw text, which may be empty.
                age = ageEditTextView.getText().toString();
                // The same map object is passed, and it is cleared when another main symptom is
                // chosen.
                mListener.onOkClick(sympID, sex, age, symptoms);
                break;

            case R.id.relevanzButton:
                // The sort toggles act as a pair: tapping the active one keeps it on; tapping the
                // other sorts the list in place, redraws and clears its partner.
                if(!relevanzButton.isChecked()){
                    relevanzButton.setChecked(true);
                    break;
                }

                // This is the list given to the adapter's constructor; buttons read their position
                // again in getView, so answers stay with their symptoms after the sort.
                Collections.sort(mAdapter.addSympListOfAdapter, relevanceComparator);
                mAdapter.notifyDataSetChanged();
                alphabetButton.setChecked(false);
                break;

            case R.id.alphabetButton:
                if(!alphabetButton.isChecked()){
                    alphabetButton.setChecked(true);
                    break;
                }
                Collections.sort(mAdapter.addSympListOfAdapter, alphabetComparator);
                mAdapter.notifyDataSetChanged();
                relevanzButton.setChecked(false);
                break;

            case R.id.generalCheckBox:
                // Checking marks every general row absent with false; unchecking resets every
                // general row to unset and removes its answer, even one set to present by hand.
                // E.g. a general row answered true becomes false when checked, then leaves
                // symptoms when unchecked.
                if(generalCheckBox.isChecked()){
                    for(AddSympRowModel i:mAdapter.addSympListOfAdapter){
                        if(i.general){
                            i.checkedID=2;
                            symptoms.put(Integer.toString(i.addSympID),false);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }else {
                    for(AddSympRowModel i:mAdapter.addSympListOfAdapter){
                        if(i.general){
                            i.checkedID=0;
                            symptoms.remove(Integer.toString(i.addSympID));
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
            mListener = (OnOkClickListener) activity;
        } catch (ClassCastException e) {
            // The rethrown exception names the activity in its message.
            throw new ClassCastException(activity.toString() + " must implement OnOkClickListener");
        }
	}


    /**
     * ArrayAdapter inflates listitem_additional_symp and fills addSympTextView from each item;
     * getView adds plus/minus toggles tied to each row's checkedID and to symptoms.
     */
    protected class AddSympListViewAdapter extends ArrayAdapter<AddSympRowModel> {
        List<AddSympRowModel> addSympListOfAdapter;

        public AddSympListViewAdapter(List<AddSympRowModel> list){
            super(MainFragment.this.getActivity(),
                    R.layout.listitem_additional_symp,
                    R.id.addSympTextView,
                    list);
            addSympListOfAdapter = list;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // super.getView reuses convertView when given, so a row view may arrive with its
            // ViewHolder and listeners already set.
            View row = super.getView(position, convertView, parent);
            ViewHolder viewHolder = (ViewHolder) row.getTag();
            if(viewHolder==null){
                viewHolder = new ViewHolder(row);
                row.setTag(viewHolder);

                // Listeners are made once per row view; since the view is reused for other
                // positions, they read the position from the button's tag rather than capturing
                // it.
                final ViewHolder finalViewHolder = viewHolder;
                // checkedID: 0 = not set, 1 = present (plus), 2 = absent (minus)
                View.OnClickListener plusMinusListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads from the current list, so after a sort the model still matches the
                        // row.
                        AddSympRowModel addSymp = addSympListOfAdapter.get((Integer) v.getTag());
                        switch(v.getId()){
                            case R.id.plusButton:
                                // Plus and minus exclude each other. Plus on a present row unsets
                                // it; on an unset or absent row it marks it present. E.g.
                                // checkedID 2, tap plus: minus goes off, checkedID becomes 1, and
                                // symptoms maps the ID to true.
                                if(finalViewHolder.minusButton.isChecked()){
                                    finalViewHolder.minusButton.setChecked(false);
                                }
                                switch(addSymp.checkedID){
                                    case 1:
                                        addSymp.checkedID = 0;
                                        symptoms.remove(Integer.toString(addSymp.addSympID));
                                        break;
                                    case 0:
                                    case 2:
                                        addSymp.checkedID = 1;
                                        symptoms.put(Integer.toString(addSymp.addSympID), true);
                                        break;
                                }
                                break;

                            case R.id.minusButton:
                                // Mirror of plus: minus on an absent row unsets it, otherwise it
                                // marks the row absent with false.
                                if(finalViewHolder.plusButton.isChecked()){
                                    finalViewHolder.plusButton.setChecked(false);
                                }
                                switch(addSymp.checkedID){
                                    case 2:
                                        addSymp.checkedID = 0;
                                        symptoms.remove(Integer.toString(addSymp.addSympID));
                                        break;
                                    case 1:
                                    case 0:
                                        addSymp.checkedID = 2;
                                        symptoms.put(Integer.toString(addSymp.addSympID), false);
                                        break;
                                }
                                break;

                        }

                    }
                };

                viewHolder.plusButton.setOnClickListener(plusMinusListener);
                viewHolder.minusButton.setOnClickListener(plusMinusListener);
            }

            // Set on each call because a recycled row may have shown another position.
            viewHolder.plusButton.setTag(position);
            viewHolder.minusButton.setTag(position);
            AddSympRowModel addSymp = addSympListOfAdapter.get(position);
            // Rebuilt from the model each time so a recycled row drops the previous row's marks;
            // any checkedID other than 1 or 2 shows both off.
            switch(addSymp.checkedID){
                case 1:
                    viewHolder.plusButton.setChecked(true);
                    viewHolder.minusButton.setChecked(false);
                    break;
                case 2:
                    viewHolder.plusButton.setChecked(false);
                    viewHolder.minusButton.setChecked(true);
                    break;
                default:
                    viewHolder.plusButton.setChecked(false);
                    viewHolder.minusButton.setChecked(false);
                    break;

            }

            return row;

        }

        /**
         * Caches a row view's two toggles so they are looked up once per view, not on each
         * getView.
         */
        public class ViewHolder {

            public ToggleButton plusButton;
            public ToggleButton minusButton;


            ViewHolder(View view){
                plusButton = (ToggleButton) view.findViewById(R.id.plusButton);
                minusButton = (ToggleButton) view.findViewById(R.id.minusButton);
            }

        }


    }

}
