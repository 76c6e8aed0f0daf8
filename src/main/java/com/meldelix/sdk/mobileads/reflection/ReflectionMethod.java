package com.meldelix.sdk.mobileads.reflection;

import java.lang.reflect.Method;

/**
 * A public method looked up by name and parameter types. A null target invokes a static method.
 */
public class ReflectionMethod {
    private final Method mMethod;

    public ReflectionMethod(Class<?> cls, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        if (cls == null) {
            throw new NoSuchMethodException(name + " on a null class");
        }
        mMethod = cls.getMethod(name, parameterTypes);
    }

    /**
     * Returns the method's Boolean result, or defaultValue on failure or a non-Boolean result.
     */
    public boolean invokeBoolean(Object target, boolean defaultValue, Object... args) {
        Object result = invokeObject(target, args);
        return result instanceof Boolean ? (Boolean) result : defaultValue;
    }

    /**
     * Returns the method's result, or null on failure.
     */
    public Object invokeObject(Object target, Object... args) {
        try {
            return mMethod.invoke(target, args);
        } catch (Exception | LinkageError e) {
            return null;
        }
    }
}
