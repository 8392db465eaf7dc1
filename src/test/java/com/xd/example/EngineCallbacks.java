/*
 * Plays the engine's side of the natives: each shadowed native prints the callback it receives
 * and keeps it, so the example shows it and a test can read it.
 */
package com.xd.example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class EngineCallbacks {
    public static final List<String> received = new ArrayList<>();

    private EngineCallbacks() {}

    public static void receive(String name, Object... args) {
        String call = name + Arrays.deepToString(args);
        System.out.println("engine <- " + call);
        received.add(call);
    }

    /** The last callback of that name, or null. */
    public static String last(String name) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i).startsWith(name + "[")) {
                return received.get(i);
            }
        }
        return null;
    }
}
