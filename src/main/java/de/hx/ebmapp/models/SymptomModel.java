/*
 * Read-only record of one symptom: its name, a percentage kept as text, and the source and URL
 * behind that figure, all set in the constructor and returned unchanged by the getters.
 */
package de.hx.ebmapp.models;

public class SymptomModel {

    String name;

    String percentage;

    String source;

    String url;

    public SymptomModel(String name, String percentage, String source, String url) {
        this.name = name;
        this.percentage = percentage;
        this.source = source;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getPercentage() {
        return percentage;
    }

    public String getSource() {
        return source;
    }

    public String getUrl() {
        return url;
    }
}
