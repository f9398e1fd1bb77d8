/*
 * Two rule classes are checked in isolation, with no shared state between the tests. NameValidator
 * is given a site name under edit plus the list of all site names, and classifies a candidate as
 * blank, holding forbidden characters, duplicating another site or unchanged.
 * StreamProfileParametersParser splits a stream profile's "key=value&…" string into a map. After
 * some values change it builds the string again, and the expected string shows untouched settings
 * keep their places.
 */
package com.dortedex.acc.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dortedex.acc.device.streamprofile.StreamProfileParametersParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationRulesTest {

    @Test
    public void nameValidatorRejectsBlankSemicolonAndOtherSitesNames() {
        // The list includes the name under edit, so the duplicate check has to tell the original
        // apart from the other sites.
        List<String> siteNames = new ArrayList<>(Arrays.asList("Office", "Home"));
        NameValidator validator = new NameValidator("Office", siteNames);

        assertTrue(validator.isEmpty(" \t"));
        // A semicolon is rejected while the comma and space in the next line pass, so the
        // forbidden set is narrower than punctuation in general.
        assertTrue(validator.containsInvalidCharacters("Home;2"));
        assertFalse(validator.containsInvalidCharacters("Home, 2"));
        assertTrue(validator.doesAlreadyExist("Home"));
        // The name being edited is no duplicate of itself, only unchanged.
        assertFalse(validator.doesAlreadyExist("Office"));
        assertTrue(validator.isSameAsOriginal("Office"));
        // The comparison with the original is case-sensitive: a change of case alone counts as a
        // new name.
        assertFalse(validator.isSameAsOriginal("office"));
    }

    @Test
    public void streamProfileParametersSplitMergeAndBuildInOrder() {
        Map<String, String> parameters = StreamProfileParametersParser.splitStreamProfileParameters(
                "videocodec=h264&resolution=1920x1080&fps=15&compression=30");
        assertEquals("1920x1080", parameters.get("resolution"));

        // A frame rate of 0 is written back like any other value rather than being dropped from
        // the rebuilt string.
        parameters.put("fps", "0");
        parameters.put("resolution", "1280x720");
        // Settings the app does not touch stay as the camera had them, in their place.
        assertEquals("videocodec=h264&resolution=1280x720&fps=0&compression=30",
                StreamProfileParametersParser.buildStreamProfileParameters(parameters));
        // A null parameter string yields an empty map instead of an exception.
        assertTrue(StreamProfileParametersParser.splitStreamProfileParameters(null).isEmpty());
    }
}
