/*
 * Stand-in for Twitter Kit's tweet composer (tweet-composer, no longer served). Its Builder makes
 * the intent that composes a tweet without a signed-in session: a share (ACTION_SEND) to the
 * Twitter app when it is installed, carrying the text, the link and the image; otherwise the
 * web composer page with the text and the link in its query.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.net.URL;

public final class TweetComposer {
    private static final String TWITTER_PACKAGE = "com.twitter.android";
    private static final String WEB_INTENT = "https://twitter.com/intent/tweet?text=%s&url=%s";

    private TweetComposer() {}

    public static class Builder {
        private final Context context;
        private String text;
        private URL url;
        private Uri imageUri;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            this.context = context;
        }

        /**
         * This setter, like url and image, accepts null and lets a second call replace the value.
         * Twitter Kit's setters reject null and throw when the value is already set.
         */
        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        public Builder image(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        public Intent createIntent() {
            Intent intent = createTwitterIntent();
            return intent != null ? intent : createWebIntent();
        }

        private Intent createTwitterIntent() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            StringBuilder content = new StringBuilder();
            if (!TextUtils.isEmpty(text)) {
                content.append(text);
            }
            if (url != null) {
                content.append(content.length() > 0 ? " " : "").append(url);
            }
            intent.putExtra(Intent.EXTRA_TEXT, content.toString());
            intent.setType("text/plain");
            if (imageUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                intent.setType("image/jpeg");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            for (ResolveInfo info : context.getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                if (info.activityInfo.packageName.startsWith(TWITTER_PACKAGE)) {
                    intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    return intent;
                }
            }
            return null;
        }

        private Intent createWebIntent() {
            String link = url == null ? "" : url.toString();
            String tweetUrl = String.format(WEB_INTENT, Uri.encode(text == null ? "" : text), Uri.encode(link));
            return new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));
        }
    }
}
