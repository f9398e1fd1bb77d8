package com.dortedex.lib.remoteaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;

import com.dortedex.lib.http.httpdigest.OkHttpDigestAuthenticator;
import com.dortedex.lib.remoteaccess.acap.setup.AcapConfigurationClient;
import com.dortedex.lib.remoteaccess.accws.AccWsClient;
import com.dortedex.lib.remoteaccess.accws.AccWsServerResponseException;
import com.dortedex.lib.remoteaccess.accws.AccWsUnauthorizedException;
import com.dortedex.lib.remoteaccess.accws.data.OAuthCredentials;
import com.dortedex.lib.remoteaccess.accws.data.SiteResourcesUrlHolder;
import com.dortedex.lib.remoteaccess.accws.data.UnilUser;
import com.dortedex.lib.remoteaccess.accws.helpers.PKCS12Helper;
import com.dortedex.lib.remoteaccess.accws.helpers.SiteResourcesUrlHelper;
import com.dortedex.lib.remoteaccess.accws.interfaces.OauthHeaderHelper;
import com.dortedex.lib.remoteaccess.accws.interfaces.SiteResourcesUrlListener;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;
import com.dortedex.lib.remoteaccess.proxy.LocalProxy;
import com.dortedex.lib.remoteaccess.turn.DataChannel;
import com.dortedex.stubs.camera.RemoteAccessDevice;
import com.dortedex.stubs.camera.StandInCamera;
import com.dortedex.stubs.cloud.CloudStandIn;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteAccessTest {

    private static final String SERIAL = "ACCC8E0A1B2C";
    private static final OauthHeaderHelper OWNER = (url, method) -> "OAuth oauth_token=\"owner\", oauth_signature=\"x\"";

    @Test
    public void provisionedCameraAnswersVapixThroughTheRelay() throws Exception {
        try (CloudStandIn cloud = new CloudStandIn().start();
             StandInCamera camera = new StandInCamera(StandInCamera.ProductType.CAMERA, SERIAL, "M3045-V", "pass").start();
             RemoteAccessDevice device = startDevice(new InetSocketAddress(camera.getAddress(), camera.getPort()))) {
            cloud.addDevice(SERIAL, device.getSignalChannelAddress(), device.getPublicKey());
            String accWs = cloud.getBaseUrl();
            // The first host does not resolve and the second is down: site resources come from the third.
            RemoteAccessManager.start(OWNER, RuntimeEnvironment.getApplication(),
                    Arrays.asList("http://relay-down.invalid", "http://127.0.0.1:" + closedPort(), accWs));

            // Installation: app certificate, then the ACAP configuration steps.
            AccWsClient client = new AccWsClient(OWNER);
            PKCS12Helper appCertificate = new PKCS12Helper(client.getAppCertificateAndPrivateKey(accWs), CertificateManager.BLOB_PASSWORD);
            RemoteAccessManager.initCertificateAndSHAHelper(appCertificate, new HashMap<>());
            AcapConfigurationClient acap = new AcapConfigurationClient();
            acap.establishSecureConnectionToDevice(device.getConfigurationAddress().getHostAddress());
            String salt = client.getSalt(accWs);
            acap.sendSaltToAcap(salt);
            acap.sendAccWsAddressesToAcap();
            byte[] deviceSignature = acap.getDeviceSignature("devicePassword", "deviceSalt");
            UnilUser unilUser = client.u3aAddUser(accWs, "deviceSalt", "devicePassword", SERIAL, deviceSignature,
                    RemoteAccessManager.getCertificateManager(), RemoteAccessManager.getSHA512WithRSAHelper());
            OAuthCredentials deviceCredentials = client.oauthLogin(accWs, unilUser.getUsername(), "devicePassword");
            acap.sendOAuthToAcap(deviceCredentials.getToken(), deviceCredentials.getSecret());
            RemoteAccessManager.getCertificateManager().storeDeviceFingerprint(SERIAL, acap.getDeviceFingerprint());
            acap.closeSecureConnectionToDevice();
            assertEquals(salt, device.getSalt());
            assertEquals(3, device.getAccWsAddresses().size());
            assertEquals(deviceCredentials.getSecret(), device.getOAuthSecret());
            Long blobDate = client.saveBlob(accWs, RemoteAccessManager.getBlobDate(),
                    RemoteAccessManager.getCertificateManager().getBlobData());

            // A save based on an older blob is refused; an unsigned request is not served.
            try {
                client.saveBlob(accWs, blobDate - 1, RemoteAccessManager.getCertificateManager().getBlobData());
                fail("stale blob saved");
            } catch (AccWsServerResponseException expected) {
            }
            try {
                new AccWsClient((url, method) -> "").getBlob(accWs);
                fail("blob given without authorization");
            } catch (AccWsUnauthorizedException expected) {
            }

            // Next start: site resources (with failover), then the blob brings back the
            // certificate and the device fingerprint.
            RemoteAccessManager.registerCertificateManager(new CertificateManager());
            assertFalse(RemoteAccessManager.useIce(SERIAL));
            AtomicBoolean siteResources = new AtomicBoolean();
            SiteResourcesUrlHelper[] helper = new SiteResourcesUrlHelper[1];
            SiteResourcesUrlListener listener = new SiteResourcesUrlListener() {
                @Override
                public void onSiteResourcesUrlsDone() {
                    siteResources.set(true);
                }

                @Override
                public void onError() {
                    if (helper[0].getNbrOfHostsLeft() > 0) {
                        helper[0].getSiteResourcesUrlAsync();
                    }
                }
            };
            helper[0] = new SiteResourcesUrlHelper(listener, listener, new TaskCancellation());
            helper[0].getSiteResourcesUrlAsync();
            await(siteResources::get);
            assertEquals(accWs, SiteResourcesUrlHolder.getAccwsHost());
            AtomicBoolean blobFetched = new AtomicBoolean();
            new AccWsClient(OWNER).getBlobAsync(() -> blobFetched.set(true), () -> fail("blob fetch failed"), new TaskCancellation());
            await(blobFetched::get);
            assertEquals(blobDate, RemoteAccessManager.getBlobDate());
            assertTrue(RemoteAccessManager.useIce(SERIAL));

            // A digest-authenticated VAPIX call through the local proxy, relayed to the camera.
            List<DataChannel.ConnectionType> channels = new CopyOnWriteArrayList<>();
            LocalProxy.DataChannelListener channelListener = new LocalProxy.DataChannelListener() {
                @Override
                public void onDataChannelConnected(DataChannel.ConnectionType connectionType, Uri uri) {
                    channels.add(connectionType);
                }

                @Override
                public void onDataChannelDisconnected(Uri uri) {
                }
            };
            LocalProxy.registerDataChannelListener(channelListener);
            await(() -> LocalProxy.getMappedPort() != 0);
            String url = "http://localhost:" + LocalProxy.getMappedPort() + "/axis-cgi/param.cgi?action=list&group=Brand.ProdType";
            assertEquals("root.Brand.ProdType=Network Camera", vapixThroughProxy(new Request.Builder().url(url)));
            assertEquals(DataChannel.ConnectionType.TURN, channels.get(channels.size() - 1));
            // A JSON API call, a POST that accepts JSON, gets its answer back as well.
            String time = vapixThroughProxy(new Request.Builder().url("http://localhost:" + LocalProxy.getMappedPort()
                    + "/axis-cgi/time.cgi").header("Accept", "application/json").post(RequestBody.create(
                    MediaType.get("application/json"), "{\"apiVersion\":\"1.0\",\"method\":\"getDateTime\"}")));
            assertTrue(time, time.contains("\"dateTime\""));
            assertTrue(cloud.getRelay().getRelayedConnectionCount() >= 1);

            // On Wi-Fi, a device that takes direct connections is reached without the relay.
            device.setHolePunching(true);
            ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
            shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
            RemoteAccessManager.disableDataChannelReuse(SERIAL);
            assertEquals("root.Brand.ProdType=Network Camera", vapixThroughProxy(new Request.Builder().url(url)));
            assertEquals(DataChannel.ConnectionType.P2P, channels.get(channels.size() - 1));
            LocalProxy.unregisterDataChannelListener(channelListener);
        }
    }

    /**
     * A digest-authenticated request through the local proxy. No connection is kept idle, so the
     * data channel goes back to the library's pool when the call ends.
     */
    private static String vapixThroughProxy(Request.Builder call) throws IOException {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectionPool(new ConnectionPool(0, 1, TimeUnit.SECONDS))
                .authenticator(new OkHttpDigestAuthenticator("root", "pass"))
                .addInterceptor(chain -> {
                    Request.Builder request = chain.request().newBuilder();
                    for (Map.Entry<String, String> header : LocalProxy.generateProxyHeaderMap(chain.request().url().toString(),
                            SERIAL, new TaskCancellation()).entrySet()) {
                        request.header(header.getKey(), header.getValue());
                    }
                    return chain.proceed(request.build());
                })
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
        try (Response response = client.newCall(call.build()).execute()) {
            assertEquals(200, response.code());
            return response.body().string().trim();
        }
    }

    /** The configuration service listens on port 2902, so each device gets its own 127.x.y.z. */
    private static RemoteAccessDevice startDevice(InetSocketAddress cameraHttp) throws Exception {
        Random random = new Random();
        for (int attempt = 0; ; attempt++) {
            RemoteAccessDevice device = new RemoteAccessDevice(SERIAL, cameraHttp);
            byte[] address = {127, (byte) (1 + random.nextInt(250)), (byte) (1 + random.nextInt(250)), (byte) (1 + random.nextInt(250))};
            try {
                return device.start(InetAddress.getByAddress(address));
            } catch (BindException e) {
                device.close();
                if (attempt == 5) {
                    throw e;
                }
            }
        }
    }

    private static int closedPort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    /** Runs the main looper (where the library reports results) until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
