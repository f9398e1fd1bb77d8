package com.dortedex.lib.media.data;

/**
 * The digital resolutions ("704x576") an analog resolution name stands for in PAL and in NTSC.
 */
class AnalogResolutionMapping {

    private final String palValue;
    private final String ntscValue;

    AnalogResolutionMapping(String palValue, String ntscValue) {
        this.palValue = palValue;
        this.ntscValue = ntscValue;
    }

    String getPalValue() {
        return palValue;
    }

    String getNtscValue() {
        return ntscValue;
    }
}
