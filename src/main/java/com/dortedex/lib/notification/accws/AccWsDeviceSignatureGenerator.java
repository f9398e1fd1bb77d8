/*
 * Computes a device signature as an HMAC-SHA1 over the text "SenderId=…&Secret=…&EventType=…",
 * keyed with the bytes decoded from a hex hash, and returns it Base64-encoded on a single line.
 * generate reads its four inputs from the map under the public key constants, builds the data
 * string, passes both to the MAC helper and encodes the result.
 */
package com.dortedex.lib.notification.accws;

import android.util.Base64;

import com.dortedex.lib.notification.DeviceSignatureGenerator;
import com.dortedex.lib.security.ByteUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class AccWsDeviceSignatureGenerator implements DeviceSignatureGenerator {

    private static final String HMAC_SHA1_ALGORITHM = "HmacSHA1";

    /**
     * Callers must fill the map under these exact keys; generate reads nothing else from it.
     */
    public static final String NS_KEY_HASH = "nsKeyHash";
    public static final String SENDER_ID = "senderId";
    public static final String SECRET = "secret";
    public static final String EVENT_TYPE = "eventType";

    @Override
    public String generate(Map<String, String> signatureParameters) {
        String nsKeyHash = signatureParameters.get(NS_KEY_HASH);
        String senderId = signatureParameters.get(SENDER_ID);
        String secret = signatureParameters.get(SECRET);
        String eventType = signatureParameters.get(EVENT_TYPE);

        // The hash is used only as the MAC key and never enters the signed text.
        byte[] saltedNsKey = ByteUtils.hexStringToByteArray(nsKeyHash);
        String dataString = buildDataString(senderId, secret, eventType);

        try {
            // getBytes() uses the platform default charset, so non-ASCII field values depend on
            // it.
            byte[] hmacSha1DataBytes = rsaSha1(saltedNsKey, dataString.getBytes());
            return Base64.encodeToString(hmacSha1DataBytes, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            // A missing algorithm or a rejected key yields null rather than an exception, so
            // callers must accept a null signature.
            return null;
        }
    }

    private static String buildDataString(String senderId, String secret, String eventType) {
        // Missing map entries are concatenated as the text "null", e.g. only senderId "s" given
        // gives "SenderId=s&Secret=null&EventType=null".
        return "SenderId=" + senderId +
                "&Secret=" + secret +
                "&EventType=" + eventType;
    }

    // Computes an HMAC-SHA1 of the data with the given key
    private static byte[] rsaSha1(byte[] accessControlKey, byte[] data) throws NoSuchAlgorithmException, InvalidKeyException {
        // An empty or null key array makes the SecretKeySpec constructor throw
        // IllegalArgumentException, which generate does not catch.
        SecretKeySpec signingKey = new SecretKeySpec(accessControlKey, HMAC_SHA1_ALGORITHM);

        Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
        mac.init(signingKey);

        return mac.doFinal(data);
    }
}
