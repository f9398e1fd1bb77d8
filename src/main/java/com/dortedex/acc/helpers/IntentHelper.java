/*
 * Builds and launches explicit intents for the app's screens, attaching extras under the public
 * key constants declared here. The SitesActivity overloads differ only in which status extra they
 * attach and in their flags. startApplicationSettings is static and opens the system app-details
 * page instead of an app screen.
 */
package com.dortedex.acc.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import com.dortedex.acc.CameraOverviewActivity;
import com.dortedex.acc.OAuthActivity;
import com.dortedex.acc.SitesActivity;
import com.dortedex.acc.StartActivity;
import com.dortedex.acc.data.Camera;
import com.dortedex.acc.enums.CommunicationStatus;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.video.VideoActivity;

import java.util.Locale;

/**
 * A helper class to deal with intents and intent creation.
 */
public class IntentHelper {
    /**
     * Receiving activities must read extras with these same strings.
     */
    public static final String EXTRA_SITE_DISCONNECTED = "siteDisconnected";
    public static final String EXTRA_MYAXIS_ERROR = "myAxisErrorOccured";
    public static final String EXTRA_AUTHORIZE_URL_KEY = "authorizeUrl";

    public static final String EXTRA_SITE_ID_KEY = "siteId";
    public static final String EXTRA_PASSWORD_KEY = "password";

    public static final String EXTRA_SELECTED_DEVICES = "selectedDevices";
    public static final String EXTRA_TV_ADDRESS = "tvAddress";
    public static final String EXTRA_FROM_APP = "from_app";
    public static final String EXTRA_CONFIRM_PASSWORD = "confirmPassword";
    public static final String EXTRA_SITE_NAME = "siteName";
    public static final String EXTRA_BROADCAST_SENDER = "broadcastSender";

    public static final String ACTION_ACTIVITY_FINISH = "finishActivityAction";

    /**
     * Defaults to FLAG_ACTIVITY_CLEAR_TOP, which brings an existing SitesActivity to the top by
     * finishing the activities above it.
     */
    public void startSitesActivity(Context context) {
        startSitesActivity(context, Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    public void startSitesActivity(Context context, int flags) {
        Intent intent = new Intent(context, SitesActivity.class);
        // setFlags replaces any existing flags, so callers must pass the full set they need.
        intent.setFlags(flags);
        context.startActivity(intent);
    }

    public void startSitesActivity(Context context, ConnectionStatus connectionStatus) {
        Intent intent = new Intent(context, SitesActivity.class);
        // The ConnectionStatus goes under EXTRA_SITE_DISCONNECTED, while the CommunicationStatus
        // overload uses EXTRA_MYAXIS_ERROR, so the two causes travel under different keys.
        intent.putExtra(EXTRA_SITE_DISCONNECTED, connectionStatus);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public void startSitesActivity(Context context, CommunicationStatus communicationStatus) {
        Intent intent = new Intent(context, SitesActivity.class);
        intent.putExtra(EXTRA_MYAXIS_ERROR, communicationStatus);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public void startOAuthActivity(Context context, String oAuthAuthorizeUrl) {
        Intent intent = new Intent(context, OAuthActivity.class);
        intent.putExtra(EXTRA_AUTHORIZE_URL_KEY, oAuthAuthorizeUrl);
        context.startActivity(intent);
    }

    public void startStartActivity(Context context) {
        Intent intent = new Intent(context, StartActivity.class);
        intent.putExtra(EXTRA_FROM_APP, true);
        // NEW_TASK together with CLEAR_TASK discards the current task, so StartActivity becomes
        // its only activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public void startCameraOverviewActivity(Context context, String siteId, String password) {
        // Only the empty string is replaced by the default password; null is passed through
        // unchanged.
        if ("".equals(password)) {
            password = Constants.DEFAULT_SITE_PASSWORD;
        }
        Intent intent = new Intent(context, CameraOverviewActivity.class);
        intent.putExtra(EXTRA_SITE_ID_KEY, siteId);
        intent.putExtra(EXTRA_PASSWORD_KEY, password);
        context.startActivity(intent);
    }

    public void startVideoActivity(Context context, Camera clickedCamera, String password) {
        Intent intent = new Intent(context, VideoActivity.class);
        // These extras use literal keys; "password" matches EXTRA_PASSWORD_KEY, but "camera" has
        // no constant here.
        intent.putExtra("camera", clickedCamera);
        intent.putExtra("password", password);
        context.startActivity(intent);
    }

    public static void startApplicationSettings(AppCompatActivity activity) {
        Intent myIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The data URI has the form package:<package name>, which tells the app-details settings
        // screen which app to show.
        String packageUri = String.format(Locale.US, "package:%s", activity.getPackageName());
        myIntent.setData(Uri.parse(packageUri));
        activity.startActivity(myIntent);
    }
}
