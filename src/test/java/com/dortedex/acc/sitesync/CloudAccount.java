package com.dortedex.acc.sitesync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.view.Menu;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dortedex.acc.AppHost;
import com.dortedex.acc.OAuthActivity;
import com.dortedex.acc.R;
import com.dortedex.acc.helpers.Constants;
import com.dortedex.stubs.cloud.AccountStandIn;
import com.dortedex.stubs.cloud.CloudHosts;
import com.dortedex.stubs.cloud.CloudStandIn;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.Closeable;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The cloud account of the tests: the stand-in cloud (ACC WS with its relay, sign-in, site
 * repository, SOAP site service) on loopback behind the code's fixed hosts, one account sharing
 * its state across them, and signing in to it through the app's screens. It may start before the
 * application is created, as the start host does.
 */
public final class CloudAccount implements Closeable {
    public static final String USER = "anna";
    public static final String PASSWORD = "anna-secret";

    public final CloudHosts hosts;
    public final CloudStandIn cloud;
    public final AccountStandIn account;

    public CloudAccount() throws Exception {
        hosts = CloudHosts.install("relay01.remote.example", "gateway.api.company.example", "soap.company.example");
        cloud = new CloudStandIn().start(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), hosts.serverContext());
        account = new AccountStandIn(Constants.OAUTH_CONSUMER_KEY, Constants.OAUTH_CONSUMER_SECRET).start(hosts.serverContext());
        account.addAccount(USER, PASSWORD);
        cloud.setOAuthUrl(account.getBaseUrl());
        cloud.setSignIn(account.getOAuth());
        hosts.route("relay01.remote.example", new InetSocketAddress(InetAddress.getLoopbackAddress(),
                Uri.parse(cloud.getBaseUrl()).getPort()));
        hosts.route("gateway.api.company.example", account.getAddress());
        hosts.route("soap.company.example", account.getAddress());
    }

    @Override
    public void close() {
        account.close();
        cloud.close();
        hosts.close();
    }

    /** A site of the account as the repository keeps it; returns its id. */
    public long addSite(String name, JsonObject... videoSources) {
        JsonObject site = new JsonObject();
        site.addProperty("name", name);
        JsonArray list = new JsonArray();
        for (JsonObject videoSource : videoSources) {
            list.add(videoSource);
        }
        site.add("videoSourceList", list);
        return account.addSite(USER, site);
    }

    /** A camera (video source 0) the repository knows at a local address. */
    public static JsonObject camera(String serial, String name, String address, int port) {
        JsonObject camera = new JsonObject();
        camera.addProperty("cameraSerialNumber", serial);
        camera.addProperty("videoSourceIndex", 0);
        camera.addProperty("name", name);
        camera.addProperty("localAddress", address);
        camera.addProperty("localPort", port);
        return camera;
    }

    /** With the phone online on mobile data, chooses sign in in the site list's menu; returns the sign-in page (OAuthActivity) the app opens. */
    public static Activity openSignInPage(Activity sites) {
        ConnectivityManager connectivity = sites.getSystemService(ConnectivityManager.class);
        NetworkCapabilities mobile = ShadowNetworkCapabilities.newInstance();
        shadowOf(mobile).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(mobile).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), mobile);
        Menu menu = new RoboMenu(sites);
        sites.onCreateOptionsMenu(menu);
        sites.onPrepareOptionsMenu(menu);
        sites.onOptionsItemSelected(menu.findItem(R.id.menu_sites_sign_in));
        Intent[] page = new Intent[1];
        AppHost.waitFor("the sign-in page", () -> (page[0] = shadowOf(sites).getNextStartedActivity()) != null);
        Activity signIn = AppHost.start(page[0]);
        assertTrue(signIn instanceof OAuthActivity);
        // The WebView loads the authorize link, which the sign-in service sends on to its login form.
        WebView web = signIn.findViewById(R.id.oauth_web_view);
        browse(web, shadowOf(web).getLastLoadedUrl(), null);
        return signIn;
    }

    /** Types the username and password in the login form and sends it; returns the URL the WebView ends at. */
    public static String logIn(Activity signIn, String password) {
        WebView web = signIn.findViewById(R.id.oauth_web_view);
        String login = shadowOf(web).getLastLoadedUrl();
        assertTrue(login, login.contains("/oauth/v1.0/login.php"));
        return browse(web, login, "oauth_token=" + Uri.parse(login).getQueryParameter("oauth_token")
                + "&username=" + USER + "&password=" + password);
    }

    /** Signs in from the site list; returns the site list the app opens once the account's sites are in. */
    public static Activity signIn(Activity sites) {
        Activity signIn = openSignInPage(sites);
        assertTrue(logIn(signIn, PASSWORD).startsWith("axis-oauth://callback"));
        return result(signIn);
    }

    /** Waits for the screen the sign-in page opens at its end and opens it. */
    public static Activity result(Activity signIn) {
        Intent[] next = new Intent[1];
        AppHost.waitForWithClock("the sign-in's end", () -> (next[0] = shadowOf(signIn).getNextStartedActivity()) != null);
        return AppHost.start(next[0]);
    }

    /**
     * What the WebView does with a page: the app's WebViewClient is asked about each link it is
     * sent on to, a web page is fetched (a form posted), and the client hears when the last one is
     * shown. Returns that page's URL.
     */
    public static String browse(WebView web, String url, String form) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        try {
            while (url.startsWith("https://")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setInstanceFollowRedirects(false);
                if (form != null) {
                    connection.setDoOutput(true);
                    connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
                    form = null;
                }
                if (connection.getResponseCode() != HttpURLConnection.HTTP_MOVED_TEMP) {
                    assertEquals(HttpURLConnection.HTTP_OK, connection.getResponseCode());
                    break;
                }
                url = connection.getHeaderField("Location");
                assertTrue(client.shouldOverrideUrlLoading(web, url));
                assertEquals(url, shadowOf(web).getLastLoadedUrl());
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        client.onPageFinished(web, url);
        return url;
    }
}
