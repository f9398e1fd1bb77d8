// Stand-in helper for the cloud and device stand-ins: an RSA key pair with a self-signed X.509 v3 certificate (DER written here), as a PKCS#12 file or a TLS server context.
package com.dortedex.stubs.cloud;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public final class SelfSignedCertificate {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String SHA256_WITH_RSA = "1.2.840.113549.1.1.11";
    private static final String COMMON_NAME = "2.5.4.3";
    private static final String ORGANIZATION = "2.5.4.10";
    private static final String SUBJECT_ALT_NAME = "2.5.29.17";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final KeyPair keyPair;
    private final X509Certificate certificate;

    private SelfSignedCertificate(KeyPair keyPair, X509Certificate certificate) {
        this.keyPair = keyPair;
        this.certificate = certificate;
    }

    /**
     * A new 2048-bit RSA key and a certificate valid from yesterday for ten years, issued by its
     * own subject "CN=commonName, O=organization". Host names and literal IP addresses become
     * subjectAltName entries, so a TLS client that checks host names accepts the certificate.
     */
    public static SelfSignedCertificate create(String commonName, String organization, String... hostNames)
            throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048, RANDOM);
        KeyPair keyPair = generator.generateKeyPair();

        byte[] name = name(commonName, organization);
        long now = System.currentTimeMillis();
        List<byte[]> tbs = new ArrayList<>();
        tbs.add(tlv(0xA0, integer(BigInteger.valueOf(2))));
        tbs.add(integer(new BigInteger(63, RANDOM).add(BigInteger.ONE)));
        tbs.add(algorithm());
        tbs.add(name);
        tbs.add(tlv(0x30, utcTime(now - DAY_MILLIS), utcTime(now + 3650 * DAY_MILLIS)));
        tbs.add(name);
        tbs.add(keyPair.getPublic().getEncoded());
        if (hostNames.length > 0) {
            tbs.add(tlv(0xA3, tlv(0x30, tlv(0x30, subjectAltName(hostNames)))));
        }
        byte[] tbsCertificate = tlv(0x30, tbs.toArray(new byte[0][]));

        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(keyPair.getPrivate());
        signature.update(tbsCertificate);
        byte[] signatureBits = concat(new byte[] {0}, signature.sign());
        byte[] der = tlv(0x30, tbsCertificate, algorithm(), tlv(0x03, signatureBits));

        X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(der));
        return new SelfSignedCertificate(keyPair, certificate);
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }

    public PrivateKey getPrivateKey() {
        return keyPair.getPrivate();
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    /** Key and certificate under one alias; the store and the key share the password. */
    public KeyStore toKeyStore(String alias, char[] password) throws GeneralSecurityException {
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(null, null);
            keyStore.setKeyEntry(alias, keyPair.getPrivate(), password, new Certificate[] {certificate});
            return keyStore;
        } catch (IOException e) {
            throw new GeneralSecurityException(e);
        }
    }

    public byte[] toPkcs12(String alias, char[] password) throws GeneralSecurityException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            toKeyStore(alias, password).store(out, password);
        } catch (IOException e) {
            throw new GeneralSecurityException(e);
        }
        return out.toByteArray();
    }

    /**
     * A TLS context that presents this certificate. Client certificates, when a server socket asks
     * for them, are handed to clientTrust (null: any certificate is taken).
     */
    public SSLContext serverContext(X509TrustManager clientTrust) throws GeneralSecurityException {
        char[] password = "stand-in".toCharArray();
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(toKeyStore("server", password), password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagerFactory.getKeyManagers(),
                new TrustManager[] {clientTrust != null ? clientTrust : ACCEPT_ANY}, RANDOM);
        return context;
    }

    /**
     * Both check methods below have empty bodies, so every chain passes. The JDK's default
     * X509TrustManager instead throws CertificateException for a chain it cannot validate against
     * its trusted issuers.
     */
    private static final X509TrustManager ACCEPT_ANY = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    };

    private static byte[] name(String commonName, String organization) {
        byte[] cn = tlv(0x31, tlv(0x30, oid(COMMON_NAME), tlv(0x0C, utf8(commonName))));
        if (organization == null) {
            return tlv(0x30, cn);
        }
        byte[] o = tlv(0x31, tlv(0x30, oid(ORGANIZATION), tlv(0x0C, utf8(organization))));
        return tlv(0x30, o, cn);
    }

    private static byte[] subjectAltName(String[] hostNames) throws GeneralSecurityException {
        List<byte[]> names = new ArrayList<>();
        for (String host : hostNames) {
            if (host.matches("[0-9.]+") || host.contains(":")) {
                try {
                    names.add(tlv(0x87, InetAddress.getByName(host).getAddress()));
                } catch (IOException e) {
                    throw new GeneralSecurityException(e);
                }
            } else {
                names.add(tlv(0x82, utf8(host)));
            }
        }
        byte[] generalNames = tlv(0x30, names.toArray(new byte[0][]));
        return concat(oid(SUBJECT_ALT_NAME), tlv(0x04, generalNames));
    }

    private static byte[] algorithm() {
        return tlv(0x30, oid(SHA256_WITH_RSA), new byte[] {0x05, 0x00});
    }

    private static byte[] integer(BigInteger value) {
        return tlv(0x02, value.toByteArray());
    }

    private static byte[] utcTime(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return tlv(0x17, utf8(format.format(new Date(millis))));
    }

    private static byte[] oid(String dotted) {
        String[] arcs = dotted.split("\\.");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(40 * Integer.parseInt(arcs[0]) + Integer.parseInt(arcs[1]));
        for (int i = 2; i < arcs.length; i++) {
            long arc = Long.parseLong(arcs[i]);
            for (int group = (63 - Long.numberOfLeadingZeros(arc | 1)) / 7; group > 0; group--) {
                out.write((int) ((arc >>> (7 * group)) & 0x7F) | 0x80);
            }
            out.write((int) (arc & 0x7F));
        }
        return tlv(0x06, out.toByteArray());
    }

    private static byte[] utf8(String text) {
        return text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /** DER tag, definite length, then the parts one after another. */
    private static byte[] tlv(int tag, byte[]... parts) {
        byte[] content = concat(parts);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        int length = content.length;
        if (length < 0x80) {
            out.write(length);
        } else {
            int bytes = (32 - Integer.numberOfLeadingZeros(length) + 7) / 8;
            out.write(0x80 | bytes);
            for (int i = bytes - 1; i >= 0; i--) {
                out.write(length >>> (8 * i));
            }
        }
        out.write(content, 0, content.length);
        return out.toByteArray();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
