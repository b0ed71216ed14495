/*
 * Decodes the high twelve bits of a DLNA.ORG_FLAGS value into named booleans and encodes them
 * back. The string constructor checks the length, reads the first eight hex digits as a 32-bit
 * word and sets one field per bit, from 31 down to 20, through the setters. toString goes the
 * other way: it places each field at the array index equal to its bit number and hands the array
 * to ByteUtils. ProtocolInfo uses it for parsed flags and in its builder.
 */
package com.dortenia.mediacenter.core.dlna.model;

import com.dortenia.mediacenter.common.util.ByteUtils;

public class DlnaOrgFlags {

    /**
     * Leaves every flag false.
     */
    public DlnaOrgFlags() {}

    public DlnaOrgFlags(String orgFlags) {
        parsedOrgFlags(orgFlags);
    }

    private void parsedOrgFlags(String orgFlags) {
        // Null or any length other than 32 throws IllegalArgumentException before any field is
        // touched.
        if (orgFlags == null || orgFlags.length() != 32) {
            throw new IllegalArgumentException(
                "orgFlags can not be null and Lengh must be equal to 32");
        }

        // Only the first eight hex digits carry flags; the other 24 characters are ignored. A
        // non-hex digit here makes Long.decode throw NumberFormatException.
        String dlnaFlagsExtension = orgFlags.substring(0, 8);

        // parsed as long so that values with bit 31 set do not overflow
        int num = Long.decode("0x" + dlnaFlagsExtension).intValue();

        // Bits below 20 are never read. Example: "01700000" followed by 24 zeros gives 0x01700000,
        // which sets bit 24 (tms) and bits 22, 21 and 20 (tmb, httpStalling, dlnaVerFlag) and
        // leaves the rest false.
        setSpFlag(getOrgFlagByIndex(num, 31));
        setLopNpt(getOrgFlagByIndex(num, 30));
        setLopBytes(getOrgFlagByIndex(num, 29));
        setPlayContainer(getOrgFlagByIndex(num, 28));
        setS0Increasing(getOrgFlagByIndex(num, 27));
        setSnIncreasing(getOrgFlagByIndex(num, 26));
        setRtpPause(getOrgFlagByIndex(num, 25));
        setTms(getOrgFlagByIndex(num, 24));
        setTmi(getOrgFlagByIndex(num, 23));
        setTmb(getOrgFlagByIndex(num, 22));
        setHttpStalling(getOrgFlagByIndex(num, 21));
        setDlnaVerFlag(getOrgFlagByIndex(num, 20));
    }

    /**
     * The arithmetic shift does no harm because only the lowest bit is kept. With bit 31 set the
     * int is negative: (num >> 31) is -1, and -1 & 1 is 1.
     */
    private boolean getOrgFlagByIndex(int flags, int index) {
        return ((flags >> index) & 1) == 1;
    }

    /** sender paced flag. */
    private boolean spFlag;

    /** lop-npt flag. */
    private boolean lopNpt;

    /** lop-bytes flag. */
    private boolean lopBytes;

    /** playcontainer-param flag */
    private boolean playContainer;

    /** s0-increasing flag */
    private boolean s0Increasing;

    /** sn-increasing flag */
    private boolean snIncreasing;

    /** rtp-pause flag */
    private boolean rtpPause;

    /** tm-s flag */
    private boolean tms;

    /** tm-i flag */
    private boolean tmi;

    /** tm-b flag */
    private boolean tmb;

    /** http-stalling flag */
    private boolean httpStalling;

    /** DLNA version flag */
    private boolean dlnaVerFlag;

    public boolean isDlnaVerFlag() {
        return dlnaVerFlag;
    }

    public boolean isHttpStalling() {
        return httpStalling;
    }

    public boolean isLopBytes() {
        return lopBytes;
    }

    public boolean isLopNpt() {
        return lopNpt;
    }

    public boolean isPlayContainer() {
        return playContainer;
    }

    public boolean isRtpPause() {
        return rtpPause;
    }

    public boolean isS0Increasing() {
        return s0Increasing;
    }

    public boolean isSnIncreasing() {
        return snIncreasing;
    }

    public boolean isSpFlag() {
        return spFlag;
    }

    public boolean isTmb() {
        return tmb;
    }

    public boolean isTmi() {
        return tmi;
    }

    public boolean isTms() {
        return tms;
    }

    // ------------------------------ set method

    public void setDlnaVerFlag(boolean dlnaVerFlag) {
        this.dlnaVerFlag = dlnaVerFlag;
    }

    public void setHttpStalling(boolean httpStalling) {
        this.httpStalling = httpStalling;
    }

    public void setLopBytes(boolean lopBytes) {
        this.lopBytes = lopBytes;
    }

    public void setLopNpt(boolean lopNpt) {
        this.lopNpt = lopNpt;
    }

    public void setPlayContainer(boolean playContainer) {
        this.playContainer = playContainer;
    }

    public void setRtpPause(boolean rtpPause) {
        this.rtpPause = rtpPause;
    }

    public void setS0Increasing(boolean increasing) {
        s0Increasing = increasing;
    }

    public void setSnIncreasing(boolean increasing) {
        snIncreasing = increasing;
    }

    public void setSpFlag(boolean spFlag) {
        this.spFlag = spFlag;
    }

    public void setTmb(boolean tmb) {
        this.tmb = tmb;
    }

    public void setTmi(boolean tmi) {
        this.tmi = tmi;
    }

    public void setTms(boolean tms) {
        this.tms = tms;
    }

    @Override
    public String toString() {
        // One byte per bit position from 0 to 31; slots 0 to 19 stay zero because no field maps to
        // them.
        byte[] flags = new byte[32];

        flags[31] = ByteUtils.convertBoolToByte(spFlag);
        flags[30] = ByteUtils.convertBoolToByte(lopNpt);
        flags[29] = ByteUtils.convertBoolToByte(lopBytes);
        flags[28] = ByteUtils.convertBoolToByte(playContainer);
        flags[27] = ByteUtils.convertBoolToByte(s0Increasing);
        flags[26] = ByteUtils.convertBoolToByte(snIncreasing);
        flags[25] = ByteUtils.convertBoolToByte(rtpPause);
        flags[24] = ByteUtils.convertBoolToByte(tms);
        flags[23] = ByteUtils.convertBoolToByte(tmi);
        flags[22] = ByteUtils.convertBoolToByte(tmb);
        flags[21] = ByteUtils.convertBoolToByte(httpStalling);
        flags[20] = ByteUtils.convertBoolToByte(dlnaVerFlag);

        // The returned text is whatever ByteUtils.convertByteToHex produces for this 32-byte
        // array.
        return ByteUtils.convertByteToHex(flags);
    }
}
