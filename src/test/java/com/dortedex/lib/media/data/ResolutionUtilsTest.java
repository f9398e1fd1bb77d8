/*
 * Checks parsing of "WxH" strings and of analog format names paired with a video standard. It also
 * checks building a resolution from an aspect ratio and a pixel count, including how those values
 * compare and hash.
 */
package com.dortedex.lib.media.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class ResolutionUtilsTest {

    @Test
    public void parsesDigitalAndAnalogResolutions() {
        Resolution vga = ResolutionUtils.parseResolution("640x480");
        assertEquals(640, vga.getWidth());
        assertEquals(480, vga.getHeight());
        assertEquals("640x480", ResolutionUtils.resolutionString(vga));
        // Both numbers are required, and only a lowercase x separates them.
        assertNull(ResolutionUtils.parseResolution("x480"));
        assertNull(ResolutionUtils.parseResolution("640X480"));

        // Format names and standards match regardless of case. A missing standard, an unknown
        // standard or an unknown name gives null.
        assertEquals(new Resolution(704, 576), ResolutionUtils.parseResolution("4CIF", "pal"));
        assertEquals(new Resolution(704, 480), ResolutionUtils.parseResolution("4cif", "NTSC"));
        assertNull(ResolutionUtils.parseResolution("4cif"));
        assertNull(ResolutionUtils.parseResolution("4cif", "secam"));
        assertNull(ResolutionUtils.parseResolution("8cif", "pal"));
    }

    @Test
    public void resolutionFromAspectRatioIsAValueWithItsRatio() {
        // For 16:9 with 921600 pixels: 16 × 9 × k² = 921600 gives k² = 6400 and k = 80, so the
        // size is 16 × 80 by 9 × 80, that is 1280 by 720.
        Resolution hd = ResolutionUtils.resolution("16:9", 921600);
        assertEquals(new Resolution(new int[]{1280, 720}), hd);
        assertEquals(AspectRatio.SIXTEEN_BY_NINE, hd.getAspectRatio());
        assertEquals(921600, hd.getPixelCount());
        assertEquals("1280x720", hd.toString());
        // A zero or missing part of the ratio gives null instead of a resolution.
        assertNull(ResolutionUtils.resolution("16:0", 921600));
        assertNull(ResolutionUtils.resolution("16:", 921600));

        Set<Resolution> distinct = new HashSet<>();
        distinct.add(new Resolution(1280, 720));
        distinct.add(hd);
        distinct.add(new Resolution(720, 1280));
        // Equal sizes built in different ways collapse to one set entry, while 720x1280 stays
        // distinct because width and height order matters.
        assertEquals(2, distinct.size());
    }
}
