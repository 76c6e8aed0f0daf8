/*
 * Holds one reward owed for a rewarded ad and converts it to and from JSON. toJSON and fromJSON
 * use the same key constants, so a credit written by one reads back through the other with its
 * null fields still null. Equality and hashing use creditId alone, so two credits with the same id
 * but different amounts count as one in a set or map.
 */
package com.meldelix.sdk.mobileads.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reward owed to the player for a rewarded ad. Two credits are equal when their ids are.
 */
public class IncentivizedCredit {
    /**
     * These keys are shared by toJSON and fromJSON; renaming one changes both the stored form and
     * what can be read back.
     */
    private static final String CREDIT_ID = "creditId";
    private static final String ZID = "zid";
    private static final String ZMC = "zmc";
    private static final String TRANSACTION_ID = "transactionId";
    private static final String CREDIT_AMOUNT = "creditAmount";

    private final String mCreditId;
    private final String mZid;
    private final String mZmc;
    private final String mTransactionId;
    private final String mCreditAmount;

    /**
     * No argument is checked; any of them, creditId included, may be null.
     */
    public IncentivizedCredit(String creditId, String zid, String zmc, String transactionId, String creditAmount) {
        mCreditId = creditId;
        mZid = zid;
        mZmc = zmc;
        mTransactionId = transactionId;
        mCreditAmount = creditAmount;
    }

    public String getCreditId() {
        return mCreditId;
    }

    public String getZid() {
        return mZid;
    }

    public String getZmc() {
        return mZmc;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public String getCreditAmount() {
        return mCreditAmount;
    }

    /**
     * The credit as JSON; null fields are left out.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            // putOpt skips a null value, so a credit with a null zid produces JSON with no "zid"
            // key at all.
            json.putOpt(CREDIT_ID, mCreditId);
            json.putOpt(ZID, mZid);
            json.putOpt(ZMC, mZmc);
            json.putOpt(TRANSACTION_ID, mTransactionId);
            json.putOpt(CREDIT_AMOUNT, mCreditAmount);
        } catch (JSONException e) {
            // putOpt only throws for non-finite numbers.
        }
        return json;
    }

    /**
     * Reads a credit written by toJSON. Throws when "creditId" is missing.
     */
    public static IncentivizedCredit fromJSON(JSONObject json) throws JSONException {
        // Only creditId is read with getString, which throws when the key is missing; the other
        // fields go through the local helper and tolerate absence.
        return new IncentivizedCredit(json.getString(CREDIT_ID), getString(json, ZID), getString(json, ZMC),
            getString(json, TRANSACTION_ID), getString(json, CREDIT_AMOUNT));
    }

    private static String getString(JSONObject json, String key) {
        // isNull is true both for a missing key and for a JSON null, so either gives null here
        // instead of the empty string optString would return for a missing key.
        return json.isNull(key) ? null : json.optString(key);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof IncentivizedCredit)) {
            return false;
        }
        String otherId = ((IncentivizedCredit) other).mCreditId;
        // Two credits whose ids are both null are equal; the other fields are ignored entirely.
        return mCreditId == null ? otherId == null : mCreditId.equals(otherId);
    }

    @Override
    public int hashCode() {
        // Returns 0 for a null id, which keeps hashCode consistent with equals treating null ids
        // as equal.
        return mCreditId == null ? 0 : mCreditId.hashCode();
    }

    @Override
    public String toString() {
        return "IncentivizedCredit{creditId=" + mCreditId + ", zid=" + mZid + ", zmc=" + mZmc
            + ", transactionId=" + mTransactionId + ", creditAmount=" + mCreditAmount + "}";
    }
}
