/*
 * Builds model objects and lists from the server's parsed JSON answers, and hides the soft
 * keyboard. The methods keep no fields, so one instance can read any number of answers. The three
 * list readers catch JSONException themselves. renderdisData and renderSympList instead let it
 * reach the caller, so a single missing field makes the whole call fail and nothing is returned.
 * hideSoftKeyboard is static and needs only an activity.
 */
package de.hx.ebmapp.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import de.hx.ebmapp.models.AdditionalSymptomModel;
import de.hx.ebmapp.models.DiseaseDataModel;
import de.hx.ebmapp.models.DiseaseModel;
import de.hx.ebmapp.models.SymptomModel;
import de.hx.ebmapp.models.TreatmentModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the evidence server's JSON answers into the models, and hides the keyboard. The search,
 * additional symptom and diagnosis answers are read for callers that take no JSONException: a
 * part that does not fit is logged, and what was read before it is returned.
 */
public class Utils {

    /**
     * The search answer maps each matching symptom's name to its ID.
     */
    public HashMap<String, Integer> renderSymMap(JSONObject jObj) {
        // A HashMap keeps no order, so the names come back in hash order, not in the order the
        // server sent them.
        HashMap<String, Integer> symMap = new HashMap<>();
        Iterator<String> names = jObj.keys();
        try {
            while (names.hasNext()) {
                String name = names.next();
                // getInt throws when a value cannot be read as an int; for {"Headache": 7,
                // "Fever": "x"}, the entries read before it stay, and which ones those are depends
                // on the iteration order of keys().
                symMap.put(name, jObj.getInt(name));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return symMap;
    }

    public List<AdditionalSymptomModel> renderAddSympList(JSONObject jObj) {
        List<AdditionalSymptomModel> addSympList = new ArrayList<>();
        try {
            // If the "AddSymptoms" array is missing, this throws before the loop runs and the
            // empty list is returned.
            JSONArray jArray = jObj.getJSONArray("AddSymptoms");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject addSymp = jArray.getJSONObject(i);
                // All four fields are required. If the third object lacks "Order", the loop stops
                // there and the list holds the first two rows.
                addSympList.add(new AdditionalSymptomModel(addSymp.getString("Name"), addSymp.getInt("ID"),
                        addSymp.getBoolean("General"), addSymp.getInt("Order")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return addSympList;
    }

    public ArrayList<DiseaseModel> renderDiseasesList(JSONObject jObj) {
        ArrayList<DiseaseModel> diseasesList = new ArrayList<>();
        try {
            JSONArray jArray = jObj.getJSONArray("Diseases");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject disease = jArray.getJSONObject(i);
                // Each disease gets a new list, so no two diseases share treatments.
                List<TreatmentModel> treatmentList = new ArrayList<>();
                // If a disease has no "Treatments" array, reading stops; that disease and every
                // later one are left out.
                JSONArray treatments = disease.getJSONArray("Treatments");
                for (int j = 0; j < treatments.length(); j++) {
                    JSONObject treatment = treatments.getJSONObject(j);
                    // Description and Name must be present. Source and SourceClean are optional
                    // and become null when the key is absent.
                    treatmentList.add(new TreatmentModel(treatment.getString("Description"), treatment.getString("Name"),
                            treatment.optString("Source", null), treatment.optString("SourceClean", null)));
                }
                // The disease is added only after all its treatments are read, so a failing
                // treatment drops the whole disease rather than adding it with a partial list.
                diseasesList.add(new DiseaseModel(disease.getString("DeathRate"), disease.getString("Code"),
                        disease.getInt("ID"), disease.getString("Name"), disease.getString("Probability"),
                        disease.getString("Reliability"), treatmentList));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return diseasesList;
    }

    /**
     * The data of the disease in the evidence answer, or null where the answer holds none.
     */
    public DiseaseDataModel renderdisData(JSONObject jObj) throws JSONException {
        // optJSONObject gives null both when "Disease" is missing and when its value is not an
        // object, and both cases return null here.
        JSONObject d = jObj.optJSONObject("Disease");
        if (d == null) {
            return null;
        }
        // Every field is required. ID is read as an int, AgeRelated as a boolean and all the
        // others as strings, so any absent key throws to the caller.
        return new DiseaseDataModel(d.getBoolean("AgeRelated"), d.getString("DeathRate"), d.getString("DeathRateLong"),
                d.getString("DeathRateSource"), d.getString("DeathRateSourceUrl"), d.getString("FemalePrevalence"),
                d.getString("FemalePrevalenceSource"), d.getString("FemalePrevalenceSourceUrl"),
                d.getString("HighestFemaleAge"), d.getString("HighestFemalePrevalence"), d.getString("HighestMaleAge"),
                d.getString("HighestMalePrevalence"), d.getString("ICD10"), d.getInt("ID"), d.getString("LowestFemaleAge"),
                d.getString("LowestFemalePrevalence"), d.getString("LowestMaleAge"), d.getString("LowestMalePrevalence"),
                d.getString("MalePrevalence"), d.getString("MalePrevalenceSource"), d.getString("MalePrevalenceSourceUrl"),
                d.getString("Name"), d.getString("Probability"), d.getString("Reliability"));
    }

    public ArrayList<SymptomModel> renderSympList(JSONObject jObj) throws JSONException {
        ArrayList<SymptomModel> sympList = new ArrayList<>();
        // Unlike the list readers above, a missing "Symptoms" array or a bad row fails the whole
        // call, and no partial list is returned.
        JSONArray jArray = jObj.getJSONArray("Symptoms");
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject symptom = jArray.getJSONObject(i);
            sympList.add(new SymptomModel(symptom.getString("Name"), symptom.getString("Percentage"),
                    symptom.getString("Source"), symptom.getString("Url")));
        }
        return sympList;
    }

    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The token of the decor view names the whole window, so the keyboard closes whichever
        // view holds focus; 0 passes no flags.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }
}
