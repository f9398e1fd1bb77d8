package com.dortedex.lib.vapix3.audio

object RequestBuilder {

    private const val AUDIO_TRANSMIT_MODE_KEY = "audiotransmitmode"
    private const val AUDIO_TRANSMIT_MODE_LIVE_VALUE = "live"

    /**
     * Returns an Map required for an HTTP Uri query parameter to support
     * the provided streaming mode.
     * - True: Continuous streaming
     * - False: Normal streaming
     *
     * @param isContinuousStream the boolean which represents the mode required.
     * @return  an empty Map or a one item map holding the parameter and it's value
     */
    fun getQueryParameters(isContinuousStream: Boolean) = if (isContinuousStream)
        /**
         * Continuous mode adds audiotransmitmode=live; normal mode sends no parameter at all
         * rather than another value.
         */
        mapOf(AUDIO_TRANSMIT_MODE_KEY to AUDIO_TRANSMIT_MODE_LIVE_VALUE)
    else mapOf()

}
