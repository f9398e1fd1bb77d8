package com.dortedex.lib.security;

/**
 * Byte array joining and hex conversion.
 */
public final class ByteUtils {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private ByteUtils() { }

    /** A new array holding first's bytes followed by second's. */
    public static byte[] addToArray(byte[] first, byte[] second) {
        return appendByteArrays(first, second);
    }

    /** A new array holding all the given arrays' bytes, in order. */
    public static byte[] appendByteArrays(byte[]... arrays) {
        int length = 0;
        for (byte[] array : arrays) {
            length += array.length;
        }
        byte[] result = new byte[length];
        int position = 0;
        for (byte[] array : arrays) {
            System.arraycopy(array, 0, result, position, array.length);
            position += array.length;
        }
        return result;
    }

    /** Two uppercase hex digits per byte, e.g. {0x0A, (byte) 0xFF} gives "0AFF". */
    public static String byteArrayToHexString(byte[] bytes) {
        char[] result = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            result[2 * i] = HEX_DIGITS[(bytes[i] >> 4) & 0xF];
            result[2 * i + 1] = HEX_DIGITS[bytes[i] & 0xF];
        }
        return new String(result);
    }

    public static String toHex(byte[] bytes) {
        return byteArrayToHexString(bytes);
    }

    /**
     * The bytes written as hex digits (either case), two per byte.
     *
     * @throws NumberFormatException if the text has an odd length or a character that is no hex
     *                               digit
     */
    public static byte[] hexStringToByteArray(String hex) {
        if (hex.length() % 2 != 0) {
            throw new NumberFormatException("Odd number of hex digits: " + hex.length());
        }
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) ((hexDigit(hex.charAt(2 * i)) << 4) | hexDigit(hex.charAt(2 * i + 1)));
        }
        return result;
    }

    public static byte[] toByte(String hex) {
        return hexStringToByteArray(hex);
    }

    /** The byte's value as 0 to 255. */
    public static int unsigned(byte b) {
        return b & 0xFF;
    }

    private static int hexDigit(char c) {
        int digit = Character.digit(c, 16);
        if (digit < 0) {
            throw new NumberFormatException("Not a hex digit: " + c);
        }
        return digit;
    }
}
