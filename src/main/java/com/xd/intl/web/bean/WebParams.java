/*
 * What a web page request names: the activity to show it over and the page's URL.
 */
package com.xd.intl.web.bean;

import android.app.Activity;

public class WebParams {
    private final Activity activity;
    private final String url;

    /**
     * Only Builder.build calls this, copying the builder's two fields once, so later calls on the
     * same builder do not change a WebParams already built.
     */
    private WebParams(Builder builder) {
        activity = builder.activity;
        url = builder.url;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public Activity getActivity() {
        return activity;
    }

    public String getUrl() {
        return url;
    }

    public static final class Builder {
        private Activity activity;
        private String url;

        public Builder activity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        /**
         * Nothing is checked here: a field the caller never set stays null in the result.
         */
        public WebParams build() {
            return new WebParams(this);
        }
    }
}
