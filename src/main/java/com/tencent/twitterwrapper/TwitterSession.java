/*
 * Immutable record of a finished Twitter sign-in. TwitterResultHandler.handleResult builds it from
 * the page's user_id, screen_name, oauth_token and oauth_token_secret, each empty when absent.
 */
package com.tencent.twitterwrapper;

/** A Twitter sign-in: the user and the OAuth token with its secret. */
public class TwitterSession {
    private final String userId;
    /**
     * Holds the screen_name value.
     */
    private final String userName;
    private final String token;
    private final String secret;

    public TwitterSession(String userId, String userName, String token, String secret) {
        this.userId = userId;
        this.userName = userName;
        this.token = token;
        this.secret = secret;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    public String getSecret() {
        return secret;
    }
}
