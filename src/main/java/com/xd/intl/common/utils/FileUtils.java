/*
 * Reads asset text files and finds the files behind content and file URIs.
 */
package com.xd.intl.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Each method catches its own failures, logs them and returns null, so callers check for null
 * rather than catch exceptions.
 */
public class FileUtils {
    /** The asset's text, or null when it can't be read. */
    public static String getJsonFromAssetsFile(Context context, String fileName) {
        // Try-with-resources closes the asset stream on both paths. A missing asset or a read
        // error ends in the catch and gives null, which GsonUtils.json2Obj also turns into null.
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in 4096-byte chunks until read returns -1. The output buffer grows as needed,
            // so the asset's size is not bounded by the chunk size.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decodes all the bytes at once, so a multi-byte UTF-8 character split across two
            // chunks still decodes correctly.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            XDLogger.e("read assets file " + fileName + " error: " + e.getMessage());
            return null;
        }
    }

    public static boolean isContentScheme(Uri uri) {
        return uri != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme());
    }

    public static boolean isFileScheme(Uri uri) {
        return uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme());
    }

    /** The file path of a file or media content URI, or null. */
    public static String getMatchedPath(Context context, Uri uri) {
        // A file URI already holds the path, so no query is needed.
        if (isFileScheme(uri)) {
            return uri.getPath();
        }
        // A null URI or any scheme other than content and file gives null.
        if (!isContentScheme(uri)) {
            return null;
        }
        // Only the DATA column is asked for. A null cursor or an empty result gives null, and a
        // provider without that column makes getColumnIndexOrThrow throw, which the catch also
        // turns into null.
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            XDLogger.w("getMatchedPath error: " + e.getMessage());
        }
        return null;
    }

    /** The media store URI of an image file, or null when the store does not hold it. */
    public static Uri getImageContentUriByFilePath(Context context, String filePath) {
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The path is bound to the "?" placeholder as a selection argument rather than joined into
        // the selection text. Only the first matching row is used.
        try (Cursor cursor = context.getContentResolver().query(images,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?",
                new String[]{filePath}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                // For example, id 42 yields EXTERNAL_CONTENT_URI with "/42" appended.
                return Uri.withAppendedPath(images, String.valueOf(id));
            }
        } catch (Exception e) {
            XDLogger.w("getImageContentUriByFilePath error: " + e.getMessage());
        }
        return null;
    }
}
