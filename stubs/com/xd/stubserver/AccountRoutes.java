/*
 * The account server's paths on the stand-in server, with users, sign-ins, tokens and codes in
 * memory. A user is found by its sign-ins: (login type, identity), where the identity is the guest
 * id, the email, the phone number, the MAC key id of a TapTap token, or the subject a web sign-in
 * page gave. A first sign-in makes a new user. Requests for the signed-in user carry the MAC
 * Authorization header; its id must be a token this server issued, else 401.
 * Codes: each send makes a random 6-digit code for the account (lastCode reads it, as the mail or
 * text would); a code is used once.
 * - GET  /api/account/v1/area-codes: the area codes.
 * - POST /api/login/v1/code/send {phoneNumber, areaCode}: a code to the phone.
 * - POST /api/login/v1/sign-in {loginType, token, secret}: GUEST signs in by its id (token), the
 *   phone by number (token) and code (secret); gives the access token.
 * - POST /api/login/v2/otp/send {loginType, account, areaCode}: a code to the email or phone.
 * - POST /api/login/v2/union {type, ...}: TapTap {kid, macKey, scope}; email or phone {account,
 *   code}; Apple or Steam {code} from the web page; gives the access token.
 * - GET  /api/login/v2/web/authorize?type&redirect_uri: the web sign-in page; it signs a new
 *   subject in and sends the browser on to redirect_uri with a one-time code.
 * - GET  /api/account/v1/user: the user, with the login type its token was issued for; 40311 while its deletion is pending, 40312 while it owes
 *   a real-name check.
 * - POST /api/login/v1/token/refresh: a new access token. GET /api/login/v1/session-token: the
 *   session token of the maker's user service.
 * - POST /api/account/v1/deletion/cancel: ends a pending deletion.
 * - POST /api/account/v1/bind {loginType, token, secret} (the phone with its code), POST
 *   /api/account/v2/bind {union token}: adds a sign-in; one that belongs to another user is 40901.
 * - POST /api/account/v1/unbind/code/send, POST /api/account/v2/unbind/otp/send {loginType}: a code
 *   to the user's bound phone or email. POST /api/account/v1/unbind {loginType, secret}: removes
 *   that sign-in once the code matches.
 * Error codes: 40114 wrong code, 40022 bad phone number, 40901 sign-in bound elsewhere, 40902 an
 * email whose account signs in another way (see setEmailConflict), 40400 unknown user or type.
 */
package com.xd.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AccountRoutes implements StubServer.Routes {
    // The login type codes the SDK sends (LoginEntryType).
    public static final int GUEST = 0, TAP_TAP = 5, APPLE = 6, STEAM = 9, EMAIL = 12, PHONE = 13;
    private static final Map<Integer, String> TYPE_NAMES = Map.of(
            GUEST, "guest", TAP_TAP, "taptap", APPLE, "apple", STEAM, "steam", EMAIL, "email", PHONE, "phone");
    private static final Pattern KID = Pattern.compile("MAC id=\"([^\"]+)\"");

    /** A user: its sign-ins (type name -> identity) and states. */
    public static final class User {
        public final String id;
        final Map<String, String> signIns = new LinkedHashMap<>();
        volatile boolean deletionPending;
        volatile boolean realNameRequired;

        User(String id) {
            this.id = id;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger ids = new AtomicInteger(1000);
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();      // kid -> user id
    private final Map<String, Integer> tokenTypes = new ConcurrentHashMap<>(); // kid -> login type
    private final Map<String, String> codes = new ConcurrentHashMap<>();       // account -> code
    private final Map<String, String> webCodes = new ConcurrentHashMap<>();    // web code -> subject
    private final Map<String, String> emailConflicts = new ConcurrentHashMap<>(); // email -> type name

    @Override
    public void register(StubServer server) {
        server.route("GET", "/api/account/v1/area-codes", r -> StubServer.Reply.ok(List.of(
                areaCode("US", "United States", "1"), areaCode("JP", "Japan", "81"), areaCode("CN", "China", "86"))));
        server.route("POST", "/api/login/v1/code/send", r -> sendPhoneCode(str(r.json(), "areaCode"), str(r.json(), "phoneNumber")));
        server.route("POST", "/api/login/v1/sign-in", this::signIn);
        server.route("POST", "/api/login/v2/otp/send", this::sendOtp);
        server.route("POST", "/api/login/v2/union", this::union);
        server.route("GET", "/api/login/v2/web/authorize", this::webAuthorize);
        server.route("GET", "/api/account/v1/user", r -> withUser(r, u -> userInfo(u, tokenTypes.get(kid(r)))));
        server.route("POST", "/api/login/v1/token/refresh", r -> withUser(r, u -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("isUpdated", true);
            data.put("token", issueToken(u, tokenTypes.get(kid(r))));
            return StubServer.Reply.ok(data);
        }));
        server.route("GET", "/api/login/v1/session-token", r -> withUser(r, u ->
                StubServer.Reply.ok(Map.of("sessionToken", "st-" + u.id + "-" + UUID.randomUUID()))));
        server.route("POST", "/api/account/v1/deletion/cancel", r -> withUser(r, u -> {
            u.deletionPending = false;
            return StubServer.Reply.ok(true);
        }));
        server.route("POST", "/api/account/v1/bind", r -> withUser(r, u -> bindPhone(u, r.json())));
        server.route("POST", "/api/account/v2/bind", r -> withUser(r, u -> unionBind(u, r.json())));
        server.route("POST", "/api/account/v1/unbind/code/send", r -> withUser(r, u -> sendUnbindCode(u, PHONE)));
        server.route("POST", "/api/account/v2/unbind/otp/send", r -> withUser(r, u -> sendUnbindCode(u, intOf(r.json(), "loginType"))));
        server.route("POST", "/api/account/v1/unbind", r -> withUser(r, u -> unbind(u, r.json())));
    }

    /** The last code sent to the account (an email, or area code + phone number), or null. */
    public String lastCode(String account) {
        return codes.get(account);
    }

    public User user(String id) {
        return users.get(id);
    }

    /** The user that signs in with this type and identity, or null. */
    public User findUser(int type, String identity) {
        for (User user : users.values()) {
            if (identity.equals(user.signIns.get(TYPE_NAMES.get(type)))) return user;
        }
        return null;
    }

    /** Marks the user's deletion as pending: its sign-ins get 40311 until it is cancelled. */
    public void setDeletionPending(User user) {
        user.deletionPending = true;
    }

    /** While required, the user's sign-ins get 40312. */
    public void setRealNameRequired(User user, boolean required) {
        user.realNameRequired = required;
    }

    /** Withdraws every token of the user (as when they expire): its requests get 401. */
    public void expireTokens(User user) {
        tokens.values().removeIf(user.id::equals);
        tokenTypes.keySet().retainAll(tokens.keySet());
    }

    /** An email login for this address is refused with 40902: its account signs in with type name. */
    public void setEmailConflict(String email, String typeName) {
        emailConflicts.put(email, typeName);
    }

    private static Map<String, String> areaCode(String region, String name, String code) {
        Map<String, String> info = new LinkedHashMap<>();
        info.put("region", region);
        info.put("regionName", name);
        info.put("areaCode", code);
        info.put("areaCodeName", "+" + code);
        return info;
    }

    private static String str(JsonObject json, String key) {
        JsonElement e = json == null ? null : json.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int intOf(JsonObject json, String key) {
        String value = str(json, key);
        return value == null ? -1 : Integer.parseInt(value);
    }

    private static String phoneAccount(String areaCode, String number) {
        return (areaCode == null ? "" : areaCode) + number;
    }

    private StubServer.Reply sendCode(String account) {
        codes.put(account, String.format("%06d", random.nextInt(1_000_000)));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("sendStatus", "sent");
        data.put("resendTime", 60);
        return StubServer.Reply.ok(data);
    }

    private StubServer.Reply sendPhoneCode(String areaCode, String number) {
        if (number == null || !number.matches("\\d{5,15}")) {
            return StubServer.Reply.error(400, 40022, "invalid phone number");
        }
        return sendCode(phoneAccount(areaCode, number));
    }

    private boolean checkCode(String account, String code) {
        return code != null && codes.remove(account, code);
    }

    private StubServer.Reply sendOtp(StubServer.Request r) {
        JsonObject body = r.json();
        String account = str(body, "account");
        if (intOf(body, "loginType") == PHONE) {
            return sendPhoneCode(str(body, "areaCode"), account);
        }
        if (account == null || !account.contains("@")) {
            return StubServer.Reply.error(400, 40023, "invalid email address");
        }
        return sendCode(account);
    }

    private Map<String, Object> issueToken(User user, int type) {
        String kid = UUID.randomUUID().toString();
        tokens.put(kid, user.id);
        tokenTypes.put(kid, type);
        Map<String, Object> token = new LinkedHashMap<>();
        token.put("kid", kid);
        token.put("mac_key", UUID.randomUUID().toString().replace("-", ""));
        token.put("token_type", "mac");
        token.put("mac_algorithm", "hmac-sha-1");
        token.put("expires_at", System.currentTimeMillis() / 1000 + 30 * 24 * 3600);
        return token;
    }

    private StubServer.Reply signInAs(int type, String identity) {
        User user = findUser(type, identity);
        if (user == null) {
            user = new User(String.valueOf(ids.incrementAndGet()));
            user.signIns.put(TYPE_NAMES.get(type), identity);
            users.put(user.id, user);
        }
        return StubServer.Reply.ok(issueToken(user, type));
    }

    private StubServer.Reply signIn(StubServer.Request r) {
        JsonObject body = r.json();
        int type = intOf(body, "loginType");
        String token = str(body, "token");
        if (token == null || token.isEmpty()) {
            return StubServer.Reply.error(400, 40000, "token is required");
        }
        if (type == GUEST) {
            return signInAs(GUEST, token);
        }
        if (type == PHONE) {
            String account = phoneAccount(str(body, "areaCode") == null ? "86" : str(body, "areaCode"), token);
            return checkCode(account, str(body, "secret")) ? signInAs(PHONE, account)
                    : StubServer.Reply.error(400, 40114, "wrong verification code");
        }
        return StubServer.Reply.error(400, 40400, "unsupported login type " + type);
    }

    /** The identity a union token proves, or an error reply. */
    private Object unionIdentity(JsonObject body) {
        int type = intOf(body, "type");
        switch (type) {
            case TAP_TAP:
                String kid = str(body, "kid");
                return kid == null || str(body, "macKey") == null
                        ? StubServer.Reply.error(400, 40000, "kid and macKey are required") : kid;
            case EMAIL:
            case PHONE:
                String account = type == PHONE ? phoneAccount(str(body, "areaCode"), str(body, "account")) : str(body, "account");
                return checkCode(account, str(body, "code")) ? account
                        : StubServer.Reply.error(400, 40114, "wrong verification code");
            case APPLE:
            case STEAM:
                String subject = webCodes.remove(String.valueOf(str(body, "code")));
                return subject != null && subject.startsWith(TYPE_NAMES.get(type) + ":") ? subject
                        : StubServer.Reply.error(400, 40101, "invalid authorization code");
            default:
                return StubServer.Reply.error(400, 40400, "unsupported login type " + type);
        }
    }

    private StubServer.Reply union(StubServer.Request r) {
        JsonObject body = r.json();
        Object identity = unionIdentity(body);
        if (identity instanceof StubServer.Reply) return (StubServer.Reply) identity;
        int type = intOf(body, "type");
        String conflict = type == EMAIL ? emailConflicts.get(identity) : null;
        if (conflict != null) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("loginType", "Email");
            data.put("email", identity);
            data.put("conflicts", List.of(Map.of("loginType", conflict)));
            return errorWithData(40902, "the email's account signs in with " + conflict, data);
        }
        return signInAs(type, (String) identity);
    }

    private StubServer.Reply webAuthorize(StubServer.Request r) {
        String type = r.query.getOrDefault("type", "");
        String redirect = r.query.get("redirect_uri");
        if (!TYPE_NAMES.containsValue(type) || redirect == null) {
            return StubServer.Reply.error(400, 40000, "type and redirect_uri are required");
        }
        String code = UUID.randomUUID().toString();
        webCodes.put(code, type + ":" + UUID.randomUUID());
        String next = redirect + "?code=" + code;
        return StubServer.Reply.raw(200, "text/html; charset=utf-8", "<html><head><meta http-equiv=\"refresh\" content=\"0; url="
                + next + "\"></head><body><a href=\"" + next + "\">Continue</a></body></html>");
    }

    private StubServer.Reply errorWithData(int code, String message, Object data) {
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("code", code);
        envelope.put("error_msg", message);
        envelope.put("detail", message);
        envelope.put("data", data);
        return StubServer.Reply.raw(400, "application/json; charset=utf-8", StubServer.GSON.toJson(envelope));
    }

    private interface UserHandler {
        StubServer.Reply handle(User user) throws Exception;
    }

    private static String kid(StubServer.Request r) {
        String authorization = r.header("Authorization");
        Matcher m = KID.matcher(authorization == null ? "" : authorization);
        return m.find() ? m.group(1) : "";
    }

    private StubServer.Reply withUser(StubServer.Request r, UserHandler handler) throws Exception {
        String userId = tokens.get(kid(r));
        User user = userId == null ? null : users.get(userId);
        if (user == null) {
            return StubServer.Reply.error(401, 40100, "invalid access token");
        }
        return handler.handle(user);
    }

    private StubServer.Reply userInfo(User user, int loginType) {
        if (user.deletionPending) {
            Map<String, Object> tips = new LinkedHashMap<>();
            tips.put("title", "Account deletion pending");
            tips.put("content", "This account will be deleted. Cancel the deletion to keep playing.");
            tips.put("negativeButton", "Sign out");
            tips.put("positiveButton", "Cancel deletion");
            return errorWithData(40311, "account deletion pending", tips);
        }
        if (user.realNameRequired) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("title", "Real-name check");
            data.put("content", "Complete the real-name check to continue.");
            return errorWithData(40312, "real-name check required", data);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", user.id);
        data.put("name", "Player" + user.id);
        data.put("nick_name", "Player" + user.id);
        data.put("avatar", "");
        data.put("login_type", loginType);
        data.put("login_type_entry_name", TYPE_NAMES.get(loginType).toUpperCase(Locale.ROOT));
        data.put("bound_accounts", new ArrayList<>(user.signIns.keySet()));
        return StubServer.Reply.ok(data);
    }

    private StubServer.Reply bindAs(User user, int type, String identity) {
        User owner = findUser(type, identity);
        if (owner != null && owner != user) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("loginType", TYPE_NAMES.get(type));
            return errorWithData(40901, "this sign-in belongs to another account", data);
        }
        user.signIns.put(TYPE_NAMES.get(type), identity);
        return StubServer.Reply.ok(Map.of("isStatus", true));
    }

    private StubServer.Reply bindPhone(User user, JsonObject body) {
        if (intOf(body, "loginType") != PHONE) {
            return StubServer.Reply.error(400, 40400, "only the phone binds with a code here");
        }
        String account = phoneAccount(str(body, "areaCode") == null ? "86" : str(body, "areaCode"), str(body, "token"));
        return checkCode(account, str(body, "secret")) ? bindAs(user, PHONE, account)
                : StubServer.Reply.error(400, 40114, "wrong verification code");
    }

    private StubServer.Reply unionBind(User user, JsonObject body) {
        Object identity = unionIdentity(body);
        if (identity instanceof StubServer.Reply) return (StubServer.Reply) identity;
        return bindAs(user, intOf(body, "type"), (String) identity);
    }

    private StubServer.Reply sendUnbindCode(User user, int type) {
        String identity = user.signIns.get(TYPE_NAMES.get(type));
        if (identity == null) {
            return StubServer.Reply.error(400, 40400, "no " + TYPE_NAMES.get(type) + " bound");
        }
        return sendCode(identity);
    }

    private StubServer.Reply unbind(User user, JsonObject body) {
        String name = TYPE_NAMES.get(intOf(body, "loginType"));
        String identity = name == null ? null : user.signIns.get(name);
        if (identity == null) {
            return StubServer.Reply.error(400, 40400, "nothing to unbind");
        }
        if (!checkCode(identity, str(body, "secret"))) {
            return StubServer.Reply.error(400, 40114, "wrong verification code");
        }
        user.signIns.remove(name);
        return StubServer.Reply.ok(Map.of("isStatus", true));
    }
}
