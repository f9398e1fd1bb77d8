package com.dortedex.lib.vapix3.param;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.internal.cgi.CgiClient;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

/**
 * Param is used for getting and setting paramaters through the param.cgi interface as defined
 * in the Vapix Camera Application Platform API Reference.
 */
public class ParamClient {
    private CgiClient cgiClient;

    public ParamClient() {
        this(new CgiClient());
    }

    public ParamClient(CgiClient cgiClient) {
        this.cgiClient = cgiClient;
    }

    /**
     * Gets values of multiple parameters at once. Either use this call or the
     * {@link ParamClient#getParametersAsync(VapixDevice, CancellationToken, String...)} call for single parameter.
     *
     * <p>When reading multiple parameters at the same time, it is highly recommended to use groups to
     * reduce bandwidth. For example:
     * <ul>
     *     <li><code>root.Properties.System.Name</code> is not recommended to read as a single parameter.</li>
     *     <li><code>root.Properties.System.*</code> is recommended and generally increases bandwidth
     *     if two or more parameters are read from within one group.</li>
     * </ul>
     * </p>
     *
     * @param params parameter(s) to get values for.
     */
    public Task<Map<String, String>> getParametersAsync(VapixDevice device, CancellationToken cancellationToken, Collection<String> params, int sotTimeoutMs) {
        // The names go comma-joined in one group value, so the device answers all of them in one
        // reply.
        Map<String, String> requestParams = RequestBuilder.makeGetCgiParameters(params);
        // sotTimeoutMs is handed to postAsync unchanged.
        return cgiClient.postAsync(device, "axis-cgi/admin/param.cgi", requestParams, sotTimeoutMs, cancellationToken)
                .onSuccess(new Continuation<String, Map<String, String>>() {
                    @Override public Map<String, String> then(Task<String> task) {
                        // Names the device does not return are simply absent from the map; the
                        // task does not fail for them.
                        return ResponseParser.parseGetParametersResponse(task.getResult());
                    }
                });
    }

    /**
     * Gets values of multiple parameters at once. Either use this call or the
     * {@link ParamClient#getParametersAsync(VapixDevice, CancellationToken, String...)} call for single parameter.
     *
     * <p>When reading multiple parameters at the same time, it is highly recommended to use groups to
     * reduce bandwidth. For example:
     * <ul>
     *     <li><code>root.Properties.System.Name</code> is not recommended to read as a single parameter.</li>
     *     <li><code>root.Properties.System.*</code> is recommended and generally increases bandwidth
     *     if two or more parameters are read from within one group.</li>
     * </ul>
     * </p>
     *
     * @param params parameter(s) to get values for.
     */
    public Task<Map<String, String>> getParametersAsync(VapixDevice device, CancellationToken cancellationToken, Collection<String> params) {
        // 30000 ms is 30 seconds.
        int sotTimeoutMs = 30000;
        return getParametersAsync(device, cancellationToken, params, sotTimeoutMs);
    }
    
    /**
     * @param params parameter(s) to get values for.
     * 
     * @see ParamClient#getParametersAsync(VapixDevice, CancellationToken, Collection)
     */
    public Task<Map<String, String>> getParametersAsync(VapixDevice device, CancellationToken cancellationToken, String... params) {
        // Arrays.asList wraps the varargs array as a fixed-size list view rather than copying it.
        return getParametersAsync(device, cancellationToken, Arrays.asList(params));
    }

    /**
     * Sets the values of the specified parameters.
     *
     * @param params A map with parameter name and value as key and value.
     */
    public Task<Void> setParametersAsync(VapixDevice device, CancellationToken cancellationToken, Map<String, String> params) {
        // An empty map or an "action" key throws IllegalArgumentException from this call itself,
        // before any task is created.
        Map<String, String> requestParams = RequestBuilder.makeSetCgiParameters(params);
        // Uses the postAsync overload without a timeout argument, unlike getParametersAsync.
        return cgiClient.postAsync(device, "axis-cgi/admin/param.cgi", requestParams, cancellationToken)
                .onSuccess(new Continuation<String, Void>() {
                    @Override public Void then(Task<String> task) throws Exception {
                        // A reply other than OK faults the returned task.
                        ResponseParser.validateSetParametersResponse(task.getResult());
                        return null;
                    }
                });
    }

    /**
     * Attempts to create a new group incorporating the named parameter with a unique position in the
     * chosen group using the named template to standard values. In addition, any other valid
     * parameters supplied as options will be inserted into the AXIS Parameter Tree.
     *
     * @param template the name of the action template to be used.
     * @param group    the name of the new group.
     * @param params    A map with parameter name and value as key and value.
     *
     * @return unique group ID (GID)
     */
    public Task<String> addParametersAsync(VapixDevice device, CancellationToken cancellationToken, String template, String group, Map<String, String> params) {
        // Empty params, or params using the reserved names action, template or group, throw
        // IllegalArgumentException here before any request is made.
        Map<String, String> requestParams = RequestBuilder.makeAddCgiParameters(template, group, params);
        return cgiClient.postAsync(device, "axis-cgi/admin/param.cgi", requestParams, cancellationToken)
                .onSuccess(new Continuation<String, String>() {
                    @Override public String then(Task<String> task) throws Exception {
                        // Yields the text before the trailing " OK" as the group ID.
                        return ResponseParser.parseAddParametersResponse(task.getResult());
                    }
                });
    }
}
