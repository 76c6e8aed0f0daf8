/*
 * Lists the supported mediators, each with a lowercase string that toString returns and
 * findByStringValue reverses.
 */
package com.meldelix.sdk.mobileads.mediator;

public enum MediatorType {
    MOPUB("mopub"),
    GAM("gam"),
    HELIUM("helium"),
    ;

    private final String stringValue;

    MediatorType(String stringValue) {
        this.stringValue = stringValue;
    }

    @Override
    public String toString() {
        return stringValue;
    }

    /**
     * Searches linearly and is case-sensitive: "gam" gives GAM, but "GAM" or null gives null,
     * because equals(null) is false.
     */
    public static MediatorType findByStringValue(String stringValue) {
        for (MediatorType mediatorType : MediatorType.values()) {
            if (mediatorType.toString().equals(stringValue)) {
                return mediatorType;
            }
        }
        return null;
    }
}
