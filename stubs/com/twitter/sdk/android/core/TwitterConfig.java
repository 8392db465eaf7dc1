/*
 * Stand-in for Twitter Kit's configuration (twitter-core, no longer served): the context, the
 * logger, the app's consumer key and secret, and the debug flag, put together by its Builder.
 */
package com.twitter.sdk.android.core;

import android.content.Context;

/**
 * Builds the configuration only once a TwitterAuthConfig is set, unlike Twitter Kit, whose build
 * accepts none and whose initialization then reads the consumer key and secret from the app's
 * string resources.
 */
public final class TwitterConfig {
    final Context context;
    final DefaultLogger logger;
    final TwitterAuthConfig authConfig;
    final boolean debug;

    private TwitterConfig(Builder builder) {
        context = builder.context;
        logger = builder.logger;
        authConfig = builder.authConfig;
        debug = builder.debug;
    }

    public static final class Builder {
        private final Context context;
        private DefaultLogger logger;
        private TwitterAuthConfig authConfig;
        private boolean debug;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null");
            }
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder logger(DefaultLogger logger) {
            this.logger = logger;
            return this;
        }

        public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
            this.authConfig = authConfig;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public TwitterConfig build() {
            if (authConfig == null) {
                throw new IllegalArgumentException("TwitterAuthConfig must be set");
            }
            return new TwitterConfig(this);
        }
    }
}
