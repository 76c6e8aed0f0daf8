/* Stand-in for the Google Mobile Ads SDK class of this name: only the members this project calls. Loads and shows happen locally; no server is reached. */
package com.google.android.gms.ads;

/**
 * Revenue of one paid event, in micro units of the currency.
 */
public class AdValue {
    /**
     * Precision codes of a revenue value.
     */
    public @interface PrecisionType {
        int UNKNOWN = 0;
        int ESTIMATED = 1;
        int PUBLISHER_PROVIDED = 2;
        int PRECISE = 3;
    }

    private final int mPrecisionType;
    private final String mCurrencyCode;
    private final long mValueMicros;

    public AdValue(int precisionType, String currencyCode, long valueMicros) {
        mPrecisionType = precisionType;
        mCurrencyCode = currencyCode;
        mValueMicros = valueMicros;
    }

    public int getPrecisionType() {
        return mPrecisionType;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public long getValueMicros() {
        return mValueMicros;
    }
}
