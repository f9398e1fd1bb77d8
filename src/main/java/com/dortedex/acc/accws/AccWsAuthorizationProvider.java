package com.dortedex.acc.accws;

import com.dortedex.acc.helpers.AuthPrefsHelper;
import com.dortedex.acc.helpers.Constants;
import com.dortedex.lib.notification.NotificationAuthorizationHelper;
import com.dortedex.lib.remoteaccess.accws.interfaces.OauthHeaderHelper;
import com.dortedex.oauth.header.complementation.AuhorizationHeaderHelper;
import com.dortedex.oauth.header.complementation.ConsumerCredentials;
import com.dortedex.oauth.header.complementation.OAuthConstants;
import com.dortedex.oauth.header.complementation.TokenCredentials;

/**
 * Signs cloud requests (ACC WS, notifications, site service) with an OAuth 1.0a Authorization
 * header made from the app's consumer credentials and the stored MyAxis access token.
 */
public class AccWsAuthorizationProvider implements OauthHeaderHelper, NotificationAuthorizationHelper {

    private final AuhorizationHeaderHelper headerHelper = new AuhorizationHeaderHelper();

    /**
     * The token is read on every call, so a sign-in or sign-out takes effect at once.
     */
    @Override
    public String generateAuthorization(String url, String httpMethod) {
        AuthPrefsHelper authPrefsHelper = new AuthPrefsHelper();
        ConsumerCredentials consumerCredentials = new ConsumerCredentials(
                Constants.OAUTH_CONSUMER_KEY, Constants.OAUTH_CONSUMER_SECRET);
        TokenCredentials tokenCredentials = new TokenCredentials(
                authPrefsHelper.getAccessToken(), authPrefsHelper.getAccessTokenSecret());
        return headerHelper.createSignedRequestHeader(httpMethod, url, consumerCredentials,
                tokenCredentials).get(OAuthConstants.OAUTH_AUTHORIZATION_HEADER_KEY);
    }
}
