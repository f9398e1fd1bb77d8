/*
 * Key names for the device's StreamProfile parameter group: unindexed ".S." keys for a profile
 * being added, a "%d" pattern for reading existing profile names, and the template value passed
 * when adding.
 */
package com.dortedex.acc.setup.installation.streamprofiles;

public final class StreamProfileParamApi {
    static final String PARAM_VALUE_STREAM_PROFILE = "StreamProfile";
    public static final String PARAM_STREAM_PROFILE = PARAM_VALUE_STREAM_PROFILE;

    static final String PARAM_STREAM_PROFILE_S_NAME = PARAM_STREAM_PROFILE + ".S.Name";
    static final String PARAM_STREAM_PROFILE_S_DESCRIPTION = PARAM_STREAM_PROFILE + ".S.Description";
    static final String PARAM_STREAM_PROFILE_S_PARAMETERS = PARAM_STREAM_PROFILE + ".S.Parameters";

    /**
     * Formatted with a slot index, so an index of 2 gives "StreamProfile.S2.Name".
     */
    static final String PARAM_STREAM_PROFILE_SD_NAME = PARAM_STREAM_PROFILE + ".S%d.Name";

    static final String PARAM_VALUE_TEMPLATE_STREAM_PROFILE = "streamprofile";
}
