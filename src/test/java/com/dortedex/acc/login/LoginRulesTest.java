package com.dortedex.acc.login;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.dortedex.acc.AccApplication;
import com.dortedex.acc.AppHost;
import com.dortedex.acc.SitesJobsTest;
import com.dortedex.acc.data.ConnectionInfo;
import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.database.Contract;
import com.dortedex.acc.enums.AddressType;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.enums.UserRole;
import com.dortedex.acc.helpers.LoginConnectionInfoHelper;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;
import com.dortedex.lib.streaming.authentication.StreamAuthenticationMethod;
import com.dortedex.stubs.camera.StandInCamera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import bolts.Task;

/** The login engine's rules: role order, routes, serial check and stream authentication. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {
    /**
     * Filled by SitesJobsTest.camera during a test; JUnit makes a new test instance per test
     * method, so each test starts with an empty list.
     */
    private final List<StandInCamera> cameras = new ArrayList<>();

    @After
    public void stopCameras() {
        cameras.forEach(StandInCamera::stop);
    }

    /**
     * Each camera is logged in as the first of ACCAdmin, ACCOperator, ACCViewer that the site
     * password opens, over all its routes at once: a dead local route leaves the manual one to
     * answer, and a camera with no live route is disconnected.
     */
    @Test
    public void siteLoginTriesRolesInOrderOverEveryRoute() throws Exception {
        Site site = new Site("9", "Rules", 1, Site.SyncStatus.SYNC_DISABLED);
        site.save();
        int deadPort;
        // Binding port 0 takes a free port; the socket closes when the try block ends, so
        // connecting to that port later is refused, which gives a dead route.
        try (ServerSocket closed = new ServerSocket(0)) {
            deadPort = closed.getLocalPort();
        }
        String[][] users = {{"ACCAdmin", "ACCOperator", "ACCViewer"}, {"ACCOperator", "ACCViewer"}, {"ACCViewer"}, {}, {"ACCViewer"}};
        List<MyAxisCamera> stored = new ArrayList<>();
        for (int i = 0; i < users.length; i++) {
            StandInCamera camera = SitesJobsTest.camera(cameras, "ACCC8E00010" + i, users[i]);
            MyAxisCamera.Builder builder = new MyAxisCamera.Builder().serialNumber("ACCC8E00010" + i)
                    .videoSourceIndex(0).name("Camera " + i).site(site).localAddress("127.0.0.1");
            // The last camera's local route is dead; its manual route reaches it.
            stored.add((i == 4 ? builder.localPort(deadPort).manualAddress("localhost").manualPort(camera.getPort())
                    : builder.localPort(camera.getPort())).build());
        }
        stored.add(new MyAxisCamera.Builder().serialNumber("ACCC8E000110").videoSourceIndex(0).name("Gone")
                .site(site).localAddress("127.0.0.1").localPort(deadPort).build());
        MyAxisCamera.save(stored);

        new SiteLoginManager(new TaskCancellation(), AccApplication.getContext().getContentResolver())
                .loginToSite(site.getContentProviderId(), SitesJobsTest.SITE_PASSWORD);
        Map<String, String> states = new TreeMap<>();
        // Waits because loginToSite's results land in the provider later; the wait ends once
        // states counts six settled rows, one per stored camera.
        AppHost.waitFor("every camera's login result", () -> states(site, states) == stored.size());
        // The TreeMap orders entries by serial, so ACCC8E000110 comes last and the string is
        // stable.
        assertEquals("{ACCC8E000100=CONNECTED ADMIN, ACCC8E000101=CONNECTED OPERATOR, ACCC8E000102=CONNECTED VIEWER, "
                + "ACCC8E000103=INVALID_CREDENTIALS, ACCC8E000104=CONNECTED VIEWER at localhost, "
                + "ACCC8E000110=DISCONNECTED}", states.toString());
    }

    /**
     * The camera must report the serial it is stored with; the stream is authenticated over HTTP
     * when the camera says so, or without a say for firmware from 4.0 up to 5.70, else over RTSP.
     */
    @Test
    public void responseChecksSerialAndChoosesStreamAuthentication() {
        // The reported serial differs from ACCC8E000001, the serial the connection info is built
        // with, so the handler reports no contact whatever the firmware.
        assertEquals("no contact", login("ACCC8E0000FF", "10.12.0", null));
        // 5.50 and 4.0 lie in the range from 4.0 up to 5.70, so with no HTTPAuthRTSPOverHTTP value
        // the stream uses HTTP.
        assertEquals(StreamAuthenticationMethod.HTTP, login("ACCC8E000001", "5.50", null));
        assertEquals(StreamAuthenticationMethod.HTTP, login("ACCC8E000001", "4.0", null));
        // 5.70 is the excluded upper bound and 3.90 is below the range, so both give RTSP.
        assertEquals(StreamAuthenticationMethod.RTSP, login("ACCC8E000001", "5.70", null));
        assertEquals(StreamAuthenticationMethod.RTSP, login("ACCC8E000001", "3.90", null));
        // An explicit value overrides the firmware rule: no gives RTSP inside the range, and yes
        // gives HTTP far outside it.
        assertEquals(StreamAuthenticationMethod.RTSP, login("ACCC8E000001", "5.50", "no"));
        assertEquals(StreamAuthenticationMethod.HTTP, login("ACCC8E000001", "10.12.0", "yes"));
    }

    /** Routes: local, manual unless it is the local address, external, and the host name on the external port. */
    @Test
    public void connectionRoutes() {
        Site site = new Site("10", "Routes", 1, Site.SyncStatus.SYNC_DISABLED);
        MyAxisCamera.Builder camera = new MyAxisCamera.Builder().serialNumber("ACCC8E000001").videoSourceIndex(0)
                .name("Door").site(site).localAddress("192.168.0.10").localPort(80).externalAddress("203.0.113.5")
                .externalPort(8080).hostname("door.example");
        // The manual address equals the local one, so no MANUAL route appears. The builder is
        // shared, so the next build keeps manual port 81.
        assertEquals("[EXTERNAL 203.0.113.5:8080, HOSTNAME door.example:8080, LOCAL 192.168.0.10:80]",
                routes(camera.manualAddress("192.168.0.10").manualPort(81).build()));
        assertEquals("[EXTERNAL 203.0.113.5:8080, HOSTNAME door.example:8080, LOCAL 192.168.0.10:80, MANUAL 10.1.1.1:81]",
                routes(camera.manualAddress("10.1.1.1").build()));
    }

    private static String routes(MyAxisCamera camera) {
        List<String> routes = new ArrayList<>();
        for (ConnectionInfo info : LoginConnectionInfoHelper.getConnectionInfos(camera)) {
            routes.add(info.getType() + " " + info.getAddress() + ":" + info.getPort());
        }
        // Natural ordering makes the result independent of the order in which the helper returns
        // routes.
        routes.sort(null);
        return routes.toString();
    }

    /** What the response handler makes of a param.cgi answer (names as the login asks for them). */
    private static Object login(String serial, String firmware, String httpAuthRtspOverHttp) {
        Map<String, String> params = new HashMap<>();
        params.put("properties.system.serialnumber", serial);
        params.put("Properties.Firmware.Version", firmware);
        params.put("properties.Image.NbrOfViews", "1");
        if (httpAuthRtspOverHttp != null) {
            params.put("System.HTTPAuthRTSPOverHTTP", httpAuthRtspOverHttp);
        }
        // The stored side of the comparison: serial ACCC8E000001, a LOCAL route on port 80.
        ConnectionInfo info = new ConnectionInfo("ACCC8E000001", "127.0.0.1", 80, 0, AddressType.LOCAL);
        // A one-element array lets the anonymous listener hand its result back; it stays null if
        // no callback fires.
        Object[] outcome = new Object[1];
        new LoginResponseHandler(new AddressLoginListener() {
            @Override
            public void onLoginSuccessful(ConnectionInfo connectionInfo) {
                outcome[0] = connectionInfo.getStreamAuthenticationMethod();
            }

            @Override
            public void onInvalidCredentials(ConnectionInfo connectionInfo) {
                outcome[0] = "invalid credentials";
            }

            @Override
            public void onNoContact(ConnectionInfo connectionInfo) {
                outcome[0] = "no contact";
            }
        }, info, AccApplication.getContext().getContentResolver()).handleResponse(Task.forResult(params));
        // Read as soon as handleResponse returns, so the test expects the callback to have run by
        // then.
        return outcome[0];
    }

    /** Reads serial, status, role and the address used if not the local one, of the site's cameras whose login ended. */
    private static int states(Site site, Map<String, String> states) {
        // Queries the joined stored and runtime camera view, limited to this site's rows.
        try (Cursor cursor = AccApplication.getContext().getContentResolver().query(
                Contract.MY_AXIS_AND_RUNTIME_CAMERA.CONTENT_URI, null, "site_id = ?",
                new String[] {site.getContentProviderId()}, null)) {
            // Cleared on every poll so the map holds only what this read found.
            states.clear();
            while (cursor.moveToNext()) {
                int status = cursor.getInt(cursor.getColumnIndex(Contract.RUNTIME_CAMERA.CONNECTION_STATUS));
                // Rows with no status or UNKNOWN are still logging in and are skipped, so the
                // count grows only as logins finish.
                if (cursor.isNull(cursor.getColumnIndex(Contract.RUNTIME_CAMERA.CONNECTION_STATUS))
                        || ConnectionStatus.valueOf(status) == ConnectionStatus.UNKNOWN) {
                    continue;
                }
                String state = ConnectionStatus.valueOf(status).toString();
                // Only connected cameras get a role. The address is added only when it is
                // localhost, which only camera 4 reaches over its manual route.
                if (ConnectionStatus.valueOf(status) == ConnectionStatus.CONNECTED) {
                    String address = cursor.getString(cursor.getColumnIndex(Contract.RUNTIME_CAMERA.CURRENT_ADDRESS));
                    state += " " + UserRole.valueOf(cursor.getInt(cursor.getColumnIndex(Contract.RUNTIME_CAMERA.USER_ROLE)))
                            + ("localhost".equals(address) ? " at " + address : "");
                }
                states.put(cursor.getString(cursor.getColumnIndex(Contract.MY_AXIS_CAMERA.SERIAL_NUMBER)), state);
            }
            // The caller compares this count with the number of stored cameras to decide when to
            // stop waiting.
            return states.size();
        }
    }
}
