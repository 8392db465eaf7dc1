/*
 * Stand-in for Twitter Kit's core (twitter-core, no longer served): usable once Twitter.initialize
 * has run; it holds the signed-in user's session and the address of the Twitter API that the
 * composer posts to (settable, since the real API can't be reached here).
 */
package com.twitter.sdk.android.core;

public final class TwitterCore {
    private static TwitterCore instance;
    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();
    private volatile String apiBaseUrl = "https://api.twitter.com";

    private TwitterCore() {}

    public static synchronized TwitterCore getInstance() {
        if (Twitter.getConfig() == null) {
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        }
        if (instance == null) {
            instance = new TwitterCore();
        }
        return instance;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }

    public TwitterAuthConfig getAuthConfig() {
        return Twitter.getConfig().authConfig;
    }

    public String getApiBaseUrl() {
        return apiBaseUrl;
    }

    public void setApiBaseUrl(String url) {
        apiBaseUrl = url;
    }
}
