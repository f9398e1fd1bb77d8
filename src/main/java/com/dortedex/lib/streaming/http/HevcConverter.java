/*
 * Extracts every NAL unit from an HEVC decoder configuration record into start-code form, giving
 * each unit the 4-byte start code. isHevcDecoderConfigurationRecord only tests the version byte.
 * convert then walks the arrays with a ByteReader and relies on the reader's exceptions to turn
 * truncated input into a null result.
 */
package com.dortedex.lib.streaming.http;

import com.dortedex.lib.log.AxisLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HevcConverter {
    private static final int CONFIG_VER_POS = 0;
    /**
     * Byte 22 holds the array count, which follows the fixed-size part of the record.
     */
    private static final int NAL_UNIT_START_POS = 22;

    private static final int VPS_CODE = 32;
    private static final int SPS_CODE = 33;
    private static final int PPS_CODE = 34;

    public static boolean isHevcDecoderConfigurationRecord(byte[] byteData) {
        // Only the first byte is tested, so any data starting with 1 passes here; convert does the
        // structural checks.
        return byteData.length > CONFIG_VER_POS && byteData[CONFIG_VER_POS] == 1;
    }

    /*
     * Reads the NAL unit arrays of an HEVCDecoderConfigurationRecord, starting at byte 22,
     * and returns their NAL units, each prefixed with a start code.
     */
    public static byte[] convert(byte[] avcc) {
        try {
            ByteReader reader = new ByteReader(avcc);
            reader.skipBytes(NAL_UNIT_START_POS);
            int numOfArrays = reader.readUnsignedByte();
            List<Byte> nalUnits = new ArrayList<Byte>();
            for (int i = 0; i < numOfArrays; i++) {
                // The low six bits give the NAL unit type. VPS, SPS and PPS are only logged, and
                // units of every type are copied in the same way.
                int nalType = reader.readUnsignedByte() & 0x3f;
                switch (nalType) {
                    case VPS_CODE:
                        AxisLog.v("Found VPS when parsing HEVC extra data");
                        break;
                    case SPS_CODE:
                        AxisLog.v("Found SPS when parsing HEVC extra data");
                        break;
                    case PPS_CODE:
                        AxisLog.v("Found PPS when parsing HEVC extra data");
                        break;
                    default:
                        break;
                }
                int nbrNalUnits = reader.readUnsignedShort();
                for (int j = 0; j < nbrNalUnits; j++) {
                    int nalUnitLength = reader.readUnsignedShort();
                    // copyOfRange pads with zeros rather than throwing when the length runs past
                    // the end. The skipBytes that follows then throws, so a truncated unit still
                    // gives null.
                    byte[] nalUnitData = Arrays.copyOfRange(avcc, reader.getPosition(), reader.getPosition() + nalUnitLength);
                    appendBytes(HttpStreamHelper.NALU_START_CODE, nalUnits);
                    appendBytes(nalUnitData, nalUnits);
                    reader.skipBytes(nalUnitLength);
                }
            }
            byte[] nalUnitsArr = new byte[nalUnits.size()];
            for (int i = 0; i < nalUnits.size(); i++) {
                nalUnitsArr[i] = nalUnits.get(i);
            }
            return nalUnitsArr;
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            AxisLog.e("Skipped out of bounds of the HEVC extra data byte array when parsing for NALUs");
            return null;
        }
    }

    private static void appendBytes(byte[] bytes, List<Byte> outputList) {
        for (Byte b : bytes) {
            outputList.add(b);
        }
    }
}
