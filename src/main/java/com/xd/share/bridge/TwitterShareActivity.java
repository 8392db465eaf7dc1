/*
 * Short-lived Activity that performs one share through the Twitter SDK and reports the outcome by
 * broadcast. onCreate registers a receiver for the composer's upload-success, upload-failure and
 * cancel actions. It then reads the link, message and image URI from intent extras and starts a
 * share intent for a result. createShareIntent prefers the SDK's ComposerActivity, which needs an
 * active session, and falls back to a TweetComposer intent when there is no session or building
 * fails. Every outcome goes through sendResult, which broadcasts 0, 1 or -1 with a reason map and
 * then finishes. The receiver is removed in onDestroy.
 */
package com.xd.share.bridge;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.xd.intl.common.utils.FileUtils;
import com.xd.intl.common.utils.SimpleLocalBroadcastManager;
import com.xd.intl.common.utils.XDLogger;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.Collections;
import java.util.Map;

public class TwitterShareActivity extends Activity {
    /**
     * Identifies this share's result in onActivityResult.
     */
    private static final int TWITTER_SHARE_REQUEST_CODE = 1001;

    /**
     * Keys of the intent extras read in onCreate. All three carry strings; the image value is a
     * URI string parsed with Uri.parse.
     */
    public static final String URI_EXTRA_STR_PARAMS = "uri_extra_params";
    public static final String MESSAGE_EXTRA_STR_PARAMS = "message_extra_params";
    public static final String IMAGE_URI_EXTRA_STR_PARAMS = "image_uri_extra_params";
    /**
     * One of the two channel names on which sendResult broadcasts every result.
     */
    public static final String TWITTER_SHARE_BROADCAST_NAME = "broadcast_twitter_share";

    private BroadcastReceiver mTwitterShareResultReceiver;
    /**
     * Set once the composer path finds an active session. While it is true, onActivityResult sends
     * nothing, and the result comes only through the receiver's upload or cancel actions.
     */
    private boolean isTwitterShareAuthorized = false;

    private Intent createComposerIntent(String twitterLinkUrl, String twitterMessage,
            Uri twitterImageUri) {
        try {
            TwitterCore twitterCore = TwitterCore.getInstance();
            SessionManager<TwitterSession> sessionManager = twitterCore.getSessionManager();

            // A missing session manager or active session makes the composer unusable. Returning
            // null makes createShareIntent use the TweetComposer intent instead.
            if (sessionManager == null) {
                return null;
            }

            TwitterSession session = sessionManager.getActiveSession();
            if (session == null) {
                return null;
            }

            // Set before the builder runs; it goes back to false when building fails.
            isTwitterShareAuthorized = true;

            ComposerActivity.Builder builder = new ComposerActivity.Builder(TwitterShareActivity.this)
                    .session(session);

            // The composer takes a single text field, so message and link are joined with one
            // space. For example, message "Hi" plus a link gives "Hi " followed by the link.
            // Either one alone is used without a separator.
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(twitterMessage)) {
                sb.append(twitterMessage);
            }
            if (!TextUtils.isEmpty(twitterLinkUrl)) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                // URI.create, and toURL for a relative link, throw IllegalArgumentException. The
                // outer catch turns that into null, which leads to the fallback. A
                // MalformedURLException, such as an unknown protocol, only drops the link from the
                // text.
                URI uri = URI.create(twitterLinkUrl);
                try {
                    sb.append(uri.toURL().toString());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }

            if (sb.length() > 0) {
                builder.text(sb.toString());
            }

            if (twitterImageUri != null) {
                builder.image(createTwitterComposerShareUri(twitterImageUri));
            }

            return builder.createIntent();
        } catch (Exception e) {
            // The fallback reports through onActivityResult, so the flag goes back to false.
            isTwitterShareAuthorized = false;
            return null;
        }
    }

    private Intent createDMIntent(String twitterLinkUrl, String twitterMessage,
            Uri twitterImageUri) {
        // Fallback that needs no session. Unlike the composer path, link, image and text go into
        // separate builder fields.
        TweetComposer.Builder builder = new TweetComposer.Builder(TwitterShareActivity.this);

        if (!TextUtils.isEmpty(twitterLinkUrl)) {
            // Here an IllegalArgumentException from URI.create or toURL is not caught. It
            // propagates to onCreate, which reports -1.
            URI uri = URI.create(twitterLinkUrl);
            try {
                builder.url(uri.toURL());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        if (twitterImageUri != null) {
            // Image URIs on this path are resolved through the FileProvider variant.
            builder.image(createTwitterDMFileProviderShareUri(twitterImageUri));
        }

        if (!TextUtils.isEmpty(twitterMessage)) {
            builder.text(twitterMessage);
        }

        return builder.createIntent();
    }

    private Intent createShareIntent(String twitterLinkUrl, String twitterMessage,
            Uri twitterImageUri) {
        Intent intent = createComposerIntent(twitterLinkUrl, twitterMessage, twitterImageUri);
        if (intent == null) {
            intent = createDMIntent(twitterLinkUrl, twitterMessage, twitterImageUri);
        }

        return intent;
    }

    /**
     * Returns content and file URIs unchanged. Otherwise it treats the URI's path as a file path
     * and tries, in order, a content URI from FileUtils, a file URI if the file exists, and
     * finally the original URI. Any exception also falls back to the original, so null is returned
     * only for null input.
     */
    private Uri createTwitterComposerShareUri(Uri uri) {
        if (uri == null) {
            XDLogger.w("your share uri is null, we'll ignore it.");
            return null;
        }

        if (FileUtils.isContentScheme(uri) || FileUtils.isFileScheme(uri)) {
            return uri;
        }

        try {
            Uri contentUri = FileUtils.getImageContentUriByFilePath(this, uri.getPath());
            if (contentUri != null) {
                return contentUri;
            }

            File file = new File(uri.getPath());
            if (file.exists()) {
                return Uri.fromFile(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            XDLogger.e("createTwitterComposerShareUri error: " + e.getMessage());
        }

        return uri;
    }

    /**
     * Uses the same resolution as createTwitterComposerShareUri, except that an existing file is
     * passed to FileProvider with the authority of the package name plus ".fileprovider".
     */
    private Uri createTwitterDMFileProviderShareUri(Uri uri) {
        if (uri == null) {
            XDLogger.w("your share uri is null, we'll ignore it.");
            return null;
        }

        if (FileUtils.isContentScheme(uri)|| FileUtils.isFileScheme(uri)) {
            return uri;
        }

        try {
            Uri contentUri = FileUtils.getImageContentUriByFilePath(this, uri.getPath());
            if (contentUri != null) {
                return contentUri;
            }

            File file = new File(uri.getPath());
            if(file.exists()){
                return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            XDLogger.e("createTwitterDMShareUri error: " + e.getMessage());
        }

        return uri;
    }

    // resultCode: 0 success, 1 cancel, -1 failure
    private void sendResult(int resultCode, Map<String, Object> data) {
        // The same code and data are sent on two channel names, the literal
        // "twitter_share_broadcast" and TWITTER_SHARE_BROADCAST_NAME, so listeners on either
        // receive the result. The finish that follows ends the Activity after any result.
        SimpleLocalBroadcastManager.getBroadCastManager("twitter_share_broadcast").sendBroadcast(resultCode, data);
        SimpleLocalBroadcastManager.getBroadCastManager(TWITTER_SHARE_BROADCAST_NAME).sendBroadcast(resultCode, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (TWITTER_SHARE_REQUEST_CODE == requestCode) {
            // Only the TweetComposer fallback path reports from here. RESULT_OK maps to 0, and any
            // other result code, such as the user backing out, maps to 1.
            if (!isTwitterShareAuthorized) {
                if (resultCode == RESULT_OK) {
                    sendResult(0, Collections.<String, Object>emptyMap());
                } else {
                    sendResult(1,
                            Collections.<String, Object>singletonMap("reason", "User Cancel"));
                }
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The null check stops a second receiver from being registered on this instance.
        if (mTwitterShareResultReceiver == null) {
            mTwitterShareResultReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null) {
                        return;
                    }

                    String action = intent.getAction();

                    // Upload success ends the share with 0 and upload failure with -1. Any other
                    // action, which in this filter can only be the cancel action, ends it with 1.
                    if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(action)) {
                        XDLogger.i("onReceive upload success action");
                        sendResult(0,
                                Collections.<String, Object>emptyMap());
                        return;
                    }

                    if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE".equals(action)) {
                        XDLogger.i("onReceive upload failure action");
                        Intent twitterRetryIntent = intent.getParcelableExtra("EXTRA_RETRY_INTENT");
                        sendResult(-1,
                                Collections.<String, Object>singletonMap("reason",
                                        "Twitter share failed with a TwitterException"));
                        return;
                    }

                    XDLogger.i("onReceive other action: " + action);
                    sendResult(1,
                            Collections.<String, Object>singletonMap("reason", "User Cancel"));
                }
            };

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS");
            intentFilter.addAction("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE");
            intentFilter.addAction("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL");

            // Android 13或以上，动态注册广播需要指定导出标志
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(mTwitterShareResultReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(mTwitterShareResultReceiver, intentFilter);
            }
        }

        try {
            Intent intent = getIntent();
            // Missing extras leave an empty link and message and no image, which both intent
            // builders treat as absent.
            String twitterLinkUrl = "";
            String twitterMessage = "";
            Uri twitterImageUri = null;

            if (intent.hasExtra(URI_EXTRA_STR_PARAMS)) {
                twitterLinkUrl = intent.getStringExtra(URI_EXTRA_STR_PARAMS);
            }

            if (intent.hasExtra(MESSAGE_EXTRA_STR_PARAMS)) {
                twitterMessage = intent.getStringExtra(MESSAGE_EXTRA_STR_PARAMS);
            }

            if (intent.hasExtra(IMAGE_URI_EXTRA_STR_PARAMS)) {
                twitterImageUri = Uri.parse(intent.getStringExtra(IMAGE_URI_EXTRA_STR_PARAMS));
            }

            Intent shareIntent = createShareIntent(twitterLinkUrl, twitterMessage, twitterImageUri);

            // Any exception while building or starting the intent, such as a malformed link on the
            // fallback path, is reported below as -1 with the exception message as the reason.
            // That report also finishes the Activity.
            startActivityForResult(shareIntent, TWITTER_SHARE_REQUEST_CODE);
        } catch (Exception e) {
            XDLogger.e("Twitter share error: " + e.getMessage());
            sendResult(-1,
                    Collections.<String, Object>singletonMap("reason", e.getMessage()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only if onCreate created and registered the receiver.
        if(mTwitterShareResultReceiver != null){
            unregisterReceiver(mTwitterShareResultReceiver);
        }
    }
}
