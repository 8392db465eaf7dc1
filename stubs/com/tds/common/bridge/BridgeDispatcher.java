/*
 * Stand-in for the maker's Unity bridge dispatcher: what the Unity side calls. register takes a
 * @BridgeService interface and creates its implementation, the class of the same name plus
 * "Impl" (no-argument constructor). call finds the registered service by its @BridgeService name
 * and the interface method by its @BridgeMethod name, fills each parameter (one annotated with
 * @BridgeParam from the argument of that key, a BridgeCallback with the callback, an Activity or
 * Context with the activity, any other from the next of the given values) and returns what the
 * method returns. Arguments come either as a JSON object keyed by the @BridgeParam names or as
 * plain values in parameter order; a missing one is null, or 0 / false for a primitive.
 */
package com.tds.common.bridge;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tds.common.bridge.annotation.BridgeMethod;
import com.tds.common.bridge.annotation.BridgeParam;
import com.tds.common.bridge.annotation.BridgeService;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BridgeDispatcher {
    private static final Map<String, Object> services = new ConcurrentHashMap<>();
    private static final Map<String, Class<?>> interfaces = new ConcurrentHashMap<>();
    private static final Gson gson = new Gson();

    private BridgeDispatcher() {}

    public static void register(Class<? extends IBridgeService> service) {
        BridgeService annotation = service.getAnnotation(BridgeService.class);
        if (annotation == null) {
            throw new IllegalArgumentException(service.getName() + " has no @BridgeService");
        }
        try {
            Object impl = Class.forName(service.getName() + "Impl").getDeclaredConstructor().newInstance();
            services.put(annotation.value(), impl);
            interfaces.put(annotation.value(), service);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no implementation of " + service.getName(), e);
        }
    }

    /** Calls with arguments given as a JSON object keyed by the @BridgeParam names. */
    public static Object call(Activity activity, String service, String method, String argsJson,
            BridgeCallback callback) {
        JsonObject args = argsJson == null || argsJson.isEmpty()
                ? new JsonObject() : JsonParser.parseString(argsJson).getAsJsonObject();
        return dispatch(activity, service, method, args, new Object[0], callback);
    }

    /** Calls with the parameters that are neither Activity nor callback given in order. */
    public static Object call(Activity activity, String service, String method, Object[] values,
            BridgeCallback callback) {
        return dispatch(activity, service, method, null, values, callback);
    }

    private static Object dispatch(Activity activity, String service, String method, JsonObject args,
            Object[] values, BridgeCallback callback) {
        Object impl = services.get(service);
        if (impl == null) {
            throw new IllegalArgumentException("bridge service " + service + " is not registered");
        }
        for (Method m : interfaces.get(service).getMethods()) {
            BridgeMethod bm = m.getAnnotation(BridgeMethod.class);
            if (bm == null || !bm.value().equals(method)) {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            Annotation[][] annotations = m.getParameterAnnotations();
            Object[] params = new Object[types.length];
            int next = 0;
            for (int i = 0; i < types.length; i++) {
                BridgeParam bp = paramName(annotations[i]);
                Object value;
                if (bp != null && args != null) {
                    value = fromJson(args.get(bp.value()), types[i]);
                } else if (types[i] == BridgeCallback.class) {
                    value = callback;
                } else if (bp == null && types[i].isAssignableFrom(Activity.class)) {
                    value = activity;
                } else {
                    value = next < values.length ? values[next++] : null;
                }
                params[i] = value == null ? zero(types[i]) : value;
            }
            try {
                return m.invoke(impl, params);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(service + " has no bridge method " + method);
    }

    private static BridgeParam paramName(Annotation[] annotations) {
        for (Annotation a : annotations) {
            if (a instanceof BridgeParam) {
                return (BridgeParam) a;
            }
        }
        return null;
    }

    private static Object fromJson(JsonElement element, Class<?> type) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (type == String.class && !element.isJsonPrimitive()) {
            return element.toString();
        }
        return gson.fromJson(element, type);
    }

    private static Object zero(Class<?> type) {
        if (!type.isPrimitive()) return null;
        if (type == boolean.class) return false;
        if (type == char.class) return (char) 0;
        if (type == long.class) return 0L;
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        if (type == byte.class) return (byte) 0;
        if (type == short.class) return (short) 0;
        return 0;
    }
}
