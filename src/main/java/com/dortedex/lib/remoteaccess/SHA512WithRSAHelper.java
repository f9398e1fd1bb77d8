package com.dortedex.lib.remoteaccess;

import android.util.Base64;

import com.dortedex.lib.log.AxisLog;

import java.security.PrivateKey;
import java.security.Signature;

public class SHA512WithRSAHelper {

    private static final String SIGNATURE_ALGORITHM_SHA512_RSA = "SHA512withRSA";

    private PrivateKey privateKey;
    private byte[] pemData;


    public SHA512WithRSAHelper(PrivateKey privateKey, byte[] pemData) {
        this.privateKey = privateKey;
        this.pemData = pemData;
    }

    /**
     * @param serial the serial from the device that we want to sign
     * @return the Base64 encoded SHA512withRSA signature of the serial and the PEM data as a String,
     * or null if it could not be converted
     */
    public String getClientSignature(String serial) {

        String stringResult = null;
        byte[] bResult = hashAndSignWithBase64(serial);
        try {
            stringResult = new String(bResult, "US-ASCII");
        } catch (Exception e) {
            AxisLog.exception(e);
        }

        return stringResult;
    }

    private byte[] hashAndSignWithBase64(String serial) {
        byte[] signedHashSHA512;

        signedHashSHA512 = signHashWithPrivateKey(serial);
        if (signedHashSHA512 == null) {
            return null;
        }
        return Base64.encode(signedHashSHA512, Base64.NO_WRAP);
    }

    private byte[] signHashWithPrivateKey(String param) {
        byte[] bResult = null;

        try {
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM_SHA512_RSA);

            sig.initSign(privateKey);

            sig.update(param.getBytes("US-ASCII"));
            sig.update(pemData);

            bResult = sig.sign();
        } catch (Exception e) {
            AxisLog.exception(e);
        }
        return bResult;

    }
}
