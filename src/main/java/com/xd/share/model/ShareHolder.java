/*
 * The content of one share request. shareType tells which fields are set: 1 a link, 2 a list of
 * bitmaps, 3 a link with a message, 4 an image Uri.
 */
package com.xd.share.model;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class ShareHolder {
    int shareType;
    String linkUrlString;
    String message;
    Uri imageUri;
    List<Bitmap> bitmap = new ArrayList<>();

    public int getShareType() {
        return shareType;
    }

    public String getLinkUrlString() {
        return linkUrlString;
    }

    public String getMessage() {
        return message;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public List<Bitmap> getBitmap() {
        return bitmap;
    }
}
