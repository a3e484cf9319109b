package de.hx.ebmapp.models;

/**
 * One additional symptom of a main symptom, as the server lists it. order ranks it by relevance,
 * 1 being the most relevant.
 */
public class AdditionalSymptomModel {

    String name;

    int id;

    boolean general;

    int order;

    public AdditionalSymptomModel(String name, int id, boolean general, int order) {
        this.name = name;
        this.id = id;
        this.general = general;
        this.order = order;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public boolean isGeneral() {
        return general;
    }

    public int getOrder() {
        return order;
    }
}
