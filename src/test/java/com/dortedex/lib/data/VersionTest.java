package com.dortedex.lib.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Parcel;

import java.util.IllegalFormatException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VersionTest {

    @Test
    public void parsesFirmwareVersionsAndOrdersThemNumerically() {
        assertEquals(new Version(5, 70), Version.fromString("5.70"));
        assertEquals(new Version(9, 80, 1, 0, ""), Version.fromString(" 9.80.1 "));
        assertEquals(new Version(10, 12, 114, 2, ""), Version.fromString("10.12.114_2"));
        assertEquals(new Version(6, 50, 5, 3, "-beta"), Version.fromString("6.50.5.3-beta"));
        assertEquals(Version.fromString("5.50"), Version.fromString("5.50.0"));

        // Numbers compare as numbers: 10.x is newer than 9.x, 5.100 newer than 5.70.
        assertTrue(Version.fromString("10.12").compareTo(Version.fromString("9.80.3.8")) > 0);
        assertTrue(Version.fromString("5.100").isGreaterThanOrEqual(new Version(5, 70)));
        assertTrue(Version.fromString("5.50.5").isGreaterThanOrEqual(Version.fromString("5.50.5")));
        assertFalse(Version.fromString("5.50.4.9").isGreaterThanOrEqual(Version.fromString("5.50.5")));
        assertTrue(Version.fromString("10.12.114_2").compareTo(Version.fromString("10.12.114")) > 0);

        for (String bad : new String[]{"", "five", "5", "v5.70"}) {
            try {
                Version.fromString(bad);
                fail("parsed " + bad);
            } catch (IllegalFormatException expected) {
                // VmdSupport turns this into an invalid server response.
            }
        }
    }

    @Test
    public void unknownVersionSortsLastAndSurvivesItsTextForm() {
        Version unknown = Version.UNKNOWN_VERSION;
        assertSame(unknown, Version.fromStringAllowUnknownVersion(null));
        assertSame(unknown, Version.fromStringAllowUnknownVersion(unknown.getAsString()));
        assertEquals(new Version(7, 10), Version.fromStringAllowUnknownVersion("7.10"));

        assertTrue(unknown.isGreaterThanOrEqual(Version.fromString("99.99.99")));
        assertFalse(Version.fromString("99.99.99").isGreaterThanOrEqual(unknown));
        assertEquals(0, unknown.compareTo(Version.UNKNOWN_VERSION));
        assertTrue(Version.ZERO_VERSION.compareTo(new Version(0, 1)) < 0);

        // DeviceInstallationInstruction parcels a version as its text.
        Version known = Version.fromString("10.12.114_2");
        assertEquals(known, Version.fromStringAllowUnknownVersion(known.getAsString()));
    }

    @Test
    public void parcelsKnownAndUnknownVersionsAmongOtherFields() {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(Version.fromString("9.80.1"), 0);
        parcel.writeParcelable(Version.UNKNOWN_VERSION, 0);
        parcel.writeInt(42);
        parcel.setDataPosition(0);

        assertEquals(Version.fromString("9.80.1"), parcel.readParcelable(Version.class.getClassLoader()));
        assertSame(Version.UNKNOWN_VERSION, parcel.readParcelable(Version.class.getClassLoader()));
        assertEquals(42, parcel.readInt());
        parcel.recycle();
        assertNotEquals(Version.ZERO_VERSION, Version.UNKNOWN_VERSION);
    }
}
