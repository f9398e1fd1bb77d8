/*
 * Reads the stored light-control support parameter for one device and reports whether it says yes.
 * A device with no such parameter counts as unsupported.
 */
package com.dortedex.acc.device.lightcontrol;

import android.content.ContentResolver;

import com.dortedex.acc.database.DeviceParamDatabaseReader;

import java.text.ParseException;
import java.util.Map;

public class LightControlDatabaseFetcher {
    public static boolean isLightControlSupported(ContentResolver contentResolver, String deviceId) {
        Map<String, String> paramsMap = new DeviceParamDatabaseReader(contentResolver)
                .fetchParamsMapFromDatabase(deviceId, LightControlParser.LIGHT_CONTROL_PARAMETERS);

        try {
            return LightControlParser.parseLightControlSupport(paramsMap);
        } catch (ParseException e) {
            // parseLightControlSupport throws only when the parameter is absent from the fetched
            // map, so absence means no support.
            return false;
        }
    }
}
