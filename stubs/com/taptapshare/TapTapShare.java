/*
 * Stand-in for the maker's share library (not published): one post, handed to the app by share,
 * which answers 0 when the app took it, -1 when the app is missing (opening the fail URL, if
 * any, instead) and -2 when the installed app takes no posts.
 */
package com.taptapshare;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class TapTapShare {
    public static final String EXTRA_TITLE = "share_title";
    public static final String EXTRA_CONTENTS = "share_contents";
    public static final String EXTRA_HASHTAG_IDS = "share_hashtag_ids";
    public static final String EXTRA_APP_ID = "share_app_id";
    public static final String EXTRA_GROUP_LABEL_ID = "share_group_label_id";

    private final TapTapShareBuilder builder;

    TapTapShare(TapTapShareBuilder builder) {
        this.builder = builder;
    }

    public int share(Activity activity) {
        if (!TapTapShareUtil.checkTapTapInstall(activity)) {
            if (!TextUtils.isEmpty(builder.failUrl)) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(builder.failUrl)));
                } catch (Exception ignored) {
                }
            }
            return -1;
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setPackage(TapTapShareUtil.APP_PACKAGE_NAME);
        intent.setType(builder.footerImageUrls.isEmpty() ? "text/plain" : "image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, builder.footerImageUrls);
        intent.putExtra(EXTRA_TITLE, builder.title);
        intent.putExtra(EXTRA_CONTENTS, builder.contents);
        intent.putExtra(EXTRA_HASHTAG_IDS, builder.hashtagIds);
        intent.putExtra(EXTRA_APP_ID, builder.appId);
        intent.putExtra(EXTRA_GROUP_LABEL_ID, builder.groupLabelId);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            return -2;
        }
        activity.startActivity(intent);
        return 0;
    }
}
