/*
 * Stand-in for Twitter Kit's session store (twitter-core, no longer served): the active session,
 * set when a user signs in.
 */
package com.twitter.sdk.android.core;

public class SessionManager<T extends TwitterSession> {
    private volatile T activeSession;

    public T getActiveSession() {
        return activeSession;
    }

    public void setActiveSession(T session) {
        activeSession = session;
    }
}
