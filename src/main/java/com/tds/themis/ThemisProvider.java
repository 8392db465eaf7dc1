/*
 * Registers the application with Themis and stores a per-process permit in Themis, built from the
 * app's first-install time and the current process id. Android creates this provider at process
 * start, before Application.onCreate, so this runs early. The provider serves no data: every query
 * and update method returns an empty result.
 */
package com.tds.themis;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ThemisProvider extends ContentProvider {
    public ThemisProvider() {
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        // Requires that getContext() return the Application instance; any other Context makes this
        // cast throw ClassCastException.
        Themis.registerActivity((Application) context);
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            long installTs = packageInfo.firstInstallTime;
            int pid = android.os.Process.myPid();
            // Install time is fixed per installation while the pid changes on each process launch,
            // so the permit differs per run; e.g. install time 1000 and pid 42 give "1000-42".
            String permit = installTs + "-" + pid;
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                // MD5 yields 16 bytes; the input holds only digits and a hyphen, so the platform
                // default charset used by getBytes() does not change the result.
                byte[] result = digest.digest(permit.getBytes());
                String permitHex = MD5Util.bytesToHexString(result);
                Themis.setPermit("v1-" + permitHex);
                Log.d("THEMIS", "permit done!");
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Reports that the provider failed to start; Themis.setPermit is never reached on this
            // path.
            return false;
        }
        return true;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        // 缺省实现
        return 0;
    }

    @Override
    public @Nullable
    String getType(@NonNull Uri uri) {
        // 缺省实现
        return null;
    }

    @Override
    public @Nullable
    Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // 缺省实现
        return null;
    }

    @Override
    public @Nullable
    Cursor query(
            @NonNull Uri uri,
            @Nullable String[] projection,
            @Nullable String selection,
            @Nullable String[] selectionArgs,
            @Nullable String sortOrder) {
        // 缺省实现
        return null;
    }

    @Override
    public int update(
            @NonNull Uri uri,
            @Nullable ContentValues values,
            @Nullable String selection,
            @Nullable String[] selectionArgs) {
        // 缺省实现
        return 0;
    }
}
