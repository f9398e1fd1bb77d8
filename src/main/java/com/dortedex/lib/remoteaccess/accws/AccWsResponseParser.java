/*
 * Converts JSON replies from the Acc WS service into typed results such as host names, certificate
 * bytes, a user, OAuth credentials, a save date and a blob. Most fields go through
 * getJsonValueIgnoreCase. It tries the exact key first, then any key that is equal when case is
 * ignored, and it throws AccWsServerResponseException when none matches. The typed readers wrap
 * that lookup with toString or with a cast to Number. Replies that carry a Status field are
 * accepted only when it equals 1.
 */
package com.dortedex.lib.remoteaccess.accws;

import android.util.Base64;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.accws.data.AccWsSiteResources;
import com.dortedex.lib.remoteaccess.accws.data.Blob;
import com.dortedex.lib.remoteaccess.accws.data.OAuthCredentials;
import com.dortedex.lib.remoteaccess.accws.data.UnilUser;

import java.util.Collections;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AccWsResponseParser {
	
	private AccWsResponseParser() { }
	
	static String parseAccWsGetSaltResponse(final JSONObject jsonObject) throws AccWsServerResponseException {
		return getJsonStringIgnoreCase(jsonObject, "salt");
	}

	static AccWsSiteResources parseAccWsGetSiteResourcesResponse(final JSONObject jsonObject) throws AccWsServerResponseException {
		final String accWsHost = getJsonStringIgnoreCase(jsonObject, "Accws");
		final String oAuthHost = getJsonStringIgnoreCase(jsonObject, "Oauth");
		
		return new AccWsSiteResources(accWsHost, oAuthHost);
	}

	static byte[] parseAccWsCreateCertificateResponse(final JSONObject jsonObject) throws AccWsServerResponseException {
		// The Certificate value is Base64 text, and Android's Base64.decode throws
		// IllegalArgumentException on malformed input, which is not wrapped here.
		return Base64.decode(getJsonStringIgnoreCase(jsonObject, "Certificate"), Base64.DEFAULT);
	}

	static UnilUser parseAccWsU3aAddUserResponse(final JSONObject jsonObject) throws AccWsServerResponseException {
		final Integer responseStatus = getJsonIntIgnoreCase(jsonObject, "Status");
		final String username = getJsonStringIgnoreCase(jsonObject, "Username");
		// This is read as text, so both a JSON number 42 and a string "42" give "42" before
		// parsing.
		final String userIdString = getJsonStringIgnoreCase(jsonObject, "UnilId");
		// All three fields are fetched before the status check, so a missing key fails first. Only
		// status 1 passes; Status 0, for example, throws with "response status: 0".
		if (responseStatus == null || responseStatus != 1) {
			throw new AccWsServerResponseException("Failed to add Acc WS unil user, response status: " + responseStatus);
		}

		final int userId;
		try {
			// A decimal or out-of-range id, such as "4.2" or "3000000000", makes parseInt throw,
			// and the error is rethrown as AccWsServerResponseException.
			userId = Integer.parseInt(userIdString);
		} catch (final NumberFormatException nfe) {
			throw new AccWsServerResponseException("Failed to parse Acc WS unil user id: " + userIdString);
		}
		
		return new UnilUser(userId, username);
	}

	static OAuthCredentials parseAccWsOauthLoginResponse(final JSONObject jsonObject) throws AccWsServerResponseException {
		final String token = getJsonStringIgnoreCase(jsonObject, "Token");
		final String tokenSecret = getJsonStringIgnoreCase(jsonObject, "Secret");
		return new OAuthCredentials(token, tokenSecret);
	}

	static Long parseAccWsSaveBlobResponse(final JSONObject jsonObject) throws AccWsServerResponseException {
		// Date is looked up before the status check, so a reply without Date fails on the missing
		// key even when Status is not 1.
		final Long blobSaveDate = getJsonLongIgnoreCase(jsonObject, "Date");
		final Integer responseStatus = getJsonIntIgnoreCase(jsonObject, "Status");
		if (responseStatus == null || responseStatus != 1) {
			throw new AccWsServerResponseException("Failed to save blob, response status: " + responseStatus);
		}
		return blobSaveDate;
	}
	
	public static Blob parseAccWsGetBlobResponse(final JSONObject jsonObject) throws AccWsServerResponseException {
		if (jsonObject == null) {
			throw new AccWsServerResponseException("Empty response for GetBlob request");
		}
		
		final String blobString;
		final Long blobSaveDate;
		try {
			// isNull checks the exact key "Date" and is true when the key is absent or JSON null,
			// which gives a null date. Otherwise the case-insensitive lookup is used.
			blobSaveDate = (jsonObject.isNull("Date"))? null : getJsonLongIgnoreCase(jsonObject, "Date");
			blobString = jsonObject.getString("Blob");
		} catch (final JSONException e) {
			throw new AccWsServerResponseException("Failed to parse blob data in GetBlob request");
		}

		// The literal text "null" yields a Blob with no data and an empty map instead of an
		// exception.
		if ("null".equals(blobString)) {
			AxisLog.w("Blob data in GetBlob response is null");
			return new Blob(blobSaveDate, null, Collections.emptyMap());
		} 
		
		try {
			// JSON errors from Blob.fromJsonCertificates are rethrown with the JSONException as
			// cause.
			return Blob.fromJsonCertificates(blobSaveDate, blobString);
		} catch (final JSONException e) {
			throw new AccWsServerResponseException(e);
		}
	}
	
	private static Integer getJsonIntIgnoreCase(final JSONObject object, final String key) throws AccWsServerResponseException {
		final Number n = getJsonNumberIgnoreCase(object, key);
		// intValue narrows the number, so a Double 3.9 becomes 3.
		return (n == null)? null : Integer.valueOf(n.intValue());
	}

	private static Long getJsonLongIgnoreCase(final JSONObject object, final String key) throws AccWsServerResponseException {
		final Number n = getJsonNumberIgnoreCase(object, key);
		return (n == null)? null : Long.valueOf(n.longValue());
	}
	
	private static Number getJsonNumberIgnoreCase(final JSONObject object, final String key) throws AccWsServerResponseException {
		// A value that is not a Number, such as the string "1" or JSON null, makes this cast throw
		// ClassCastException instead of the checked exception.
		return (Number) getJsonValueIgnoreCase(object, key);
	}

	private static String getJsonStringIgnoreCase(final JSONObject object, final String key) throws AccWsServerResponseException {
		// Any value type is accepted: a number 5 becomes "5" and JSON null becomes "null".
		return getJsonValueIgnoreCase(object, key).toString();
	}

	private static Object getJsonValueIgnoreCase(final JSONObject object, final String key) throws AccWsServerResponseException {

		// Try the first faster
		if (object.has(key)) {
			try {
				return object.get(key);
			} catch (final JSONException e) {
				throw new RuntimeException("Failed to find key: " + key + " in object: " + object.toString());
			}
		}

		// Do the ignore case thing
		for (final Iterator<?> iterator = object.keys(); iterator.hasNext();) {
			final String keyFound = (String) iterator.next();

			// The first key in iteration order that matches wins. If both "status" and "STATUS"
			// are present, the result depends on the order of keys().
			if (keyFound.equalsIgnoreCase(key)) {
				try {
					return object.get(keyFound);
				} catch (final JSONException e) {
					throw new RuntimeException("Failed to find key: " + key + " in object: " + object.toString());
				}
			}
		}

		// This is reached only when no key matches even with case ignored, and the whole object
		// text goes into the message.
		throw new AccWsServerResponseException("Failed to find key: " + key + " in object: " + object.toString());
	}
}
