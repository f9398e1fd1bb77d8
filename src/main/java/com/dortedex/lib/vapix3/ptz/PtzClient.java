package com.dortedex.lib.vapix3.ptz;

import android.util.SparseArray;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.internal.cgi.CgiClient;

import java.util.Map;

/**
 * Client for the PTZ CGI on a VAPIX device. Each call builds its parameters with RequestBuilder
 * and sends them to the same CGI path. It parses the reply with ResponseParser in a continuation
 * that runs only when the request succeeded.
 */
public class PtzClient {
    private static final String PTZ_CGI_PATH = "axis-cgi/com/ptz.cgi";
    private final CgiClient cgiClient;

    /**
     * Constructs a {@link PtzClient} with default options.
     */
    public PtzClient() {
        // Creates its own CgiClient. The package-private constructor below lets code in this
        // package supply one instead.
        this(new CgiClient());
    }

    PtzClient(CgiClient cgiClient) {
        this.cgiClient = cgiClient;
    }

    /**
     * Fetch PTZ information based on video source index.
     *
     * @param videoSourceIndex Index of the video source.
     * @param device           Device to use when making the CGI request.
     * @param ct               A cancellation token for the task.
     * @return               A map of info parameters that were extracted from the response.
     */
    public Task<Map<String, String>> getInfoAsync(
            int videoSourceIndex, VapixDevice device, CancellationToken ct) {
        Map<String, String> cgiParams =
                RequestBuilder.makeGetInfoParameters(videoSourceIndex);

        // onSuccess skips the parser when the request faulted or was cancelled, so those states
        // reach the returned task unchanged.
        return cgiClient.postAsync(device, PTZ_CGI_PATH, cgiParams, ct)
                .onSuccess(new Continuation<String, Map<String, String>>() {
                    @Override
                    public Map<String, String> then(Task<String> task) {
                        String response = task.getResult();
                        // An empty parse result comes back as null, not as an empty map, so
                        // callers must check for null.
                        return ResponseParser.parseGetInfoResponse(response);
                    }
                });
    }

    /**
     * Pans and tilts the device to center on the specified pixel coordinates in the reference image.
     *
     * @param x                  The x coordinate on the reference image.
     * @param y                  The y coordinate on the reference image.
     * @param imageWidth         The width of the reference image.
     * @param imageHeight        The height of the reference image.
     * @param videoSourceIndex   Index of the video source.
     * @param device             Device to use when making the CGI request.
     * @param ct                 A cancellation token for the task.
     *
     * @return                   A map of position parameters that were extracted from the response.
     * @throws VapixPtzException
     */
    public Task<Map<String, String>> centerAsync(
            int x, int y, int imageWidth, int imageHeight, int videoSourceIndex,
            VapixDevice device, CancellationToken ct) {
        Map<String, String> cgiParams =
                RequestBuilder.makeCenterParameters(x, y, imageWidth, imageHeight, videoSourceIndex);

        return cgiClient.postAsync(device, PTZ_CGI_PATH, cgiParams, ct)
                .onSuccess(new Continuation<String, Map<String, String>>() {
                    @Override
                    public Map<String, String> then(Task<String> task) throws VapixPtzException {
                        String response = task.getResult();
                        return ResponseParser.parseCenterResponse(response);
                    }
                });
    }

    /**
     * Zooms the viewing angle in or out the specified amount of steps.
     *
     * @param steps              The number of steps.
     * @param videoSourceIndex   Index of the video source.
     * @param device             Device to use when making the CGI request.
     * @param ct                 A cancellation token for the task.
     *
     * @return                   A map of position parameters that were extracted from the response.
     * @throws VapixPtzException
     */
    public Task<Map<String, String>> zoomRelativeAsync(int steps, int videoSourceIndex,
            VapixDevice device, CancellationToken ct) {
        Map<String, String> cgiParams =
                RequestBuilder.makeRelativeZoomParameters(steps, videoSourceIndex);

        return cgiClient.postAsync(device, PTZ_CGI_PATH, cgiParams, ct)
                .onSuccess(new Continuation<String, Map<String, String>>() {
                    @Override
                    public Map<String, String> then(Task<String> task) throws VapixPtzException {
                        String response = task.getResult();
                        // Uses the same position parsing as centerAsync, so an empty reply faults
                        // the task here too.
                        return ResponseParser.parseZoomResponse(response);
                    }
                });
    }

    /**
     * Fetch the PTZ presets available for the specified video source index.
     *
     * @param videoSourceIndex Index of the video source.
     * @param device           Device to use when making the CGI request.
     * @param ct               A cancellation token for the task.
     *
     * @return   An array of preset names, where the keys in the array is the preset numbers'.
     */
    public Task<SparseArray<String>> getPresetsAsync(int videoSourceIndex, VapixDevice device,
            CancellationToken ct) {
        Map<String, String> cgiParams = RequestBuilder.makeGetPresetsParameters(videoSourceIndex);

        // Presets are fetched as raw bytes rather than a String, because the parser decodes them
        // as ISO-8859-1 itself.
        return cgiClient.getDataAsync(device, PTZ_CGI_PATH, cgiParams, ct)
                .onSuccess(new Continuation<byte[], SparseArray<String>>() {
                    @Override
                    public SparseArray<String> then(Task<byte[]> task) {
                        byte[] response = task.getResult();
                        // Null when no line held a valid preset. The keys are the preset numbers
                        // sent by the device, not list positions.
                        return ResponseParser.parseGetPresetsResponse(response);
                    }
                });
    }

    /**
     * Moves the device to a preset with the specified preset number identifier.
     *
     * @param presetNumber     Number of the preset.
     * @param videoSourceIndex Index of the video source.
     * @param device           Device to use when making the CGI request.
     * @param ct               A cancellation token for the task.
     *
     * @return                 A completed task when the operation has finished.
     */
    public Task<Void> goToServerPresetAsync(int presetNumber, int videoSourceIndex,
            VapixDevice device, CancellationToken ct) {

        Map<String, String> cgiParameters =
                RequestBuilder.makeGoToPresetsParameters(presetNumber, videoSourceIndex);

        // The reply body is discarded. The task only reports completion, failure or cancellation.
        return cgiClient.postAsync(device, PTZ_CGI_PATH, cgiParameters, ct).makeVoid();
    }
}
