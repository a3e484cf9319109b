/*
 * Holds a disease entry for a selectable list, with its code, ID, name, death rate, probability,
 * reliability and treatments, plus a selection flag. Unlike the detail record, every field has a
 * setter, so the object is changed in place.
 */
package de.hx.ebmapp.models;

import java.util.List;

public class DiseaseModel {

    String deathRate;

    String code;

    int id;

    String name;

    String probability;

    String reliability;

    /**
     * The constructor stores the list reference it is given, so changes made through
     * getTreatmentList or by the caller show up in this model.
     */
    List<TreatmentModel> treatmentList;

    boolean selected;

    public DiseaseModel(String deathRate, String code, int id, String name, String probability, String reliability, List<TreatmentModel> treatmentList) {
        this.deathRate = deathRate;
        this.code = code;
        this.id = id;
        this.name = name;
        this.probability = probability;
        this.reliability = reliability;
        this.treatmentList = treatmentList;
        // Every new instance starts unselected; only setSelected changes that.
        this.selected = false;
    }

    /**
     * Returns the name alone, so list views that rely on toString show just the disease name.
     */
    @Override
    public String toString() {
        return name;
    }

    public String getDeathRate() {
        return deathRate;
    }

    public void setDeathRate(String deathRate) {
        this.deathRate = deathRate;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProbability() {
        return probability;
    }

    public void setProbability(String probability) {
        this.probability = probability;
    }

    public String getReliability() {
        return reliability;
    }

    public void setReliability(String reliability) {
        this.reliability = reliability;
    }

    public List<TreatmentModel> getTreatmentList() {
        return treatmentList;
    }

    /**
     * Replaces the whole list reference; a null here is stored and returned later by the getter.
     */
    public void setTreatmentList(List<TreatmentModel> treatmentList) {
        this.treatmentList = treatmentList;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
