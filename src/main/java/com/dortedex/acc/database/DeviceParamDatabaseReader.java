package com.dortedex.acc.database;

import android.content.ContentResolver;
import android.database.Cursor;
import android.text.TextUtils;

import com.dortedex.acc.device.producttype.ProductType;
import com.dortedex.acc.device.producttype.ProductTypeParser;
import com.dortedex.acc.device.resolution.ResolutionParser;
import com.dortedex.acc.device.videosource.VideoSourceParser;
import com.dortedex.acc.setup.multiportmultiview.MultiPortMultiViewStatus;
import com.dortedex.acc.setup.multiportmultiview.MultiPortMultiViewStatusSimplifiedParser;
import com.dortedex.lib.media.data.Resolution;
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class responsible reading device parameters from database.
 */
public class DeviceParamDatabaseReader {

    private final ContentResolver contentResolver;

    public DeviceParamDatabaseReader(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    /**
     * Get all parameters related to video sources and parse the number of video sources.
     */
    public int getNumberOfVideoSources(String serialNumber) {
        Map<String, String> paramsMap = fetchParamsMapFromDatabase(serialNumber,
                VideoSourceParser.VIDEO_SOURCE_PARAMETERS);
        return VideoSourceParser.parseNumberOfVideoSources(paramsMap);
    }

    /**
     * Get all parameters needed by MultiPortMultiViewStatus model and parse it.
     */
    public MultiPortMultiViewStatus getMultiPortMultiViewStatus(String serialNumber) {
        Map<String, String> paramsMap = fetchParamsMapFromDatabase(serialNumber,
                MultiPortMultiViewStatusSimplifiedParser.MULTI_PORT_MULTI_VIEW_PARAMETERS);
        try {
            return MultiPortMultiViewStatusSimplifiedParser
                    .parseMultiPortMultiViewStatus(paramsMap);
        } catch (InvalidServerResponseVapixException e) {
            // A status the parser rejects is returned as null, so callers must handle a missing
            // status.
            return null;
        }
    }

    /**
     * Get all parameters related to resolution and parse them.
     */
    public Map<Resolution, String> getSupportedResolutions(String serialNumber,
                                                           int videoSource) {
        Map<String, String> resolutionParams = fetchParamsMapFromDatabase(serialNumber,
                ResolutionParser.RESOLUTION_PARAMETERS);
        return ResolutionParser.parseResolutions(resolutionParams, videoSource);
    }

    /**
     * Get all parameters related to product type and parse it
     */
    public ProductType getProductType(String serialNumber) {
        Map<String, String> paramsMap = fetchParamsMapFromDatabase(serialNumber,
                ProductTypeParser.PRODUCT_TYPE_PARAMETERS);
        return ProductTypeParser.parseProductType(paramsMap);
    }

    /**
     * Builds a name-to-value map from rows holding param_name and param_value columns. A null or
     * empty cursor gives an empty map. A repeated name keeps the value from the last row. The
     * cursor is not closed here.
     */
    public Map<String, String> paramCursorToMap(Cursor cursor) {
        Map<String, String> resultsMap = new HashMap<>();
        if (cursor != null) {
            // On an empty cursor this leaves the position after the last row, so the loop body
            // never runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String paramName = cursor.getString(cursor.getColumnIndex("param_name"));
                String paramValue = cursor.getString(cursor.getColumnIndex("param_value"));
                resultsMap.put(paramName, paramValue);
                cursor.moveToNext();
            }
        }
        return resultsMap;
    }

    public Map<String, String> fetchParamsMapFromDatabase(String serialNumber, Collection<String> paramNames) {
        // With no names the selection would contain "()", which is not valid SQL, so return before
        // querying. The returned map cannot be modified.
        if (paramNames.size() == 0) {
            return Collections.emptyMap();
        }
        // For two names: "serial_number = ? AND (param_name = ? OR param_name = ?)" with args
        // [serial, name1, name2].
        String selection = createSelectionStringForFetchingParameters(paramNames.size());
        String[] selectionArgs = createSelectionArgsForFetchingParameters(serialNumber, paramNames);
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(Contract.DEVICE_PARAM.CONTENT_URI, null, selection, selectionArgs, null);
            return paramCursorToMap(cursor);
        } finally {
            // The cursor is closed even if building the map throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Generates exactly as many selections as there are parameters.
     * @param arraySize Number of parameters to get to be included in selection
     * @return SQL selection string
     */
    private String createSelectionStringForFetchingParameters(int arraySize) {
        String paramNameSelections = TextUtils.join(" OR ", Collections.nCopies(arraySize, "param_name = ?"));
        // The parentheses keep the serial filter on every OR branch, because AND binds tighter
        // than OR.
        return "serial_number = ? AND (" + paramNameSelections + ")";
    }

    /**
     * Need to include serial number, plus each parameter to be included
     * @param serialNumber Serial number of device
     * @param paramNames   Collection of strings to be included in args
     * @return Array of strings to be used as args
     */
    private String[] createSelectionArgsForFetchingParameters(String serialNumber, Collection<String> paramNames) {
        List<String> selectionArgs = new ArrayList<>(paramNames.size() + 1);
        // The serial number goes first to match the first placeholder. Names follow in the
        // collection's iteration order, one per "param_name = ?".
        selectionArgs.add(serialNumber);
        selectionArgs.addAll(paramNames);
        return selectionArgs.toArray(new String[0]);
    }

}
