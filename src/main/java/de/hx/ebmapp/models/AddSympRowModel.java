/*
 * Holds one row of a symptom list: a display name, an integer ID, a general flag, a sort position
 * and a checked value that starts at 0.
 */
package de.hx.ebmapp.models;

public class AddSympRowModel {

    public String name;

    public int addSympID;

    public boolean general;

    public int order;

    public int checkedID = 0;


    public AddSympRowModel(String name, int addSympID, boolean general, int order) {
        this.name = name;
        this.addSympID = addSympID;
        this.general = general;
        this.order = order;
    }

    /**
     * Returns only the name, so anything that shows this row through toString displays just that
     * text.
     */
    @Override
    public String toString() {
        return name;
    }
}
