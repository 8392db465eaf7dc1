/*
 * The older share stack as the engine (XDShareUEIO) and Unity (XDGShareService through the bridge
 * dispatcher) reach it: Facebook, LINE and Twitter, each answered by a test playing that app.
 */
package com.xd.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookSdk;
import com.facebook.internal.NativeProtocol;
import com.tds.common.bridge.BridgeDispatcher;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;
import com.xd.XDShareUEIO;
import com.xd.example.EngineCallbacks;
import com.xd.example.OtherApps;
import com.xd.example.ShadowXDShareUEIO;
import com.xd.share.bridge.TwitterShareActivity;
import com.xd.share.unitybridge.XDGShareService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs on Robolectric with ShadowXDShareUEIO in place and com.xd instrumented. Engine results are
 * read back from EngineCallbacks.last as strings such as onSuccess[7], where the number is the
 * request id passed as the last argument of the share call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowXDShareUEIO.class}, instrumentedPackages = {"com.xd"})
public class XDShareUEIOTest {
    // Host activity every share starts from. Its shadow records each started intent, so the tests
    // can read the request and answer it.
    private Activity activity;
    // Collects each string the bridge hands back, in arrival order. The asserts compare its
    // toString, for example [{"success":false}].
    private final List<String> unity = new ArrayList<>();

    @Before
    public void setUp() {
        // Each test gets a fresh activity. Clearing EngineCallbacks.received means last() only
        // sees results from this test.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        EngineCallbacks.received.clear();
        // Registers the Unity-side service so that BridgeDispatcher.call can reach it by the name
        // "XDGShareService".
        BridgeDispatcher.register(XDGShareService.class);
    }

    private void idle() {
        // Robolectric's main looper holds posted tasks until it is idled. Share starts and their
        // callbacks only become visible to the asserts after this runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The JSON key that repeats the method name carries the target: 0 for Facebook, 1 for LINE and
    // 2 for Twitter in these tests. Idling after the call lets the callback land in the list
    // before the next assert.
    private void unity(String method, String args) {
        BridgeDispatcher.call(activity, "XDGShareService", method, args, unity::add);
        idle();
    }

    @Test
    public void facebookSharesThroughItsDialog() {
        // The host's login module initialises the Facebook SDK; Android grants INTERNET at install.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // The SDK needs an application id and a client token before sdkInitialize, or the share
        // dialog can't be built.
        FacebookSdk.setApplicationId("1234");
        FacebookSdk.setClientToken("token");
        FacebookSdk.sdkInitialize(activity.getApplicationContext());

        // Target 0 is Facebook. The request id 7 passed here is what comes back later as
        // onSuccess[7].
        XDShareUEIO.shareUrlWithMessage(activity, 0, "https://example.com/game", "Come play", 7);
        idle();
        IntentForResult dialog = shadowOf(activity).getNextStartedActivityForResult();
        // The dialog is started for a result, and the URL and message travel as "link" and "quote"
        // in the params bundle of the protocol arguments.
        Bundle params = dialog.intent.getBundleExtra(NativeProtocol.EXTRA_PROTOCOL_METHOD_ARGS).getBundle("params");
        assertEquals("https://example.com/game", params.getString("link"));
        assertEquals("Come play", params.getString("quote"));
        // The test answers as the Facebook app would: a result carrying a post_id counts as a
        // completed post.
        Bundle posted = new Bundle();
        posted.putString("post_id", "1");
        shadowOf(activity).receiveResult(dialog.intent, Activity.RESULT_OK,
                NativeProtocol.createProtocolResultIntent(dialog.intent, posted, null));
        idle();
        assertEquals("onSuccess[7]", EngineCallbacks.last("onSuccess"));
        // No fragment may stay attached to the host activity once the result has been delivered.
        assertTrue(activity.getFragmentManager().getFragments().isEmpty());

        // A cancel answered through the Unity path reaches Unity as {"success":false}, not as an
        // error object.
        unity("shareUrlWithTarget", "{\"shareUrlWithTarget\":0,\"urlText\":\"https://example.com/game\"}");
        dialog = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(dialog.intent, Activity.RESULT_CANCELED,
                NativeProtocol.createProtocolResultIntent(dialog.intent, null, new FacebookOperationCanceledException()));
        idle();
        assertEquals("[{\"success\":false}]", unity.toString());

        // the bridge's image URL may be left out: the share fails through the callback
        unity.clear();
        // With no image URL in the arguments, an error object whose message mentions "imageUri is
        // null" comes back through the callback.
        unity("shareImageWithTarget", "{\"shareImageWithTarget\":0}");
        assertTrue(unity.toString(), unity.get(0).startsWith("{\"error\":") && unity.get(0).contains("imageUri is null"));
    }

    @Test
    public void lineOpensItsLinksAndFailsWithoutTheApp() throws Exception {
        // The check returns false until a LINE package that handles ACTION_VIEW is installed. The
        // second call then returns true.
        unity("isTargetInstalled", "{\"isTargetInstalled\":1}");
        OtherApps.install(activity, "jp.naver.line.android", Intent.ACTION_VIEW);
        unity("isTargetInstalled", "{\"isTargetInstalled\":1}");
        assertEquals("[{\"success\":false}, {\"success\":true}]", unity.toString());

        XDShareUEIO.shareImage(activity, 1, "/sdcard/shot.png", 3);
        idle();
        assertEquals("line://msg/image/sdcard/shot.png", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("onSuccess[3]", EngineCallbacks.last("onSuccess"));
        XDShareUEIO.shareUrlWithMessage(activity, 1, "https://e.com/?ref=1#top", "Come play", 4);
        idle();
        Uri text = shadowOf(activity).getNextStartedActivityForResult().intent.getData();
        assertEquals("Come play https://e.com/?ref=1#top", text.getLastPathSegment());

        // Without LINE nothing takes the line: link.
        shadowOf(activity.getPackageManager()).deletePackage("jp.naver.line.android");
        // With checkActivities on, Robolectric throws when no activity resolves a started intent,
        // as a device would, so the launch fails instead of only being recorded.
        shadowOf(activity.getApplication()).checkActivities(true);
        unity.clear();
        unity("shareUrlMessageWithTarget", "{\"shareUrlMessageWithTarget\":1,\"urlText\":\"https://e.com\",\"message\":\"hi\"}");
        // The failure reaches Unity as an error object with code -1 and a message that starts with
        // "error :LINE share failed".
        assertTrue(unity.get(0), unity.get(0).startsWith("{\"error\":{\"code\":-1,\"errorMsg\":\"error :LINE share failed"));
    }

    @Test
    public void twitterComposesWithTheApp() throws Exception {
        OtherApps.install(activity, "com.twitter.android", Intent.ACTION_SEND);
        // The image bytes are written to a file, and its path travels to TwitterShareActivity in
        // the "image_uri_extra_params" extra.
        XDShareUEIO.shareImage(activity, 2, new byte[]{1, 2, 3}, 5);
        idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertTrue(new File(started.getStringExtra("image_uri_extra_params")).exists());
        // Robolectric does not launch started activities, so the test builds TwitterShareActivity
        // from the intent the share started.
        TwitterShareActivity twitter = Robolectric.buildActivity(TwitterShareActivity.class, started).create().get();
        // With no signed-in session, composing goes to the installed Twitter app for a result, and
        // RESULT_OK counts as success.
        IntentForResult composer = shadowOf(twitter).getNextStartedActivityForResult();
        assertEquals("com.twitter.android", composer.intent.getComponent().getPackageName());
        shadowOf(twitter).receiveResult(composer.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals("onSuccess[5]", EngineCallbacks.last("onSuccess"));

        // Through the bridge, image bytes arrive as unwrapped Base64 in "imageData".
        unity("shareImageDataWithTarget", "{\"shareImageDataWithTarget\":2,\"imageData\":\""
                + Base64.encodeToString(new byte[]{4, 5}, Base64.NO_WRAP) + "\"}");
        twitter = Robolectric.buildActivity(TwitterShareActivity.class, shadowOf(activity).getNextStartedActivity()).create().get();
        composer = shadowOf(twitter).getNextStartedActivityForResult();
        // A RESULT_CANCELED from the Twitter app reaches Unity as {"success":false}.
        shadowOf(twitter).receiveResult(composer.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("[{\"success\":false}]", unity.toString());

        // A signed-in user composes in the in-app composer, which reports by broadcast.
        Twitter.initialize(new TwitterConfig.Builder(activity).twitterAuthConfig(new TwitterAuthConfig("key", "secret")).build());
        // With an active session, TwitterShareActivity opens the in-app ComposerActivity instead
        // of the Twitter app.
        TwitterCore.getInstance().getSessionManager().setActiveSession(new TwitterSession("token", "secret", 1, "player"));
        XDShareUEIO.shareUrl(activity, 2, "https://example.com/game", 6);
        idle();
        twitter = Robolectric.buildActivity(TwitterShareActivity.class, shadowOf(activity).getNextStartedActivity()).create().get();
        composer = shadowOf(twitter).getNextStartedActivityForResult();
        // Pressing back in the composer cancels the tweet. The broadcast it sends ends as
        // onCancel[6] for request 6.
        Robolectric.buildActivity(ComposerActivity.class, composer.intent).setup().get().onBackPressed();
        idle();
        assertEquals("onCancel[6]", EngineCallbacks.last("onCancel"));

        // A session the composer can't take falls back to the Twitter app, whose result counts.
        TwitterCore.getInstance().getSessionManager().setActiveSession(new TwitterSession(null, null, 1, "player"));
        XDShareUEIO.shareUrl(activity, 2, "https://example.com/game", 7);
        idle();
        twitter = Robolectric.buildActivity(TwitterShareActivity.class, shadowOf(activity).getNextStartedActivity()).create().get();
        composer = shadowOf(twitter).getNextStartedActivityForResult();
        assertEquals("com.twitter.android", composer.intent.getComponent().getPackageName());
        shadowOf(twitter).receiveResult(composer.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals("onSuccess[7]", EngineCallbacks.last("onSuccess"));
    }
}
