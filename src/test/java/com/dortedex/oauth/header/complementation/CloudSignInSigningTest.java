/*
 * Drives a full OAuth 1.0a sign-in against AccountStandIn with the signpost library. A request
 * token under an unknown consumer key is refused and the known key gets one. The login form
 * answers a wrong password without a redirect and sends the right one to the callback with a
 * verifier, which is traded for an access token. That token then signs a sites request through
 * AuhorizationHeaderHelper and OkHttp, while the same token with a wrong secret gets 401.
 */
package com.dortedex.oauth.header.complementation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.net.Uri;

import com.dortedex.lib.http.retrofit.OkHttpClientBuilderFactory;
import com.dortedex.stubs.cloud.AccountStandIn;
import com.dortedex.stubs.cloud.CloudHosts;
import com.google.gson.JsonObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.exception.OAuthNotAuthorizedException;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Self-check of the cloud stand-in's OAuth 1.0a checks against signpost and this package's signing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudSignInSigningTest {

    // The app's placeholder consumer (acc helpers.Constants).
    private static final String KEY = "YOUR_OAUTH_CONSUMER_KEY";
    private static final String SECRET = "YOUR_OAUTH_CONSUMER_SECRET";
    private static final String SITES = "https://gateway.api.company.example/oauth1-ext/device-repository/v1/sites";

    @Test
    public void signedInTokensSignSiteRequestsOfTheAccount() throws Exception {
        // The resources close in reverse order, the cloud before the hosts, also when an assertion
        // fails.
        try (CloudHosts hosts = CloudHosts.install("gateway.api.company.example");
             AccountStandIn cloud = new AccountStandIn(KEY, SECRET).start(hosts.serverContext())) {
            hosts.route("gateway.api.company.example", cloud.getAddress());
            cloud.addAccount("anna", "secret1");
            String oauth = cloud.getBaseUrl() + "/oauth/v1.0/";
            OAuthConsumer consumer = new DefaultOAuthConsumer(KEY, SECRET);
            OAuthProvider provider = new DefaultOAuthProvider(oauth + "request_token", oauth + "access_token", oauth + "authorize");
            // A consumer with another key must be turned away; signpost reports that refusal as
            // OAuthNotAuthorizedException, and a normal return reaches fail().
            try {
                provider.retrieveRequestToken(new DefaultOAuthConsumer("other", SECRET), "axis-oauth://callback");
                fail();
            } catch (OAuthNotAuthorizedException expected) {
            }
            // retrieveRequestToken stores the request token in consumer and returns the authorize
            // URL, and fetching that URL must redirect to the login page for that token.
            String login = redirect(connect(provider.retrieveRequestToken(consumer, "axis-oauth://callback"), null));
            assertTrue(login, login.startsWith(oauth + "login.php?oauth_token=" + consumer.getToken()));
            String form = "oauth_token=" + consumer.getToken() + "&username=anna&password=";
            // A wrong password gets 200 rather than the 302 that carries the verifier.
            assertEquals(200, connect(oauth + "login.php", form + "wrong").getResponseCode());
            Uri callback = Uri.parse(redirect(connect(oauth + "login.php", form + "secret1")));
            assertEquals("callback", callback.getHost());
            // Replaces the request token in consumer with the access token and its secret, which
            // getSites then signs with.
            provider.retrieveAccessToken(consumer, callback.getQueryParameter("oauth_verifier"));

            JsonObject site = new JsonObject();
            site.addProperty("name", "Home");
            cloud.addSite("anna", site);
            try (Response sites = getSites(consumer.getToken(), consumer.getTokenSecret())) {
                assertEquals(200, sites.code());
                assertTrue(sites.body().string().contains("\"name\":\"Home\""));
            }
            // The same token with a wrong token secret yields a signature that the cloud must
            // reject.
            try (Response forged = getSites(consumer.getToken(), "other")) {
                assertEquals(401, forged.code());
            }
        }
    }

    private static Response getSites(String token, String tokenSecret) throws Exception {
        String authorization = new AuhorizationHeaderHelper().createSignedRequestHeader("GET", SITES,
                new ConsumerCredentials(KEY, SECRET), new TokenCredentials(token, tokenSecret)).get("Authorization");
        return OkHttpClientBuilderFactory.createBuilder(30000).build().newCall(new Request.Builder()
                .url(SITES).header("Authorization", authorization).build()).execute();
    }

    /** GET, or a form POST when form is given; redirects are not followed. */
    private static HttpURLConnection connect(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are left unfollowed so that the 302 status and its Location header can be
        // read.
        connection.setInstanceFollowRedirects(false);
        if (form != null) {
            // Setting doOutput makes HttpURLConnection send a POST, and the form body is written
            // before any response is read.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        return connection;
    }

    private static String redirect(HttpURLConnection connection) throws Exception {
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }
}
