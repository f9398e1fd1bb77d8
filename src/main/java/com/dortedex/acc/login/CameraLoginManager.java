/*
 * Logs in to one camera by trying all of its connections in parallel, each one starting with the
 * highest-priority user role and the site password. Each attempt fetches parameters through
 * ParamClient and passes the result to LoginResponseHandler, and outcomes come back through the
 * AddressLoginListener methods. The first success or the first rejected credentials cancels all
 * other connections, and this happens once. Rejected credentials step down the role list on the
 * same connection. No-contact results are counted against the number of connections. A map of
 * TaskCancellation objects, one per connection, links these cancellations and the site-wide one to
 * the Bolts token of each running request.
 */
package com.dortedex.acc.login;

import android.content.ContentResolver;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.data.ConnectionInfo;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.enums.UserRole;
import com.dortedex.acc.helpers.UserRoleHelper;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.param.ParamClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

class CameraLoginManager implements AddressLoginListener {
    private final ParamClient paramClient = new ParamClient();
    /**
     * Counts no-contact results from all connections and retries together.
     */
    private final AtomicInteger nbrOfAddressLoginFailures = new AtomicInteger();
    /**
     * Holds one cancellation for each connection that may still run. Cancelled connections are
     * removed, and login uses that to skip them. The keys rely on ConnectionInfo equality.
     */
    private final Map<ConnectionInfo, TaskCancellation> cancellationMap = new ConcurrentHashMap<>();

    private final CameraLoginListener listener;
    private final List<ConnectionInfo> connectionInfos;
    private final String sitePassword;
    private final List<UserRole> userRolePrioList;
    private final ContentResolver contentResolver;

    /**
     * Cleared on the first rejected credentials. After that, any no-contact result ends the login
     * as DISCONNECTED.
     */
    private boolean isFirstInvalidCredentials = true;
    /**
     * Makes cancelOtherLoginAttempts act only once, whichever of success or rejected credentials
     * comes first.
     */
    private boolean isFirstCancellation = true;

    CameraLoginManager(CameraLoginListener listener, List<ConnectionInfo> connectionInfos, String sitePassword, List<UserRole> userRolePrioList, TaskCancellation siteLoginCancellation, ContentResolver contentResolver) {
        this.listener = listener;
        // Copying the lists means later changes to the caller's lists have no effect here.
        this.connectionInfos = Collections.unmodifiableList(new ArrayList<ConnectionInfo>(connectionInfos));
        this.sitePassword = sitePassword;
        this.userRolePrioList = Collections.unmodifiableList(new ArrayList<UserRole>(userRolePrioList));
        this.contentResolver = contentResolver;
        // cancelListener is a field initializer, which runs before this constructor body, so it is
        // already set at this point.
        siteLoginCancellation.addListener(cancelListener);
        setupCancellationMap();
    }

    void loginToCamera() {
        for (ConnectionInfo connectionInfo : connectionInfos) {
            // Requires a non-empty priority list, because get(0) throws otherwise.
            login(connectionInfo, userRolePrioList.get(0));
        }
    }

    synchronized void login(final ConnectionInfo connectionInfo, UserRole userRole) {
        // Stores the role on the shared ConnectionInfo, so onInvalidCredentials can later find
        // which role was rejected.
        connectionInfo.setUserRole(userRole);
        AxisLog.d("Login on " + connectionInfo.getIdentifier() + " with " + userRole + "@" + connectionInfo.getType());

        final VapixDevice vapixDevice = new VapixDevice(connectionInfo.getAddress(), connectionInfo.getPort(),
                UserRoleHelper.toString(userRole), sitePassword, connectionInfo.getSerialNumber());

        // Cancelled together with this connection's login attempt
        TaskCancellation cancellation = cancellationMap.get(connectionInfo);
        if (cancellation == null) {
            // This connection was already cancelled by another connection's result
            return;
        }
        // Each request gets its own Bolts token fed by the connection's TaskCancellation, so
        // cancelling either the connection or the whole site stops the request.
        CancellationToken validationCancellation = createCancellationToken(cancellation);

        paramClient.getParametersAsync(vapixDevice, validationCancellation, LoginResponseHandler.getParametersToFetch(connectionInfo.getVideoSource()))
            .continueWith(new Continuation<Map<String, String>, Void>() {
                @Override
                public Void then(Task<Map<String, String>> task) {
                    // A new handler is created for each response and is given this manager and the
                    // connection whose role was just set.
                    new LoginResponseHandler(CameraLoginManager.this, connectionInfo, contentResolver).handleResponse(task);
                    return null;
                }
            });
    }

    @Override
    public synchronized void onLoginSuccessful(ConnectionInfo connectionInfo) {
        AxisLog.d("Successful login for " + connectionInfo.getIdentifier() + " with " + connectionInfo.getUserRole() + "@" + connectionInfo.getType() + " on " + connectionInfo.getAddress() + ":" + connectionInfo.getPort());

        cancelOtherLoginAttempts(connectionInfo);

        listener.onCameraLoginSuccessful(connectionInfo);
    }

    @Override
    public synchronized void onInvalidCredentials(ConnectionInfo connectionInfo) {
        AxisLog.d("Invalid credentials for " + connectionInfo.getIdentifier() + " with " + connectionInfo.getUserRole() + "@" + connectionInfo.getType());

        // Only the first rejection cancels the other connections. Later rejections only retry or
        // fail their own connection.
        if (isFirstInvalidCredentials) {
            cancelOtherLoginAttempts(connectionInfo);
            isFirstInvalidCredentials = false;
        }

        // Moves to the next lower role. For example, with the list ADMIN, OPERATOR, VIEWER, a
        // rejected ADMIN at index 0 retries as OPERATOR, while VIEWER at index 2 is last and
        // fails. A role that is missing from the list gives -1, so the connection retries with the
        // first role.
        int index = userRolePrioList.indexOf(connectionInfo.getUserRole());
        if(index < userRolePrioList.size()-1) {
            login(connectionInfo, userRolePrioList.get(index + 1));
        } else {
            // Notify listener that a credential has failed
            listener.onCameraLoginFailed(connectionInfo, ConnectionStatus.INVALID_CREDENTIALS);
        }
    }

    @Override
    public synchronized void onNoContact(ConnectionInfo connectionInfo) {
        // With three connections, the third no-contact result ends the login. After rejected
        // credentials, a single no-contact result ends it at once.
        AxisLog.d("No contact for " + connectionInfo.getIdentifier() + " with " + connectionInfo.getUserRole() + "@" + connectionInfo.getType());

        // No contact has been received on all connectionInfos, or credentials were already rejected
        if (nbrOfAddressLoginFailures.incrementAndGet() >= connectionInfos.size() || !isFirstInvalidCredentials)
            listener.onCameraLoginFailed(connectionInfo, ConnectionStatus.DISCONNECTED);
    }

    /**
     * Site-wide cancellation: cancels every connection still in the map, and so every request
     * token linked to it.
     */
    private TaskCancellation.OnCancelListener cancelListener = new TaskCancellation.OnCancelListener() {
        @Override
        public void onCancel() {
            for (Map.Entry<ConnectionInfo, TaskCancellation> entry : cancellationMap.entrySet()) {
                entry.getValue().cancel();
            }
        }
    };

    private void setupCancellationMap() {
        for (ConnectionInfo connectionInfo : connectionInfos)
            cancellationMap.put(connectionInfo, new TaskCancellation());
    }

    /**
     * Cancels and removes every other connection, so later login calls for them return early. The
     * given connection stays in the map, so it can still retry with other roles.
     */
    private synchronized void cancelOtherLoginAttempts(ConnectionInfo connectionInfo) {
        if (!isFirstCancellation) {
            return;
        }
        isFirstCancellation = false;
        for (ConnectionInfo conInfo : connectionInfos) {
            if (conInfo.equals(connectionInfo))
                continue;

            TaskCancellation cancellation = cancellationMap.get(conInfo);
            if (cancellation != null) {
                AxisLog.d("Cancel connection for " + conInfo.getIdentifier() + " with " + conInfo.getUserRole() + "@" + conInfo.getType());
                cancellation.cancel();
                cancellationMap.remove(conInfo);
            }
        }
    }

    /**
     * Links a TaskCancellation to a new Bolts token. One listener is added per call, so each retry
     * on a connection adds another listener.
     */
    private static CancellationToken createCancellationToken(TaskCancellation tc) {
        final CancellationTokenSource cts = new CancellationTokenSource();
        tc.addListener(new TaskCancellation.OnCancelListener() {
            @Override
            public void onCancel() {
                cts.cancel();
            }
        });
        return cts.getToken();
    }
}
