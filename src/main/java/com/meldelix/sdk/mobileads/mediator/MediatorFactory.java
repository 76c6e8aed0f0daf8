/*
 * Builds the one Mediator used by the process and keeps it in a static field that create and
 * getMediator share. create maps a MediatorType to a fully qualified class name and instantiates
 * that class by reflection through its no-argument constructor. Once an instance exists, later
 * create calls return it whatever type they pass. An unknown type, or a class that cannot be
 * loaded or built, gives null and leaves the cache empty, so a later call tries again.
 */
package com.meldelix.sdk.mobileads.mediator;

import com.meldelix.sdk.mobileads.util.AdLog;

public class MediatorFactory {
    private static final String LOG_TAG = MediatorFactory.class.getSimpleName();
    /**
     * The classes are loaded by name, so a mediator that is not packaged in the app fails with
     * ClassNotFoundException instead of a build error.
     */
    static final String MOPUB_MEDIATOR_CLASS_NAME = "com.meldelix.sdk.mobileads.MoPubMediator";
    static final String GAM_MEDIATOR_CLASS_NAME = "com.meldelix.sdk.mobileads.GAMMediator";
    static final String HELIUM_MEDIATOR_CLASS_NAME = "com.meldelix.sdk.mobileads.HeliumMediator";

    /**
     * Null until a create call succeeds.
     */
    private static Mediator mediator;

    public static Mediator create(MediatorType mediatorType) {
        // The type is checked only while nothing is cached; once a mediator exists, a call with a
        // different type still returns it.
        if (mediator == null) {
            String className = getMediatorClass(mediatorType);

            if (className == null) {
                AdLog.e(LOG_TAG, "Invalid mediator type: " + mediatorType);
                return null;
            }

            try {
                // Needs a public no-argument constructor. A missing constructor, a failing
                // constructor or a class that is not a Mediator falls into the generic catch, and
                // the method returns null.
                mediator = (Mediator) Class.forName(className).getConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                AdLog.d(LOG_TAG, className + " class not found!");
            } catch (Exception e) {
                AdLog.d(LOG_TAG, e.getMessage());
            }
        }
        return mediator;
    }

    private static String getMediatorClass(MediatorType mediatorType) {
        // Guarded because a switch on a null enum throws NullPointerException.
        if (mediatorType == null) {
            return null;
        }
        switch (mediatorType) {
            case MOPUB:
                return MOPUB_MEDIATOR_CLASS_NAME;
            case GAM :
                return GAM_MEDIATOR_CLASS_NAME;
            case HELIUM:
                return HELIUM_MEDIATOR_CLASS_NAME;
            default:
                return null;
        }
    }

    /**
     * Returns the cached instance without creating one, so it is null before a successful create.
     */
    public static Mediator getMediator() {
        return mediator;
    }
}
