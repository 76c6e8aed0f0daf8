package com.meldelix.sdk.mobileads.eos;

import java.util.HashMap;
import java.util.Map;

/**
 * The variant of one experiment assigned to the player, with its variables.
 */
public class EOSAssignment {
    private final String mExperiment;
    private final String mVariant;
    private final Map<String, String> mVariables;

    public EOSAssignment(String experiment, String variant, Map<String, String> variables) {
        mExperiment = experiment;
        mVariant = variant;
        mVariables = variables != null ? variables : new HashMap<String, String>();
    }

    public String getExperiment() {
        return mExperiment;
    }

    public String getVariant() {
        return mVariant;
    }

    /**
     * The variable's value, or null when absent.
     */
    public String getVariable(String name) {
        return mVariables.get(name);
    }

    /**
     * The variable's value, or defaultValue when absent.
     */
    public String getVariable(String name, String defaultValue) {
        return mVariables.containsKey(name) ? mVariables.get(name) : defaultValue;
    }

    public boolean variableExists(String name) {
        return mVariables.containsKey(name);
    }
}
