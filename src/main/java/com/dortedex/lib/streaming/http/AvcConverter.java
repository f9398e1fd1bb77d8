/*
 * Turns an H.264 AVCDecoderConfigurationRecord into start-code form: the single SPS followed by
 * every PPS, each preceded by the 4-byte start code. isAvcDecoderConfigurationRecord is a quick
 * header test that callers run first. convert repeats the structural checks, then walks the PPS
 * entries with explicit bounds tests. It logs and returns null on any short or malformed input.
 */
package com.dortedex.lib.streaming.http;

import com.dortedex.lib.log.AxisLog;

import java.util.ArrayList;
import java.util.List;

public class AvcConverter {
    /**
     * Compared against the low five bits of the first SPS byte, which hold the H.264 NAL unit
     * type.
     */
    private static final int SPS_NAL_UNIT_TYPE = 7;
    private static final int AVC_DECODER_CONFIG_REC_CONFIG_VER_POS = 0;
    private static final int AVC_DECODER_CONFIG_REC_NUM_OF_SPS_POS = 5;
    private static final int AVC_DECODER_CONFIG_REC_SPS_LENGTH_POS = 6;
    /**
     * Layout read here: version at byte 0, SPS count in the low five bits of byte 5, a 16-bit
     * big-endian SPS length at bytes 6-7, and SPS data from byte 8.
     */
    private static final int AVC_DECODER_CONFIG_REC_FIRST_SPS_POS = 8;

    private static final int AVC_DECODER_CONFIG_REC_SPS_PPS_HEADER_LENGTH = 2;

    public static boolean isAvcDecoderConfigurationRecord(byte[] byteData) {
        // The smallest record accepted is 13 bytes, which fits a one-byte SPS and a one-byte PPS.
        if (byteData.length < getAvcDecoderConfigurationLength(1, 1)) {
            return false;
        }

        int configurationVersion = byteData[AVC_DECODER_CONFIG_REC_CONFIG_VER_POS];
        if (configurationVersion != 0x01) {
            return false;
        }
        int numberOfSequenceParameterSets = (byteData[AVC_DECODER_CONFIG_REC_NUM_OF_SPS_POS]) & 0x1F;
        if (numberOfSequenceParameterSets != 1) {
            return false;
        }
        int nalType = (byteData[AVC_DECODER_CONFIG_REC_FIRST_SPS_POS] & 0x1F);
        if (nalType != SPS_NAL_UNIT_TYPE) {
            return false;
        }
        return true;
    }
    public static byte[] convert(byte[] byteData) {
        if (byteData.length < getAvcDecoderConfigurationLength(1, 1)) {
            AxisLog.e("Data too short to be a AVCDecoderConfigurationRecord: " + byteData.length);
            return null;
        }
        int configurationVersion = byteData[AVC_DECODER_CONFIG_REC_CONFIG_VER_POS];
        if (configurationVersion != 0x01) {
            AxisLog.e("configurationVersion != 1, byte data is not a AVCDecoderConfigurationRecord");
            return null;
        }

        int numberOfSequenceParameterSets = (byteData[AVC_DECODER_CONFIG_REC_NUM_OF_SPS_POS]) & 0x1F;
        if (numberOfSequenceParameterSets != 1) {
            AxisLog.e("AVCDecoderConfigurationRecord has too many SPS, only one supported: " + numberOfSequenceParameterSets);
            return null;
        }
        int naluLength = HttpStreamHelper.parseUnsignedInt16(byteData, AVC_DECODER_CONFIG_REC_SPS_LENGTH_POS);

        // Rechecks the length using the real SPS size. For example, a 4-byte SPS needs at least
        // 8+1+2+4+1 = 16 bytes, which also keeps the PPS count byte read below inside the array.
        if (byteData.length < getAvcDecoderConfigurationLength(naluLength, 1)) {
            AxisLog.e("Data too short to be a AVCDecoderConfigurationRecord: " + byteData.length);
            return null;
        }

        // The byte right after the SPS holds the PPS count. With a 4-byte SPS this is index 12,
        // the first PPS length sits at 13-14, and its data starts at 15.
        int sequenceParameterSetEnd = AVC_DECODER_CONFIG_REC_SPS_LENGTH_POS + AVC_DECODER_CONFIG_REC_SPS_PPS_HEADER_LENGTH + naluLength;
        int numOfPictureParameterSets = byteData[sequenceParameterSetEnd] & 0x1F;

        // PPS bytes, start codes included, are gathered in a list because their total size is only
        // known after the loop.
        List<Byte> ppsList = new ArrayList<Byte>();
        int byteDataPPSPosition = sequenceParameterSetEnd + 1; //Skip numOfPictureParameterSets field
        for (int i = 0; i < numOfPictureParameterSets; i++){
            int ppsStartPosition = byteDataPPSPosition;
            // Each entry is checked first for room for its length field and then for its data, so
            // a truncated PPS returns null instead of reading past the end.
            if (ppsStartPosition + AVC_DECODER_CONFIG_REC_SPS_PPS_HEADER_LENGTH > byteData.length) {
                AxisLog.e("Data too short to be a AVCDecoderConfigurationRecord: " + byteData.length);
                return null;
            }
            appendBytes(HttpStreamHelper.NALU_START_CODE, ppsList);
            int ppsLength = HttpStreamHelper.parseUnsignedInt16(byteData, ppsStartPosition);
            ppsStartPosition += AVC_DECODER_CONFIG_REC_SPS_PPS_HEADER_LENGTH;
            if (ppsStartPosition + ppsLength > byteData.length) {
                AxisLog.e("Data too short to be a AVCDecoderConfigurationRecord: " + byteData.length);
                return null;
            }
            for (int z = 0; z < ppsLength; z++){
                ppsList.add(byteData[ppsStartPosition + z]);
            }
            byteDataPPSPosition += AVC_DECODER_CONFIG_REC_SPS_PPS_HEADER_LENGTH + ppsLength;
        }

        // ppsList already holds one start code per PPS, so only the SPS start code is added here.
        // For example, a 4-byte SPS and one 3-byte PPS give 4+4+(4+3) = 15 bytes.
        int nallLength = HttpStreamHelper.NALU_START_CODE.length + naluLength + ppsList.size();
        byte[] nalusFromAvcc = new byte[nallLength];
        int nallucPos = 0;
        System.arraycopy(HttpStreamHelper.NALU_START_CODE, 0, nalusFromAvcc, nallucPos, HttpStreamHelper.NALU_START_CODE.length);
        nallucPos += HttpStreamHelper.NALU_START_CODE.length;
        System.arraycopy(byteData, AVC_DECODER_CONFIG_REC_FIRST_SPS_POS, nalusFromAvcc, nallucPos, naluLength);
        nallucPos += naluLength;

        for (int i = 0; i < ppsList.size(); i++){
            nalusFromAvcc[nallucPos + i] = ppsList.get(i);
        }
        return nalusFromAvcc;
    }

    /**
     * Adds 8 bytes up to and including the SPS length field, 1 PPS count byte, 2 PPS length bytes,
     * then the given SPS and PPS sizes.
     */
    private static int getAvcDecoderConfigurationLength (int naluLength, int ppsLength){
        return 8 + 1 + AVC_DECODER_CONFIG_REC_SPS_PPS_HEADER_LENGTH + naluLength + ppsLength;
    }

    private static void appendBytes(byte[] bytes, List<Byte> outputList) {
        for (Byte b : bytes) {
            outputList.add(b);
        }
    }

}
