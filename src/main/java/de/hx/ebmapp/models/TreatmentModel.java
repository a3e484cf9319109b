/*
 * Holds one treatment with a description, a name and two source strings, and implements
 * Serializable so it can be written and restored as a whole. All four String fields are
 * non-transient and are included in that form.
 */
package de.hx.ebmapp.models;

import java.io.Serializable;

public class TreatmentModel implements Serializable {

    /**
     * Fixed at 1, so an instance serialized earlier can still be read back as long as this value
     * stays the same.
     */
    private static final long serialVersionUID = 1L;

    String description;

    String name;

    String source;

    /**
     * Stored separately from source; nothing here derives one string from the other, so both must
     * be supplied.
     */
    String sourceClean;

    public TreatmentModel(String description, String name, String source, String sourceClean) {
        this.description = description;
        this.name = name;
        this.source = source;
        this.sourceClean = sourceClean;
    }

    /**
     * Static accessor for the version constant, returning 1.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceClean() {
        return sourceClean;
    }

    public void setSourceClean(String sourceClean) {
        this.sourceClean = sourceClean;
    }
}
