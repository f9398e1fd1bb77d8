/*
 * Reads and sets a light's level on a device by posting parameters to lightcontrol.cgi through
 * CgiClient. The parameters come from this package's RequestBuilder. ResponseParser turns the read
 * reply into a map, and the set reply must be empty.
 */
package com.dortedex.lib.vapix3.lightcontrol;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.internal.cgi.CgiClient;

import java.util.Map;

public class LightControlClient {

    private static final String LIGHT_CONTROL_CGI_PATH = "axis-cgi/lightcontrol.cgi";

    private final CgiClient cgiClient;

    public LightControlClient() {
        this(new CgiClient());
    }

    /**
     * Lets a CgiClient be supplied in place of the default one.
     */
    LightControlClient(CgiClient cgiClient) {
        this.cgiClient = cgiClient;
    }

    public Task<Map<String, String>> getLightControlLevelAsync(VapixDevice device, int lightId, CancellationToken ct) {
        Map<String, String> requestParameters = RequestBuilder.makeGetLightControlLevelParameters(lightId);
        // The token is also given to onSuccess, so a cancellation before the continuation runs
        // cancels the returned task instead of parsing the reply.
        return cgiClient.postAsync(device, LIGHT_CONTROL_CGI_PATH, requestParameters, ct)
                .onSuccess(new Continuation<String, Map<String, String>>() {
                    @Override
                    public Map<String, String> then(Task<String> task) {
                        String vapixResponse = task.getResult();
                        return ResponseParser.parseGetLightControlLevelResponse(vapixResponse);
                    }
                }, ct);
    }

    public Task<Void> setLightControlLevelAsync(VapixDevice device, int lightId, int level, CancellationToken ct) {
        // The int level is widened to the builder's float parameter, so 40 is sent as "40.0".
        Map<String, String> requestParameters = RequestBuilder.makeSetLightControlLevelParameters(lightId, level);
        return cgiClient.postAsync(device, LIGHT_CONTROL_CGI_PATH, requestParameters, ct)
                .onSuccess(new Continuation<String, Void>() {
                    @Override
                    public Void then(Task<String> task) throws InvalidServerResponseVapixException {
                        // Any body text fails the task and is included in the message; an empty
                        // body completes the task with null.
                        if (!task.getResult().isEmpty()) {
                            throw new InvalidServerResponseVapixException("Response was not empty: " + task.getResult());
                        }
                        return null;
                    }
                }, ct);
    }
}
