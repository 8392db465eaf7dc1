/*
 * Stand-in for the maker's inter-module service registry, through which the SDK's modules call
 * each other by name only. register(Class) files a class under its @IscService name;
 * service(name).method(name).call(args...) finds the class's methods whose @IscMethod carries that
 * name, picks the first whose parameters accept the arguments (null for any object parameter, a
 * subclass for its parent, a boxed value for its primitive) and invokes it. Static methods are
 * called as they are (a Kotlin object's @JvmStatic methods are static); any other method is
 * called on the object's INSTANCE. call returns what the method returns (null for void). Every
 * failure, the method's own included, is an IscException.
 */
package com.tds.common.isc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class IscServiceManager {
    private static final Map<String, Class<?>> services = new ConcurrentHashMap<>();

    private IscServiceManager() {}

    public static void register(Class<?> clazz) {
        IscService service = clazz.getAnnotation(IscService.class);
        if (service == null) {
            throw new IscException(clazz.getName() + " has no @IscService");
        }
        services.put(service.value(), clazz);
    }

    public static Service service(String name) {
        return new Service(name);
    }

    public static final class Service {
        private final String name;

        private Service(String name) {
            this.name = name;
        }

        public ServiceMethod method(String methodName) {
            return new ServiceMethod(name, methodName);
        }
    }

    public static final class ServiceMethod {
        private final String service;
        private final String name;

        private ServiceMethod(String service, String name) {
            this.service = service;
            this.name = name;
        }

        public Object call(Object... args) {
            if (args == null) {
                args = new Object[]{null};
            }
            Class<?> clazz = services.get(service);
            if (clazz == null) {
                throw new IscException("service " + service + " is not registered");
            }
            boolean named = false;
            for (Method m : clazz.getMethods()) {
                IscMethod im = m.getAnnotation(IscMethod.class);
                if (im == null || !im.value().equals(name)) {
                    continue;
                }
                named = true;
                if (accepts(m.getParameterTypes(), args)) {
                    return invoke(clazz, m, args);
                }
            }
            throw new IscException(service + "." + name + (named
                    ? " takes no such arguments" : " is not an @IscMethod"));
        }

        private Object invoke(Class<?> clazz, Method m, Object[] args) {
            try {
                Object target = null;
                if (!Modifier.isStatic(m.getModifiers())) {
                    target = clazz.getField("INSTANCE").get(null);
                }
                return m.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw new IscException(service + "." + name + " failed: " + e.getCause(), e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IscException(service + "." + name + " can't be called: " + e, e);
            }
        }
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i];
            Object arg = args[i];
            if (arg == null) {
                if (type.isPrimitive()) {
                    return false;
                }
            } else if (!box(type).isInstance(arg)) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        return Void.class;
    }
}
