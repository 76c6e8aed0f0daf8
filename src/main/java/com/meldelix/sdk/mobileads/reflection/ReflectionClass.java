package com.meldelix.sdk.mobileads.reflection;

/**
 * Loads optional classes by name.
 */
public final class ReflectionClass {
    private ReflectionClass() {}

    /**
     * Returns the class named className, or null when it is absent or cannot be loaded.
     */
    public static Class<?> load(String className) {
        if (className == null) {
            return null;
        }
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }
}
