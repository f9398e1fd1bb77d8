/*
 * RecordingStatusDbConverter turns a switch state into the database form of a RecordingStatus,
 * which is its integer value as a string. The test parses that string back, and also checks that
 * RecordingStatus.valueOf maps 3 to NO_ACTION_RULE and the unknown value 7 to null.
 */
package com.dortedex.acc.configuration.camera.actionrules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dortedex.acc.enums.RecordingStatus;

import org.junit.Test;

public class RecordingStatusDbConverterTest {

    @Test
    public void switchStateIsStoredAsEnabledOrDisabledAndReadBack() {
        // The round trip is string to int to enum: converting true must give the ENABLED value and
        // false the DISABLED value.
        assertEquals(RecordingStatus.ENABLED, RecordingStatus.valueOf(Integer.parseInt(RecordingStatusDbConverter.convert(true))));
        assertEquals(RecordingStatus.DISABLED, RecordingStatus.valueOf(Integer.parseInt(RecordingStatusDbConverter.convert(false))));
        assertEquals(RecordingStatus.NO_ACTION_RULE, RecordingStatus.valueOf(3));
        assertNull(RecordingStatus.valueOf(7));
    }
}
