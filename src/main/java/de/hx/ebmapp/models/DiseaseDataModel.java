/*
 * Carries the full detail record of one disease: age relation, death rate, male and female
 * prevalence with their sources, age bands of highest and lowest prevalence, an ICD-10 code, an
 * ID, a name, a probability and a reliability. Every value is set once by the constructor and read
 * back through plain getters; no setters are declared, so only code in this package can change a
 * field after construction. Apart from the age-related flag and the ID, all values are kept as
 * Strings exactly as given, with no parsing, checks or defaults. A null argument is stored and
 * later returned as null.
 */
package de.hx.ebmapp.models;

public class DiseaseDataModel {

    boolean ageRelated;

    /**
     * The death rate comes with a long form and its own source and source URL; the prevalence
     * values below follow the same pattern of value, source text and URL.
     */
    String deathRate;

    String deathRateLong;

    String deathRateSource;

    String deathRateSourceUrl;

    String femalePrevalence;

    String femalePrevalenceSource;

    String femalePrevalenceSourceUrl;

    /**
     * The highest and lowest fields pair an age with the prevalence at that age, kept separately
     * for females and males, with both parts stored as text.
     */
    String highestFemaleAge;

    String highestFemalePrevalence;

    String highestMaleAge;

    String highestMalePrevalence;

    /**
     * The ICD-10 code is stored as a String, so leading letters and dots stay intact.
     */
    String ICD10;

    int ID;

    String lowestFemaleAge;

    String lowestFemalePrevalence;

    String lowestMaleAge;

    String lowestMalePrevalence;

    String malePrevalence;

    String malePrevalenceSource;

    String malePrevalenceSourceUrl;

    String name;

    String probability;

    String reliability;

    /**
     * Arguments are positional, 24 in all, and most are adjacent Strings, so swapping two of them
     * still compiles and silently moves data into the wrong field; the order here must match every
     * caller. The boolean comes first and the int ID fourteenth, between ICD10 and
     * lowestFemaleAge.
     */
    public DiseaseDataModel(boolean ageRelated, String deathRate, String deathRateLong, String deathRateSource,
                            String deathRateSourceUrl, String femalePrevalence, String femalePrevalenceSource,
                            String femalePrevalenceSourceUrl, String highestFemaleAge, String highestFemalePrevalence,
                            String highestMaleAge, String highestMalePrevalence, String ICD10, int ID,
                            String lowestFemaleAge, String lowestFemalePrevalence, String lowestMaleAge,
                            String lowestMalePrevalence, String malePrevalence, String malePrevalenceSource,
                            String malePrevalenceSourceUrl, String name, String probability, String reliability) {
        this.ageRelated = ageRelated;
        this.deathRate = deathRate;
        this.deathRateLong = deathRateLong;
        this.deathRateSource = deathRateSource;
        this.deathRateSourceUrl = deathRateSourceUrl;
        this.femalePrevalence = femalePrevalence;
        this.femalePrevalenceSource = femalePrevalenceSource;
        this.femalePrevalenceSourceUrl = femalePrevalenceSourceUrl;
        this.highestFemaleAge = highestFemaleAge;
        this.highestFemalePrevalence = highestFemalePrevalence;
        this.highestMaleAge = highestMaleAge;
        this.highestMalePrevalence = highestMalePrevalence;
        this.ICD10 = ICD10;
        this.ID = ID;
        this.lowestFemaleAge = lowestFemaleAge;
        this.lowestFemalePrevalence = lowestFemalePrevalence;
        this.lowestMaleAge = lowestMaleAge;
        this.lowestMalePrevalence = lowestMalePrevalence;
        this.malePrevalence = malePrevalence;
        this.malePrevalenceSource = malePrevalenceSource;
        this.malePrevalenceSourceUrl = malePrevalenceSourceUrl;
        this.name = name;
        this.probability = probability;
        this.reliability = reliability;
    }

    /**
     * Boolean accessor uses the is prefix; every other getter returns its field unchanged.
     */
    public boolean isAgeRelated() {
        return ageRelated;
    }

    public String getDeathRate() {
        return deathRate;
    }

    public String getDeathRateLong() {
        return deathRateLong;
    }

    public String getDeathRateSource() {
        return deathRateSource;
    }

    public String getDeathRateSourceUrl() {
        return deathRateSourceUrl;
    }

    public String getFemalePrevalence() {
        return femalePrevalence;
    }

    public String getFemalePrevalenceSource() {
        return femalePrevalenceSource;
    }

    public String getFemalePrevalenceSourceUrl() {
        return femalePrevalenceSourceUrl;
    }

    public String getHighestFemaleAge() {
        return highestFemaleAge;
    }

    public String getHighestFemalePrevalence() {
        return highestFemalePrevalence;
    }

    public String getHighestMaleAge() {
        return highestMaleAge;
    }

    public String getHighestMalePrevalence() {
        return highestMalePrevalence;
    }

    public String getICD10() {
        return ICD10;
    }

    public int getID() {
        return ID;
    }

    public String getLowestFemaleAge() {
        return lowestFemaleAge;
    }

    public String getLowestFemalePrevalence() {
        return lowestFemalePrevalence;
    }

    public String getLowestMaleAge() {
        return lowestMaleAge;
    }

    public String getLowestMalePrevalence() {
        return lowestMalePrevalence;
    }

    public String getMalePrevalence() {
        return malePrevalence;
    }

    public String getMalePrevalenceSource() {
        return malePrevalenceSource;
    }

    public String getMalePrevalenceSourceUrl() {
        return malePrevalenceSourceUrl;
    }

    public String getName() {
        return name;
    }

    /**
     * Probability and reliability are returned as the raw strings passed in, so any number
     * formatting or comparison is left to the caller.
     */
    public String getProbability() {
        return probability;
    }

    public String getReliability() {
        return reliability;
    }
}
