/*
 * Converts 16-bit PCM samples to 8-bit mu-law, one output byte per input sample. Each sample is
 * looked up in a 65536-entry table filled once at class load using the bit-level encoding below.
 */
package com.dortedex.acc.audio;

/**
 * An encoder from 16-bit PCM to 8-bit mu-law.
 */
class MuLawEncoder {
    private static final int BIAS = 0x84; // BIAS = 132
    private static final int MAX = 0x7F7B; // MAX = 32635

    private static byte[] lookupTable = new byte[65536];
    static {
        for (int i = Short.MIN_VALUE; i <= Short.MAX_VALUE; i++) {
            // Masking maps signed shorts to indices 0..65535, for example -1 to 65535.
            lookupTable[i & 0xffff] = encodePcmToMuLaw((short) i);
        }
    }

    static byte[] encode(short[] src) {
        final byte[] dst = new byte[src.length];
        for (int i = 0; i < src.length; i++) {
            dst[i] = encode(src[i]);
        }

        return dst;
    }

    private static byte encode(short pcm) {
        return lookupTable[pcm & 0xffff];
    }

    private static byte encodePcmToMuLaw(int pcm) {
        // Moves the sign from bit 15 of the sign-extended value to bit 7 of the code, giving 0x80
        // for negative samples and 0 otherwise.
        int sign = (pcm & 0x8000) >> 8;

        pcm = Math.abs(pcm);
        // Clipping to 32635 and then adding the 132 bias keeps the value at most 32767, within
        // bits 0..14.
        pcm = Math.min(MAX, pcm);
        pcm = pcm + BIAS;

        // For example, 1000 becomes 1132 (0x46C). Its highest bit is 10, giving exp 3, and the
        // mantissa (1132>>6)&0xf is 1. Complementing 0x31 gives 0xCE.
        int exp = getPcmExponent(pcm);
        int mantissa = getMantissa(pcm, exp);

        byte mulaw = assembleMulaw(sign, exp, mantissa);

        // The all-zero code is replaced by 2.
        if (mulaw == 0) {
            return 2;
        }

        return mulaw;
    }

    private static byte assembleMulaw(int sign, int exp, int mantissa) {
        byte mulaw = (byte)(sign | (exp << 4)| mantissa);

        // Complement.
        mulaw = (byte) ~mulaw;

        return mulaw;
    }

    private static int getMantissa(int pcm, int exp) {
        return (pcm >> (exp + 3)) & 0x0f;
    }

    private static int getPcmExponent(int pcm) {
        int exp = 7;

        // Scans downward from bit 14 for the highest set bit. The bias always sets bit 7, so exp
        // stops at 0 at the latest.
        for (int expMask = 0x4000; (pcm & expMask) == 0; exp--, expMask >>= 1) {
            // Nothing else to do here
        }

        return exp;
    }

    private MuLawEncoder() { }
}
