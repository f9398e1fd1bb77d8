package com.dortedex.mobileapps.rtspclient.lib;

import com.dortedex.lib.log.AxisLog;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

/**
 * Wraps one native RTSP client instance addressed by native_ptr. Every call checks for the
 * UNINITIALIZED sentinel first and returns a default value instead of passing it to native code.
 */
public class NativeRtspClient {
    /**
     * Represents a zero error or success resposne.
     */
    private static final int SUCCESS = 0;
    /**
     * Represents uninitialized native pointer.
     */
    private static long UNINITIALIZED = Long.MIN_VALUE;
    private final Collection<ProgressChangedListener> progressListeners = new HashSet<ProgressChangedListener>();
    private final Object nativePtrLock = new Object();

    static {
        try {
            System.loadLibrary("ffmpeg-wrapper");
        } catch (Exception | UnsatisfiedLinkError e) {
            AxisLog.e(NativeRtspClient.class.getName(),"Unable to load native ffmpeg-wrapper.");
        }
    }

    /**
     * Store the pointer to the C instance of rtspclient.
     */
    private long native_ptr = UNINITIALIZED;

    /**
     * Opens a stream.
     *
     * @param url                      - The url of the stream.
     * @param rtspTransportType        - The transport which should be used for RTP streams.
     * @param positionInSeconds        - The start position in the stream, in seconds.
     * @param onlyUseRtspAuthorization - Whether only RTSP authentication should be used.
     * @return {@code true}, if the stream was opened, else {@code false}.
     */
    public boolean openStream(String url,String rtspTransportType,long positionInSeconds, boolean onlyUseRtspAuthorization){
        Map<String, String> additionalHeaders = null;
        return openStream(url, rtspTransportType, additionalHeaders, positionInSeconds, onlyUseRtspAuthorization);
    }


    /**
     * Opens a stream.
     *
     * @param url                      - The url of the stream.
     * @param rtspTransportType        - The transport which should be used for RTP streams.
     * @param additionalHeaders        - Additional headers for RTSP request
     * @param positionInSeconds        - The start position in the stream, in seconds.
     * @param onlyUseRtspAuthorization - Whether only RTSP authentication should be used.
     * @return {@code true}, if the stream was opened, else {@code false}.
     */
    public boolean openStream(String url,String rtspTransportType,Map<String, String> additionalHeaders,long positionInSeconds, boolean onlyUseRtspAuthorization){
       return openStream(url, rtspTransportType, additionalHeaders, positionInSeconds, onlyUseRtspAuthorization,
               null, null, null, false);
    }

    /**
     * Opens a stream.
     *
     * @param url                      - The url of the stream.
     * @param rtspTransportType        - The transport which should be used for RTP streams.
     * @param additionalHeaders        - Additional headers for RTSP request
     * @param positionInSeconds        - The start position in the stream, in seconds.
     * @param onlyUseRtspAuthorization - Whether only RTSP authentication should be used.
     * @param certFilepath             - Optional, can be null. Filepath to a file (.pem) containing an client-certicate
     *                                 Used to enable two way ssl handshake.
     * @param keyFilepath              - Optional, can be null. Filepath to a file containing the private key.
     *                                 Used to enable two way ssl handshake.
     * @param caFilepath               - Optional, can be null. Filepath to a file (.pem) containing a ca certificate bundle.
     *                                 Used to verify that the server certificate is issued by a trusted CA.
     * @param enableTLSVerify          - Enables TLS verification.
     * @return {@code true}, if the stream was opened, else {@code false}.
     */
    public boolean openStream(String url,String rtspTransportType,Map<String, String> additionalHeaders,long positionInSeconds, boolean onlyUseRtspAuthorization, String certFilepath,String keyFilepath, String caFilepath, boolean enableTLSVerify){
        // Each call replaces native_ptr with a new instance. closeStream must run before opening
        // again, or the earlier instance is never destroyed.
        native_ptr = nativeNewRtspClientInstance();

        // Only a returned value equal to UNINITIALIZED counts as a failed allocation here.
        if(!isInitialized()){
            return false;
        }

        String additionalHeadersString = generateHeaderString(additionalHeaders);

        final int result = nativeOpenStream(url, rtspTransportType, positionInSeconds, onlyUseRtspAuthorization,additionalHeadersString, certFilepath, keyFilepath, caFilepath, enableTLSVerify,native_ptr);

        // On failure native_ptr keeps the new instance, so closeStream is still needed to free it.
        if(result != SUCCESS){
            AxisLog.d("ContentValues", "Failed to open stream:"+getErrorMessageForCode(result));
            return false;
        }
        return true;
    }

    /**
     * This method converts the a String, String map of aditional headers into a single String of them.
     * Each header name-value pair is separated by "\r\n", without a trailing separator.
     *
     * @param headers - Map with the aditional headers
     * @return the formated String, or an empty String if there are no headers.
     */
    private String generateHeaderString(Map<String, String> headers) {
        // Null and empty both give "", so the native side always receives a string, never null.
        if(headers == null || headers.isEmpty()){
            return "";
        }
        StringBuilder headerBuilder = new StringBuilder();
        for(Map.Entry<String, String> entry: headers.entrySet()){
            headerBuilder.append(String.format("%s: %s\r\n", entry.getKey(), entry.getValue()));
        }
        // Drops the trailing separator: {"A":"1","B":"2"} becomes "A: 1\r\nB: 2". Header order
        // follows the map's iteration order.
        int end = headerBuilder.lastIndexOf("\r\n");
        return headerBuilder.substring(0, end);
    }

    /**
     * Returns the resolution of the video of the current stream.
     *
     * @return the resolution of the video, or null if not initialized.
     */
    public int[] getVideoResolution() {
        if(!isInitialized()){
            return null;
        }
        return nativeGetVideoResolution(native_ptr);
    }

    /**
     * Reads the next frame of the stream.
     *
     * @return {@link MediaFrame}, the new frame, or null if not initialized.
     */
    public MediaFrame readFrame(){
        if(!isInitialized()){
            return null;
        }
       return nativeReadFrame(native_ptr);
    }

    /**
     * Get the configuration data(SPS and PPS) for the video-stream.
     *
     * @return - the configuration data for the video-stream, or null if not available,
     * e.g if the connection has not been established.
     */
    public byte[] getVideoConfigurationData(){
        if(!isInitialized()){
            return null;
        }
        return nativeGetVideoConfigurationData(native_ptr);
    }

    /**
     * Returns the audio config data(Codec parameters) if available.
     *
     * @return - the configuration data for the audio-stream, or null if not available,
     * e.g if the connection has not been established.
     */
    public byte[] getAudioConfigurationData() {
        if (!isInitialized()) {
            return null;
        }
        return nativeGetAudioConfigurationData(native_ptr);
    }

    /**
     * Close the stream and free the native client instance.
     */
    public void closeStream(){
        //Lock on the object before any call to nativeclosestream.
        synchronized (nativePtrLock) {
            if(!isInitialized()){
                return;
            }
            // First we close the stream.
            nativeCloseStream(native_ptr);
            nativeDestroyRtspClient(native_ptr);
            // Resetting the pointer makes a repeated closeStream, or a later cancel, a no-op.
            native_ptr = UNINITIALIZED;
        }
    }

    /**
     * Pause the stream.
     *
     * @return SUCCESS on success, -1 if not initialized, else the native result code.
     */
    public int pauseStream() {
        if(!isInitialized()){
            // -1 stands for a missing instance here, separate from the native result codes.
            return -1;
        }
        return nativePauseStream(native_ptr);
    }

    /**
     * Resumes the stream.
     */
    public void resumeStream() {
        if(!isInitialized()){
            return;
        }
        nativeResumeStream(native_ptr);
    }

    /**
     * Returns an object which containg the time base information for the video stream.
     *
     * @return {@link RtspStreamTimeInfo}, which containg the time base information for the video stream.
     */
    public RtspStreamTimeInfo getVideoTimeBaseInfo() {
        if(!isInitialized()){
            return null;
        }
        return nativeGetVideoTimeBaseInfo(native_ptr);
    }

    /**
     * Returns an object which containg the time base information for the audio stream.
     *
     * @return {@link RtspStreamTimeInfo}, which containg the time base information for the audio stream.
     */
    public RtspStreamTimeInfo getAudioTimeBaseInfo() {
        if(!isInitialized()){
            return null;
        }
        return nativeGetAudioTimeBaseInfo(native_ptr);
    }

    /**
     * Exports a clip starting from the given position to a specified location.
     *
     * @param rtspUrl                  - the rtsp url in which to open the stream from.
     * @param rtspTransport            - The rtsp stream transport type, UDP or Tcp.
     * @param additionalHeaders        - Additional headers for RTSP request
     * @param exportPath               - the path where the clip is saved.
     * @param positionInSeconds        - The start position for the clip, expressed in seconds.
     * @param durationInSeconds        - The duration for the clip, expressed in seconds.
     * @param onlyUseRtspAuthorization - Whether only RTSP authentication should be used.
     * @return The result of the operation, -1 if not initialized, else the native result code.
     * Zero indicates no error.
     */
    public int exportClip(String rtspUrl, String rtspTransport, Map<String, String> additionalHeaders, String exportPath, long positionInSeconds, long durationInSeconds, boolean onlyUseRtspAuthorization) {
        // Like openStream, this replaces native_ptr with a new instance and does not free it. Call
        // closeStream afterwards.
        native_ptr = nativeNewRtspClientInstance();

        if(!isInitialized()){
            return -1;
        }

        String headerString = generateHeaderString(additionalHeaders);
        // The native call writes the clip to exportPath and returns 0 on success.
        return nativeExportClip(rtspUrl, rtspTransport, exportPath, positionInSeconds, durationInSeconds, onlyUseRtspAuthorization, headerString,native_ptr);
    }

    /**
     * Tries to cancel the rtsp client, i.e. should have no effect if called after the stream has been closed.
     */
    public void cancel() {
        //Lock on the object before any native call.
        synchronized (nativePtrLock) {
            if(!isInitialized()){
                return;
            }
            nativeCancel(native_ptr);
        }
    }

    /**
     * Returns the name of the video codec.
     *
     * @return returns the name of the video codec or null if not initialized.
     */
    public String getVideoCodecName() {

        if(!isInitialized()){
            return null;
        }
        return nativeGetVideoCodecName(native_ptr);
    }

    /**
     * Returns true if stream has audio
     *
     * @return if audio exists then true , else false.
     */
    public boolean streamHasAudio() {
        if(!isInitialized()){
            return false;
        }

        // Only a native result of exactly 1 means audio. Any other value is reported as no audio.
        return nativeStreamHasAudio(native_ptr)==1;
    }

    /**
     * Returns an AudioParameter object containing it's parameters
     * @return the audio parameters, or null if not available.
     */
    public AudioParameters getAudioParameters() {
        if (!isInitialized()) {
            return null;
        }
        int[] props = nativeGetAudioParameters(native_ptr);

        // A null from native is passed on as null instead of building parameters from it.
        if (props == null) {
            return null;
        }

        return new AudioParameters(props);
    }

    /**
     * Registers new ProgressListener
     *
     * @param progressChangedListener the listener to add.
     */
    public void registerProgressListener(ProgressChangedListener progressChangedListener) {
        // Listeners are kept in a HashSet, so adding the same listener twice keeps one entry.
        // Notification order is unspecified.
        this.progressListeners.add(progressChangedListener);
    }

    public void unregisterProgressListener(ProgressChangedListener progressChangedListener) {
        this.progressListeners.remove(progressChangedListener);
    }

    /*
      * Forwards the progress to all registered listeners.
      */
    public void notifyProgress(double progress) {
        // A listener must not register or unregister from inside onProgressChanged. Changing the
        // set during this loop throws ConcurrentModificationException.
        for (ProgressChangedListener progressChangedListener : progressListeners) {
            progressChangedListener.onProgressChanged(progress);
        }
    }

    /**
     * Codes -9 to -7 are this client's own. Any other code is looked up as an FFmpeg result
     * through the native side.
     */
    public String getErrorMessageForCode(int code){

        switch (code) {
            case -9:
                return "A stream is already opened.";
            case -8:
                return "Could not find index for video stream.";
            case -7:
                return "Could not read stream information. Resolution will be 0x0.";
            default: {
                String errorMessage = nativeGetAvResultCodeMessage(code);
                return "FFMPEG result :" + errorMessage;
            }
        }
    }

    /**
     * Checks whether a native client instance exists.
     */
    private boolean isInitialized(){
        // The sentinel is Long.MIN_VALUE, so a pointer with that exact value is treated as absent.
        if(native_ptr == UNINITIALIZED){
            AxisLog.v("Native RTSP Client is not initialized. The stream is already closed or open stream was not successfully called?");
            return false;
        }
        return true;
    }

    /**
     * Enables internal debug prints.
     */
    public static native void nativeEnableDebug();

    /**
     * Disables internal debug prints.
     */
    public static native void nativeDisableDebug();

    /**
     * Returns a pointer to the native rtsp client.
     */
    private static native long nativeNewRtspClientInstance();

    private native int nativeOpenStream(String rtspUrl, String rtspTransportType, long positionInSeconds, boolean onlyUseRtspAuthorization, String additionalRtspHeadersString, String certFilepath, String keyFilepath, String caFilepath, boolean enableTLSVerify, long nativePtr);

    private native int[] nativeGetVideoResolution(long nativePtr);

    private native MediaFrame nativeReadFrame(long nativePtr);

    private native byte[] nativeGetVideoConfigurationData(long nativePtr);

    private native byte[] nativeGetAudioConfigurationData(long nativePtr);

    private native void nativeCloseStream(long nativePtr);

    private native int nativePauseStream(long nativePtr);

    private native void nativeResumeStream(long nativePtr);

    private native RtspStreamTimeInfo nativeGetVideoTimeBaseInfo(long nativePtr);

    private native RtspStreamTimeInfo nativeGetAudioTimeBaseInfo(long nativePtr);

    private native int nativeExportClip(String rtspUrl, String rtspTransport, String exportPath, long positionInSeconds, long durationInSeconds, boolean onlyUseRtspAuthorization, String additionalRtspHeadersString, long native_ptr);

    private native void nativeCancel(long nativePtr);

    private native String nativeGetVideoCodecName(long nativePtr);

    private native String nativeGetAvResultCodeMessage(int avResult);

    /**
     * Retrieves the message for a FFMPEG specific code.
     *
     * @param avResult - the code to retrieve the message for.
     * @return the FFMPEG error message.
     */
    private static native String nativeGetAvResultCodeMessage(int avResult, long nativepointer);

    /**
     * Returns 1 if stream has audio
     *
     * @return 1 if audio exists.
     */
    private native int nativeStreamHasAudio(long nativePtr);

    /**
     * Frees the instance. Here it is called only after nativeCloseStream, under nativePtrLock.
     */
    private static native void nativeDestroyRtspClient(long nativePtr);

    /**
     * Returns parameters of the audio stream
     *
     * @return paramList with parameters
     * index 0 = sample rate
     * index 1 = bitrate
     * index 2 = number of channels
     * index 3 = codec id
     */
    private native int[] nativeGetAudioParameters(long nativePtr);
}
