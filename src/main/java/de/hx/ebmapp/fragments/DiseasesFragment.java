/*
 * Lists diseases returned for a symptom query. initDiseasesList posts the query through
 * AsyncPOSTRequest; the callback parses JSON, fills the reliability and count labels and sets a
 * new adapter. A background thread then waits for the list and clicks the first item on the UI
 * thread. Each item click marks one disease selected and passes its treatments, name and code to
 * the host activity, which must implement OnDisFragmentActionListener. shouldJump tells the host
 * whether to switch to the treatment page: false for the automatic click and true for later
 * clicks.
 */
package de.hx.ebmapp.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.hx.ebmapp.R;
import de.hx.ebmapp.models.Callback;
import de.hx.ebmapp.models.DiseaseModel;
import de.hx.ebmapp.models.TreatmentModel;
import de.hx.ebmapp.utils.AsyncPOSTRequest;
import de.hx.ebmapp.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DiseasesFragment extends Fragment {

	TextView disNrTextView;
	ArrayList<DiseaseModel> diseasesList;
	DiseasesListAdapter diseasesListAdapter;
	ListView diseasesListView;
	TextView totalReliabilityTextView;
	String updateAdditionalUrl;
	/**
	 * Holds the disease currently drawn as selected, so the next click can clear its flag.
	 */
	DiseaseModel selectedDisease;
	String totalReliability;
	Utils utils = new Utils();
	/**
	 * The host sets this to false before a load, and clickFirstItem sets it to true afterwards, so
	 * only user clicks ask for the jump.
	 */
	public boolean shouldJump = false;


	/**
	 * Must run on the UI thread. With an empty list no click happens, but shouldJump is still set.
	 */
	Runnable clickFirstItem = new Runnable() {
		public void run() {
			if (diseasesListView.getCount() > 0) {
				diseasesListView.performItemClick(diseasesListView, 0, diseasesListView.getItemIdAtPosition(1));
				diseasesListView.setSelection(0);
			}
			shouldJump = true;
		}
	};

	Runnable clickFirstItemWhenListed = new Runnable() {
		public void run() {
			// Busy-waits until the list view holds every disease, then selects the first one
			while (diseasesList.size() != diseasesListView.getCount()) {

			}
			// The click touches views, so it is posted back to the UI thread.
			getActivity().runOnUiThread(clickFirstItem);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_diseases, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		updateAdditionalUrl = getString(R.string.updateAddSympUrl);
		// Views are looked up in the whole activity, so these IDs must be unique across all pager
		// pages.
		diseasesListView = (ListView) getActivity().findViewById(R.id.deseasesListView);
		totalReliabilityTextView = (TextView) getActivity().findViewById(R.id.totalReliability);
		disNrTextView = (TextView) getActivity().findViewById(R.id.disNrTextView);

		diseasesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions index diseasesList, the same list given to the adapter, so they match
				// the rows.
				DiseaseModel clickedDisease = diseasesList.get(position);
				clickedDisease.setSelected(true);
				if (selectedDisease != null) {
					selectedDisease.setSelected(false);
				}
				selectedDisease = clickedDisease;
				// Redraws the rows so the colours follow the new selection.
				diseasesListAdapter.notifyDataSetChanged();
				mListener.onDisItemClick(clickedDisease.getTreatmentList(), clickedDisease.getName(), clickedDisease.getCode(), shouldJump);
			}
		});
	}

	/**
	 * Returns at once, and the list updates later in the callback. The update URL and all
	 * arguments go to the request in this order.
	 */
	public void initDiseasesList(int symptomID, int sex, String age, HashMap<String, Boolean> symptoms) {
		Callback callback = new Callback() {
			@Override
			public void run(String result) {
				String jString = result;
				JSONObject jObj = null;
				if (jString != null) {

					// Only a single leading N is stripped before parsing.
					if (jString.startsWith("N")) {
						jString = jString.replaceFirst("N", "");
					}

					try {
						jObj = new JSONObject(jString);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// A null or unparsable result leaves this empty list, so the view shows no rows.
				diseasesList = new ArrayList<>();

				if (jObj != null) {
					// A missing Reliability or DiseasesCount key is only printed; the list is
					// still built from the object.
					try {
						totalReliability = jObj.getString("Reliability");
						totalReliabilityTextView.setText(totalReliability);
						disNrTextView.setText(jObj.getString("DiseasesCount"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					diseasesList = utils.renderDiseasesList(jObj);
				}

				diseasesListAdapter = new DiseasesListAdapter(diseasesList);
				diseasesListView.setAdapter(diseasesListAdapter);
				// Runs on its own thread so the wait inside clickFirstItemWhenListed does not
				// block the UI thread.
				new Thread(clickFirstItemWhenListed).start();
			}
		};

		new AsyncPOSTRequest(getActivity(), callback).execute(updateAdditionalUrl, symptomID, sex, age, symptoms);
	}

	public interface OnDisFragmentActionListener {
		void onDisItemClick(List<TreatmentModel> treatmentList, String diseaseName, String diseaseCode, boolean shouldJumpToTreatment);
	}

	class DiseasesListAdapter extends ArrayAdapter<DiseaseModel> {
		ArrayList<DiseaseModel> diseasesArray;

		public DiseasesListAdapter(ArrayList<DiseaseModel> list) {
			super(getActivity(), R.layout.listitem_disease_, R.id.diseaseNameTextView, list);
			// Keeps the same list the parent adapter holds, so positions in getView match the
			// displayed rows.
			diseasesArray = list;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The parent sets the name text. The holder caches the other views in the row's tag so
			// recycled rows skip the lookups.
			View row = super.getView(position, convertView, parent);
			ViewHolder holder = (ViewHolder) row.getTag();
			if (holder == null) {
				holder = new ViewHolder(row);
				row.setTag(holder);
			}

			DiseaseModel thisDisease = diseasesArray.get(position);
			holder.probabilityTextView.setText(thisDisease.getProbability());
			holder.reliabilityTextView.setText(thisDisease.getReliability());
			String deathRate = thisDisease.getDeathRate();
			// Values not starting with "0" are cut to their whole part. For example, "12,5%" gives
			// "12%", "5,3%" gives "5%" and "100%" stays "100%".
			if (!deathRate.substring(0, 1).equals("0")) {
				deathRate = deathRate.replace("%", "");
				deathRate = deathRate.split(",")[0];
				deathRate = deathRate + "%";
			}
			holder.deathRateTextView.setText(deathRate);

			// Both branches set the colours because recycled rows may carry the previous state.
			if (thisDisease.isSelected()) {
				holder.diseaseNameTextView.setTextColor(getResources().getColor(R.color.darkgrey));
				holder.probabilityTextView.setTextColor(getResources().getColor(R.color.darkgrey));

			} else {
				holder.diseaseNameTextView.setTextColor(getResources().getColor(R.color.grey));
				holder.probabilityTextView.setTextColor(getResources().getColor(R.color.grey));
			}
			return row;
		}

		class ViewHolder {
			TextView probabilityTextView;
			TextView diseaseNameTextView;
			TextView reliabilityTextView;
			TextView deathRateTextView;

			ViewHolder(View view) {
				probabilityTextView = (TextView) view.findViewById(R.id.probabilityTextView);
				diseaseNameTextView = (TextView) view.findViewById(R.id.diseaseNameTextView);
				reliabilityTextView = (TextView) view.findViewById(R.id.reliabilityTextView);
				deathRateTextView = (TextView) view.findViewById(R.id.deathRateTextView);
			}
		}
	}


	/**
	 * Set in onAttach from the host activity.
	 */
	private OnDisFragmentActionListener mListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnDisFragmentActionListener) activity;
		} catch (ClassCastException e) {
			// Fails as soon as the fragment is attached to a host that does not implement the
			// interface.
			throw new ClassCastException(activity.toString() + " must implement OnDisFragmentActionListener");
		}
	}

	/**
	 * Resets the count to "0" and detaches the adapter; the reliability label, diseasesList and
	 * selectedDisease keep their values.
	 */
	public void clearData(){
		disNrTextView.setText("0");
		diseasesListView.setAdapter(null);
	}
}
