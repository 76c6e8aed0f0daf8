/*
 * Carries the eight string fields of one track call as a mutable holder. The constructor fills
 * only counter and kingdom, and the other six stay null until their setters run. Every field can
 * be replaced later, so one instance can be changed between uses.
 */
package com.meldelix.sdk.mobileads.model;

/**
 * The eight fields of one track call.
 */
public class TrackContext {
    private String mCounter;
    private String mKingdom;
    /**
     * These six fields begin as null and hold only what a setter has stored.
     */
    private String mPhylum;
    private String mClazz;
    private String mFamily;
    private String mGenus;
    private String mValue;
    private String mMilestone;

    /**
     * Neither argument is checked, so null counter or kingdom values are kept as given.
     */
    public TrackContext(String counter, String kingdom) {
        mCounter = counter;
        mKingdom = kingdom;
    }

    public String getCounter() {
        return mCounter;
    }

    public void setCounter(String counter) {
        mCounter = counter;
    }

    public String getKingdom() {
        return mKingdom;
    }

    public void setKingdom(String kingdom) {
        mKingdom = kingdom;
    }

    public String getPhylum() {
        return mPhylum;
    }

    public void setPhylum(String phylum) {
        mPhylum = phylum;
    }

    public String getClazz() {
        return mClazz;
    }

    public void setClazz(String clazz) {
        mClazz = clazz;
    }

    public String getFamily() {
        return mFamily;
    }

    public void setFamily(String family) {
        mFamily = family;
    }

    public String getGenus() {
        return mGenus;
    }

    public void setGenus(String genus) {
        mGenus = genus;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }

    public String getMilestone() {
        return mMilestone;
    }

    public void setMilestone(String milestone) {
        mMilestone = milestone;
    }

    @Override
    public String toString() {
        // Unset fields print as "null", which makes it visible which setters were never called.
        return "TrackContext{counter=" + mCounter + ", kingdom=" + mKingdom + ", phylum=" + mPhylum
            + ", clazz=" + mClazz + ", family=" + mFamily + ", genus=" + mGenus + ", value=" + mValue
            + ", milestone=" + mMilestone + "}";
    }
}
