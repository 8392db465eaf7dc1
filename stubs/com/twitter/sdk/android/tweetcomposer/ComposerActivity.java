/*
 * Stand-in for Twitter Kit's in-app composer (tweet-composer, no longer served), for a signed-in
 * session. It shows the tweet's text and image with Tweet and Cancel buttons. Tweet posts the
 * status (and the image, base64) as that user to the Twitter API at TwitterCore's address and
 * broadcasts UPLOAD_SUCCESS, or UPLOAD_FAILURE with EXTRA_RETRY_INTENT; Cancel (or Back)
 * broadcasts TWEET_COMPOSE_CANCEL. The broadcasts go to this app only. Its Builder makes the
 * intent that starts it.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Posts the tweet itself on a background thread, as one form-encoded statuses/update request that
 * carries the image inline as base64 media_data. Twitter Kit instead hands the tweet to its upload
 * service, which first uploads the image and then posts the status with the media id it got back.
 */
public class ComposerActivity extends Activity {
    static final String EXTRA_TOKEN = "EXTRA_USER_TOKEN";
    static final String EXTRA_SECRET = "EXTRA_USER_SECRET";
    static final String EXTRA_USER_ID = "EXTRA_USER_ID";
    static final String EXTRA_TEXT = "EXTRA_TEXT";
    static final String EXTRA_IMAGE_URI = "EXTRA_IMAGE_URI";
    static final String UPLOAD_SUCCESS = "com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS";
    static final String UPLOAD_FAILURE = "com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE";
    static final String TWEET_COMPOSE_CANCEL = "com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra(EXTRA_TEXT));
        layout.addView(text);
        Uri image = getIntent().getParcelableExtra(EXTRA_IMAGE_URI);
        if (image != null) {
            ImageView imageView = new ImageView(this);
            imageView.setImageURI(image);
            layout.addView(imageView);
        }
        Button tweet = new Button(this);
        tweet.setText("Tweet");
        tweet.setOnClickListener(v -> {
            v.setEnabled(false);
            new Thread(this::post).start();
        });
        layout.addView(tweet);
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> onBackPressed());
        layout.addView(cancel);
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        broadcast(new Intent(TWEET_COMPOSE_CANCEL));
        finish();
    }

    private void post() {
        Intent result;
        try {
            StringBuilder form = new StringBuilder("status=")
                    .append(URLEncoder.encode(getIntent().getStringExtra(EXTRA_TEXT) + "", "UTF-8"));
            Uri image = getIntent().getParcelableExtra(EXTRA_IMAGE_URI);
            if (image != null) {
                form.append("&media_data=").append(URLEncoder.encode(readBase64(image), "UTF-8"));
            }
            URL url = new URL(TwitterCore.getInstance().getApiBaseUrl() + "/1.1/statuses/update.json");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Sends only the consumer key and the user's token, with no signature, timestamp or
            // nonce. Twitter Kit signs its API requests with OAuth 1.0a, using the consumer secret
            // and the token secret.
            connection.setRequestProperty("Authorization", "OAuth oauth_consumer_key=\""
                    + TwitterCore.getInstance().getAuthConfig().getConsumerKey() + "\",oauth_token=\""
                    + getIntent().getStringExtra(EXTRA_TOKEN) + "\"");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            connection.disconnect();
            // A success broadcast here carries no extras, whereas Twitter Kit's upload service
            // adds the new tweet's id as EXTRA_TWEET_ID.
            result = new Intent(code / 100 == 2 ? UPLOAD_SUCCESS : UPLOAD_FAILURE);
        } catch (Exception e) {
            result = new Intent(UPLOAD_FAILURE);
        }
        if (UPLOAD_FAILURE.equals(result.getAction())) {
            result.putExtra("EXTRA_RETRY_INTENT", new Intent(getIntent()));
        }
        broadcast(result);
        finish();
    }

    private String readBase64(Uri image) throws Exception {
        try (InputStream in = getContentResolver().openInputStream(image)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        }
    }

    private void broadcast(Intent intent) {
        sendBroadcast(intent.setPackage(getPackageName()));
    }

    public static class Builder {
        private final Context context;
        private TwitterSession session;
        private String text;
        private Uri imageUri;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            this.context = context;
        }

        public Builder session(TwitterSession session) {
            if (session == null || session.getToken() == null) {
                throw new IllegalArgumentException("TwitterSession must be signed in");
            }
            this.session = session;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder image(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        public Intent createIntent() {
            if (session == null) {
                throw new IllegalStateException("Must set a TwitterSession");
            }
            return new Intent(context, ComposerActivity.class)
                    .putExtra(EXTRA_TOKEN, session.getToken())
                    .putExtra(EXTRA_SECRET, session.getSecret())
                    .putExtra(EXTRA_USER_ID, session.getUserId())
                    .putExtra(EXTRA_TEXT, text)
                    .putExtra(EXTRA_IMAGE_URI, imageUri);
        }
    }
}
