/*
 * Stand-in for the Twitter Kit entry point (twitter-core, no longer served): initialize keeps the
 * app's configuration, which TwitterCore needs before it can be used.
 */
package com.twitter.sdk.android.core;

import android.util.Log;

public final class Twitter {
    private static volatile TwitterConfig config;

    private Twitter() {}

    public static void initialize(TwitterConfig twitterConfig) {
        if (twitterConfig == null) {
            throw new IllegalArgumentException("TwitterConfig must not be null");
        }
        config = twitterConfig;
        if (twitterConfig.debug && twitterConfig.logger != null) {
            twitterConfig.logger.log(Log.DEBUG, "Twitter", "initialized with consumer key "
                    + twitterConfig.authConfig.getConsumerKey());
        }
    }

    static TwitterConfig getConfig() {
        return config;
    }
}
