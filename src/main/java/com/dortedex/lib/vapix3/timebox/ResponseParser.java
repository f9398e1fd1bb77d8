/*
 * Decodes a recording list response body as UTF-8 and reads it with the Simple XML Persister into
 * a list of Recording entries. Read failures and a missing list both surface as
 * InvalidServerResponseVapixException.
 */
package com.dortedex.lib.vapix3.timebox;

import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.timebox.xml.recording.list1.Recording;
import com.dortedex.lib.vapix3.timebox.xml.recording.list1.RecordingList;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.simpleframework.xml.core.Persister;

class ResponseParser {

    static List<Recording> parseEventListXml(byte[] xmlData)
            throws InvalidServerResponseVapixException {
        String xmlString = new String(xmlData, StandardCharsets.UTF_8);
        List<Recording> result = null;
        try {
            RecordingList recordingList = new Persister().read(RecordingList.class, xmlString);
            // A missing root, recordings element or inner list leaves result null; a list that is
            // present but empty is still returned below.
            if (recordingList != null && recordingList.getRecordings() != null &&
                    recordingList.getRecordings().getRecordingList() != null) {
                result = recordingList.getRecordings().getRecordingList();
            }
        } catch (Exception e) {
            // Any exception from the reader is wrapped, keeping it as the cause.
            throw new InvalidServerResponseVapixException(e);
        }
        if (result != null) {
            return result;
        }
        throw new InvalidServerResponseVapixException("Empty or null list of recordings");
    }
}
