package com.meldelix.sdk.mobileads.reflection;

/**
 * A public constructor looked up by parameter types. A null class or a missing constructor makes
 * every invoke return null.
 */
public class ReflectionConstructor {
    private final Class<?> mClass;
    private final Class<?>[] mParameterTypes;

    public ReflectionConstructor(Class<?> cls, Class<?>... parameterTypes) {
        mClass = cls;
        mParameterTypes = parameterTypes;
    }

    /**
     * Returns the new instance, or null on any failure.
     */
    public Object invoke(Object... args) {
        if (mClass == null) {
            return null;
        }
        try {
            return mClass.getConstructor(mParameterTypes).newInstance(args);
        } catch (Exception | LinkageError e) {
            return null;
        }
    }
}
