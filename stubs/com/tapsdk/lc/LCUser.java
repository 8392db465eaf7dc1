/*
 * Stand-in for the maker's cloud-user library: a signed-in user of the maker's user service, made
 * the current user from the session token the account server hands out. The service itself is not
 * on this machine, so the token is kept as given.
 */
package com.tapsdk.lc;

public class LCUser {
    private static LCUser currentUser;

    public static LCUser getCurrentUser() {
        return currentUser;
    }

    public static void logOut() {
        currentUser = null;
    }

    private String objectId;
    private String sessionToken;

    public String getObjectId() {
        return objectId;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public static <T extends LCUser> T createWithSessionToken(Class<T> clazz, String userId, String sessionToken)
            throws LCException {
        if (userId == null || userId.isEmpty() || sessionToken == null || sessionToken.isEmpty()) {
            throw new LCException("user id and session token are required");
        }
        try {
            T user = clazz.getDeclaredConstructor().newInstance();
            ((LCUser) user).objectId = userId;
            ((LCUser) user).sessionToken = sessionToken;
            currentUser = user;
            return user;
        } catch (ReflectiveOperationException e) {
            throw new LCException(e.toString());
        }
    }
}
