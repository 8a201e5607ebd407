/*
 * Wraps one object so that a method can be found by name and argument values and called
 * reflectively, with each result wrapped again for chained calls. The lookup walks from the
 * object's runtime class up through its superclasses. Parameter lists are matched against the
 * arguments' runtime classes, treating primitive and boxed types alike. Any failure is rethrown as
 * an unchecked RuntimeException.
 */
package com.netease.camera.global.util;

import java.lang.reflect.Method;

/**
 * 简单的反射调用（jOOR 风格）：Reflect.on(obj).call("method", args...)，可调用父类的私有/受保护方法
 */
public class Reflect {
    private final Object object;

    private Reflect(Object object) {
        this.object = object;
    }

    public static Reflect on(Object object) {
        return new Reflect(object);
    }

    public Object get() {
        return object;
    }

    public Reflect call(String name, Object... args) {
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            // A null argument has no class, so it is recorded as Object; e.g. arguments (null, 5)
            // give types Object and Integer, which match a (String, int) method.
            types[i] = args[i] == null ? Object.class : args[i].getClass();
        }
        // The wrapped object must be non-null, because its runtime class is where the search
        // starts.
        Method method = findMethod(object.getClass(), name, types);
        if (method == null) {
            throw new RuntimeException(new NoSuchMethodException(name));
        }
        try {
            // Needed to call private or protected methods declared on the class or its
            // superclasses.
            method.setAccessible(true);
            Object result = method.invoke(object, args);
            // A void method or a null return gives a wrapper around null, and get() then returns
            // null.
            return on(result);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Method findMethod(Class<?> type, String name, Class<?>[] types) {
        // Subclass methods are checked before superclass ones; within one class the first match in
        // getDeclaredMethods order wins, and that order is not guaranteed.
        for (Class<?> t = type; t != null; t = t.getSuperclass()) {
            for (Method m : t.getDeclaredMethods()) {
                if (m.getName().equals(name) && match(m.getParameterTypes(), types)) {
                    return m;
                }
            }
        }
        return null;
    }

    private static boolean match(Class<?>[] declared, Class<?>[] actual) {
        if (declared.length != actual.length) {
            return false;
        }
        for (int i = 0; i < actual.length; i++) {
            // A null argument matches any reference parameter but never a primitive one.
            if (actual[i] == Object.class && !declared[i].isPrimitive()) {
                continue;
            }
            // Boxing both sides lets an Integer argument fit an int or Integer parameter; a Long
            // argument does not fit an int parameter, since Integer is not assignable from Long.
            if (!wrap(declared[i]).isAssignableFrom(wrap(actual[i]))) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        return type;
    }
}
