/*
 * Turns an XDGUser, and optionally an XDGError, into JSON text for a bridge to another runtime.
 * Both methods build nested maps of key/value pairs with TuplesKt.to and hand the result to
 * BridgeJsonHelper.object2JsonString. The user payload has the same keys in
 * both methods, and a missing access token yields null for every token field rather than dropping
 * the "token" object.
 */
package com.xd.intl.common.bridge;

import kotlin.jvm.JvmStatic;

import com.tds.common.bridge.utils.BridgeJsonHelper;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDGUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import org.jetbrains.annotations.Nullable;

import org.jetbrains.annotations.NotNull;

public final class BridgeUtil {

    @NotNull
    public static final BridgeUtil INSTANCE = new BridgeUtil();
    private BridgeUtil(){

    }

    @JvmStatic
    @Nullable
    public static final String convertUserJsonString4Bridge(@Nullable XDGUser xdgUser) {
        // A null user gives null, not a JSON object.
        if (xdgUser == null) {
            return null;
        }
        return BridgeJsonHelper.object2JsonString(MapsKt.mapOf(
                TuplesKt.to("userId", xdgUser.getId()),
                TuplesKt.to("name", xdgUser.getName()),
                TuplesKt.to("loginType", xdgUser.getLoginTypeEntryName()),
                TuplesKt.to("nickName", xdgUser.getNickName()),
                TuplesKt.to("avatar", xdgUser.getAvatar()),
                TuplesKt.to("boundAccounts", xdgUser.getBoundAccounts() == null ? CollectionsKt.emptyList() : xdgUser.getBoundAccounts()),
                TuplesKt.to("token", MapsKt.mapOf(
                    TuplesKt.to("kid", xdgUser.getAccessToken() != null ? xdgUser.getAccessToken().getKid() : null),
                    TuplesKt.to("accessToken", xdgUser.getAccessToken() != null ? xdgUser.getAccessToken().getKid() : null),
                    TuplesKt.to("tokenType", xdgUser.getAccessToken() != null ? xdgUser.getAccessToken().getTokenType() : null),
                    TuplesKt.to("macKey", xdgUser.getAccessToken() != null ? xdgUser.getAccessToken().getMacKey() : null),
                    TuplesKt.to("macAlgorithm", xdgUser.getAccessToken() != null ? xdgUser.getAccessToken().getMacAlgorithm() : null)
                ))
        ));
    }

    @JvmStatic
    @Nullable
    public static final String constructorUserForBridge(@Nullable XDGUser user, @Nullable XDGError error) {
        // Holds at most two keys, "user" and "error"; with both arguments null the result is the
        // JSON of an empty map.
        Map map = new HashMap(2);
        if (user != null) {
            Pair userIdPair = TuplesKt.to("userId", user.getId());
            Pair namePair = TuplesKt.to("name", user.getName());
            Pair loginTypePair = TuplesKt.to("loginType", user.getLoginTypeEntryName());
            Pair nickNamePair = TuplesKt.to("nickName", user.getNickName());
            Pair avatarPair = TuplesKt.to("avatar", user.getAvatar());
            List boundAccounts = user.getBoundAccounts();
            // Same null replacement as in convertUserJsonString4Bridge, keeping the key stable for
            // the reader.
            Pair boundAccountsPair = TuplesKt.to("boundAccounts", boundAccounts == null ? CollectionsKt.emptyList() : boundAccounts);
            // Five token pairs filled in fixed slots; each reads the access token again and gives
            // null when it is absent.
            Pair[] tokenPairs = new Pair[5];
            tokenPairs[0] = TuplesKt.to("kid", user.getAccessToken() != null ? user.getAccessToken().getKid() : null);
            tokenPairs[1] = TuplesKt.to("accessToken", user.getAccessToken() != null ? user.getAccessToken().getKid() : null);
            tokenPairs[2] = TuplesKt.to("tokenType", user.getAccessToken() != null ? user.getAccessToken().getTokenType() : null);
            tokenPairs[3] = TuplesKt.to("macKey", user.getAccessToken() != null ? user.getAccessToken().getMacKey() : null);
            tokenPairs[4] = TuplesKt.to("macAlgorithm", user.getAccessToken() != null ? user.getAccessToken().getMacAlgorithm() : null);
            map.put("user", MapsKt.mapOf(new Pair[]{userIdPair, namePair, loginTypePair, nickNamePair, avatarPair, boundAccountsPair, TuplesKt.to("token", MapsKt.mapOf(tokenPairs))}));
        }

        // When both are given, user and error appear side by side in the same object.
        if (error != null) {
            // getMessage never returns null, so "error_msg" is always a string; "extra_data" is
            // null unless setErrorDataMap was called.
            map.put("error", MapsKt.mapOf(new Pair[]{TuplesKt.to("code", error.getCode()), TuplesKt.to("error_msg", error.getMessage()), TuplesKt.to("extra_data", error.getErrorDataMap())}));
        }

        return BridgeJsonHelper.object2JsonString(map);
    }


}
