/*
 * Named in-process channels: each name has at most one receiver, and a message sent on a channel
 * goes to that receiver on the main thread.
 */
package com.xd.intl.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SimpleLocalBroadcastManager {
    /**
     * One manager per name, created on first request and never removed. The map is used only
     * inside the synchronized getBroadCastManager.
     */
    private static final Map<String, SimpleLocalBroadcastManager> managers = new HashMap<>();
    /**
     * Posting to the main looper makes onReceive run on the main thread, whatever thread sends.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single slot: registering replaces any earlier receiver on this name.
     */
    private BroadcastReceiver receiver;

    public interface BroadcastReceiver {
        void onReceive(int msg, Map<String, Object> map);
    }

    public static synchronized SimpleLocalBroadcastManager getBroadCastManager(String name) {
        SimpleLocalBroadcastManager manager = managers.get(name);
        if (manager == null) {
            manager = new SimpleLocalBroadcastManager();
            managers.put(name, manager);
        }
        return manager;
    }

    public void registerReceiver(BroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    public void unRegisterReceiver() {
        receiver = null;
    }

    public void sendBroadcast(int msg) {
        sendBroadcast(msg, null);
    }

    /**
     * Delivery is deferred. The receiver is read when the runnable runs, so unregistering before
     * then drops the message, and a receiver set in between gets it. map is null when the
     * one-argument overload is used.
     */
    public void sendBroadcast(final int msg, final Map<String, Object> map) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                BroadcastReceiver current = receiver;
                if (current != null) {
                    current.onReceive(msg, map);
                }
            }
        });
    }
}
