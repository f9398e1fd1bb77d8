/*
 * Provides the two string transforms used in OAuth signing. One joins sorted parameters into
 * key=value pairs separated by ampersands, and the other percent-encodes a string one byte at a
 * time.
 */
package com.dortedex.oauth.header.complementation;

import java.nio.charset.Charset;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class OAuthUrlHelper {
    public String normalizeRequestParameters(TreeMap<String, String> parameters) {
        StringBuilder builder = new StringBuilder();

        for(Map.Entry<String, String> entry: parameters.entrySet()) {
            if(!entry.equals(parameters.firstEntry())) {
                builder.append("&");
            }

            // Keys and values are appended as given, without encoding, and an empty map yields an
            // empty string.
            builder.append(entry.getKey() + "=" + entry.getValue());
        }

        return builder.toString();
    }

    public String urlEncode(String value) {
        StringBuilder builder = new StringBuilder();

        for(byte valueByte: value.getBytes(Charset.forName("UTF-8"))){
            // Masking to 0–255 makes each non-ASCII UTF-8 byte encode separately; for example, é
            // becomes %C3%A9.
            char symbol = (char) (valueByte & 0xFF);
            if(OAuthConstants.UNRESERVED_CHARS.indexOf(symbol) != -1) {
                builder.append(symbol);
            } else {
                String escapeChar = Integer.toHexString(symbol);

                if(escapeChar.length() < 2) {
                    escapeChar = "0" + escapeChar; //specific for some values that has ASCII value between 0 and F
                }

                builder.append("%" + escapeChar.toUpperCase(Locale.getDefault()));
            }
        }

        return builder.toString();
    }
}
