/*
 * Holds one protocolInfo string, protocol:network:contentFormat:additionalInfo, as three plain
 * fields plus a list of name=value attributes for the fourth part. The string constructor splits
 * the text on ':' and then splits the fourth part on ';' and '=' into that list. The DLNA getters
 * read values back by name, and the flag getters decode DLNA.ORG_FLAGS bit by bit on each call.
 * toString rebuilds the string from the fields and the list, so attributes added or removed later
 * show in the output.
 */
package com.dortenia.mediacenter.core.dlna.model;

import com.dortenia.mediacenter.common.util.ObjectUtils;
import com.dortenia.mediacenter.common.util.StringUtils;
import com.dortenia.mediacenter.core.xml.Attribute;
import com.dortenia.mediacenter.core.xml.AttributeList;

import java.util.Iterator;

/**
 * ProtocolInfo规范里面是 &lt;Protocol&gt; : &lt;Network&gt; : &lt;ContentFormat&gt; : &lt;Additional
 * Info&gt; 四段。 网络中是以元素Attribute表示。
 * 考虑到只有第四段属于Additional，其他段都是固定，于是对它们的都以域表示。 不过域名要与概念相对应。
 */
public class ProtocolInfo {

    /**
     * Each setter changes one wrapped DlnaOrgFlags and returns the same builder, so calls can be
     * chained before build.
     */
    public static class DlnaOrgFlagsBuilder {

        private DlnaOrgFlags dlnaOrgFlags = new DlnaOrgFlags();

        public String build() {
            // Appends 24 '0' characters after the DlnaOrgFlags text; no flag sets anything in that
            // tail.
            return dlnaOrgFlags.toString() + "000000000000000000000000";
        }

        public DlnaOrgFlagsBuilder setDlnaVerFlag(boolean dlnaVerFlag) {
            dlnaOrgFlags.setDlnaVerFlag(dlnaVerFlag);
            return this;
        }

        public DlnaOrgFlagsBuilder setHttpStalling(boolean httpStalling) {
            dlnaOrgFlags.setHttpStalling(httpStalling);
            return this;
        }

        public DlnaOrgFlagsBuilder setLopBytes(boolean lopBytes) {
            dlnaOrgFlags.setLopBytes(lopBytes);
            return this;
        }

        public DlnaOrgFlagsBuilder setLopNpt(boolean lopNpt) {
            dlnaOrgFlags.setLopNpt(lopNpt);
            return this;
        }

        public DlnaOrgFlagsBuilder setPlayContainer(boolean playContainer) {
            dlnaOrgFlags.setPlayContainer(playContainer);
            return this;
        }

        public DlnaOrgFlagsBuilder setRtpPause(boolean rtpPause) {
            dlnaOrgFlags.setRtpPause(rtpPause);
            return this;
        }

        public DlnaOrgFlagsBuilder setS0Increasing(boolean s0Increasing) {
            dlnaOrgFlags.setS0Increasing(s0Increasing);
            return this;
        }

        public DlnaOrgFlagsBuilder setSnIncreasing(boolean snIncreasing) {
            dlnaOrgFlags.setSnIncreasing(snIncreasing);
            return this;
        }

        public DlnaOrgFlagsBuilder setSpFlag(boolean spFlag) {
            dlnaOrgFlags.setSpFlag(spFlag);
            return this;
        }

        public DlnaOrgFlagsBuilder setTmb(boolean tmb) {
            dlnaOrgFlags.setTmb(tmb);
            return this;
        }

        public DlnaOrgFlagsBuilder setTmi(boolean tmi) {
            dlnaOrgFlags.setTmi(tmi);
            return this;
        }

        public DlnaOrgFlagsBuilder setTms(boolean tms) {
            dlnaOrgFlags.setTms(tms);
            return this;
        }

    }

    /**
     * Looked up in the attribute list with case-sensitive equals, so "dlna.org_pn" is not found.
     */
    public static final String DLNA_ORG_CI = "DLNA.ORG_CI";
    public static final String DLNA_ORG_FLAGS = "DLNA.ORG_FLAGS";
    public static final String DLNA_ORG_OP = "DLNA.ORG_OP";
    public static final String DLNA_ORG_PN = "DLNA.ORG_PN";
    public static final String DLNA_ORG_PS = "DLNA.ORG_PS";

    /** 用 :符号分割四段 */
    public static final String SPLIT_CHAR = ":";

    /** 用 ;符号分割第四段 */
    public static final String DLNA_SPLIT_CHAR = ";";

    /** 用 =符号分割第四段. */
    public static final String EQUAL_CHAR = "=";

    /** contentFormat 表示MPEG, AVC, MP3 or JPEG */
    private String contentFormat;

    /** 第四段类型 */
    private String addtionalStr;

    /** Attribute表示第四段 */
    private AttributeList additionalInfo = new AttributeList();

    /**
     * Protocol值可以为：
     * data, udt-udm:*, http-get:*:media_type:additional_info, rtsp-rtp-udp:*:media_type:additional_info
     */
    private String protocol;

    /** Network 值为*,INTERNET, IP addr, MAC addr */
    private String network;

    /**
     * Leaves protocol, network and contentFormat null, so toString returns null until all three
     * are set.
     */
    public ProtocolInfo() {}

    public ProtocolInfo(String protocolInfo) {
        parseProtocolInfo(protocolInfo);
    }

    private void parseProtocolInfo(String protocolInfo) {
        if (!StringUtils.hasLength(protocolInfo)) {
            return;
        }

        String[] protocolInfoArr = protocolInfo.split(SPLIT_CHAR);
        // Null or empty input leaves every field unset, as do fewer than four parts; Java's split
        // drops trailing empty strings, so "a:b:c:" counts as three. Parts after the fourth are
        // ignored.
        if (protocolInfoArr.length < 4) {
            return;
        }

        protocol = protocolInfoArr[0];
        network = protocolInfoArr[1];
        contentFormat = protocolInfoArr[2];
        addtionalStr = protocolInfoArr[3];

        if (!StringUtils.hasLength(addtionalStr)) {
            return;
        }

        // Example: "http-get:*:audio/mpeg:DLNA.ORG_PN=MP3;DLNA.ORG_OP=01" yields protocol
        // "http-get", network "*", contentFormat "audio/mpeg" and two attributes. A fourth part of
        // "*" has no '=' and adds nothing.
        String[] dlnaProtocolInfoArr = addtionalStr.split(DLNA_SPLIT_CHAR);
        for (String str : dlnaProtocolInfoArr) {
            if (StringUtils.hasLength(str)) {
                String[] strArr = str.split(EQUAL_CHAR);
                // Only pieces that split into exactly two parts are kept; "A=B=C" and "A=" are
                // skipped.
                if (strArr.length == 2) {
                    addAdditionInfo(strArr[0], strArr[1]);
                }
            }
        }
    }

    /**
     * Appends without checking for an existing name; with duplicates, lookups see only the first.
     */
    public void addAdditionInfo(String name, String value) {
        additionalInfo.add(new Attribute(name, value));
    }

    /**
     * 清除所有的AttributeList
     */
    public void clearAdditionInfo() {
        additionalInfo.clear();
    }

    public String getAddtionValueByName(String name) {
        for (Attribute attribute : additionalInfo) {
            if (attribute.getName().equals(name)) {
                return attribute.getValue();
            }
        }
        return null;
    }

    /**
     * True only when the bit is 1; a missing or malformed flags value gives -1 from
     * getOrgFlagByIndex, so the result is false.
     */
    public boolean getBackgroundFlag() {
        return (getOrgFlagByIndex(22) == 1);
    }

    public String getContentFormat() {
        return contentFormat;
    }

    public String getDlnaOrgCi() {
        return getAddtionValueByName(DLNA_ORG_CI);
    }

    public String getDlnaOrgFlags() {
        return getAddtionValueByName(DLNA_ORG_FLAGS);
    }

    public String getDlnaOrgOp() {
        return getAddtionValueByName(DLNA_ORG_OP);
    }

    public String getDlnaOrgPn() {
        return getAddtionValueByName(DLNA_ORG_PN);
    }

    public String getDlnaOrgPs() {
        return getAddtionValueByName(DLNA_ORG_PS);
    }

    public boolean getDlnaVersionFlag() {
        return (getOrgFlagByIndex(20) == 1);
    }

    /**
     * Needs a two-character DLNA.ORG_OP value, otherwise false. http-get checks the second
     * character and rtsp-rtp-udp the first, so "01" is true for http-get and false for
     * rtsp-rtp-udp; any other protocol gives false.
     */
    public boolean getFopBytes() {
        String op = getDlnaOrgOp();

        if (op == null || op.length() != 2) {
            return false;
        }

        if ("http-get".equalsIgnoreCase(protocol)) {
            if (op.charAt(1) == '1') {
                return true;
            } else {
                return false;
            }
        }

        if ("rtsp-rtp-udp".equalsIgnoreCase(protocol)) {
            if (op.charAt(0) == '1') {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * Only http-get is considered, using the first character: "10" gives true, "01" false.
     */
    public boolean getFopNpt() {
        String op = getDlnaOrgOp();

        if (op == null || op.length() != 2) {
            return false;
        }

        if ("http-get".equalsIgnoreCase(protocol)) {
            if (op.charAt(0) == '1') {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    public String getFourthField() {
        return this.addtionalStr;
    }

    public boolean getHttpStalling() {
        return getOrgFlagByIndex(21) == 1;
    }

    public boolean getInteractiveFlag() {
        return (getOrgFlagByIndex(23) == 1);
    }

    public boolean getLopBytes() {
        return (getOrgFlagByIndex(29) == 1);
    }

    public boolean getLopNpt() {
        return (getOrgFlagByIndex(30) == 1);
    }

    public String getNetwork() {
        return network;
    }

    public int getOrgFlagByIndex(int index) {
        String flagsStr = getDlnaOrgFlags();

        // Returns -1 for a missing value, a length other than 32, or an index outside 0..31.
        if (flagsStr == null || flagsStr.length() != 32 || index < 0 || index >= 32) {
            return -1;
        }

        // parsed as long so that values with bit 31 set do not overflow
        int flags = Long.decode("0x" + flagsStr.substring(0, 8)).intValue();

        // Example: "01700000" plus 24 zeros decodes to 0x01700000, so index 24 gives 1 and index
        // 23 gives 0. Non-hex characters in the first eight make Long.decode throw
        // NumberFormatException.
        return (flags >> index) & 1;
    }

    public DlnaOrgFlags getParsedDlnaOrgFlags() {
        String orgFlags = getDlnaOrgFlags();

        // The DlnaOrgFlags constructor throws on this same condition, so the check turns that case
        // into a null result.
        if (orgFlags == null || orgFlags.length() != 32) {
            return null;
        }

        return new DlnaOrgFlags(orgFlags);
    }

    public boolean getPlayContainerFlag() {
        return (getOrgFlagByIndex(28) == 1);
    }

    public String getProtocol() {
        return protocol;
    }

    public boolean getRtpPause() {
        return (getOrgFlagByIndex(25) == 1);
    }

    public boolean getS0Increasing() {
        return (getOrgFlagByIndex(27) == 1);
    }

    public boolean getSNIncreasing() {
        return (getOrgFlagByIndex(26) == 1);
    }

    public boolean getSpFlag() {
        return (getOrgFlagByIndex(31) == 1);
    }

    public boolean getStreamingFlag() {
        return (getOrgFlagByIndex(24) == 1);
    }

    public boolean hasDlnaOrgFlags() {
        return getDlnaOrgFlags() != null;
    }

    public boolean hasDlnaOrgOp() {
        return getDlnaOrgOp() != null;
    }

    public boolean hasDlnaOrgPn() {
        return getDlnaOrgPn() != null;
    }

    /**
     * 移出名字相同的AttributeList
     */
    public void removeAdditionInfo(String name) {
        // Removes only the first attribute with that name; the loop ends right after the removal,
        // so iteration does not go on over the changed list.
        for (Attribute attribute : additionalInfo) {
            if (attribute.getName().equals(name)) {
                additionalInfo.remove(attribute);
                break;
            }
        }
    }

    /**
     * 除去非DLNA协议定义的AttributeList
     */
    public void removeNonDlnaAddtionInfo() {
        // Removal goes through the iterator so the list can change while it is walked; only the
        // five names listed below survive.
        Iterator<Attribute> it = additionalInfo.iterator();
        String[] dlnaLabelArr =
            {DLNA_ORG_PN, DLNA_ORG_OP, DLNA_ORG_PS, DLNA_ORG_CI, DLNA_ORG_FLAGS};

        while (it.hasNext()) {
            Attribute attribute = it.next();
            if (!ObjectUtils.containsElement(dlnaLabelArr, attribute.getName())) {
                it.remove();
            }
        }
    }

    public void setContentFormat(String contentFormat) {
        this.contentFormat = contentFormat;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    @Override
    public String toString() {
        // The fourth part comes only from the attribute list; addtionalStr is not used here.
        if (protocol == null || network == null || contentFormat == null) {
            return null;
        }

        StringBuilder result = new StringBuilder();
        result.append(protocol);
        result.append(SPLIT_CHAR);
        result.append(network);
        result.append(SPLIT_CHAR);
        result.append(contentFormat);
        result.append(SPLIT_CHAR);

        if (additionalInfo.isEmpty()) {
            result.append("*");
        } else {
            for (Attribute attribute : additionalInfo) {
                result.append(attribute.getName());
                result.append(EQUAL_CHAR);
                result.append(attribute.getValue());
                result.append(DLNA_SPLIT_CHAR);
            }

            // Drops the ';' after the last pair. Example: "http-get", "*", "video/mp4" with
            // DLNA.ORG_PN=AVC and DLNA.ORG_OP=01 gives
            // "http-get:*:video/mp4:DLNA.ORG_PN=AVC;DLNA.ORG_OP=01"; an empty list gives
            // "...:video/mp4:*".
            result.deleteCharAt(result.length() - 1);
        }

        return result.toString();
    }
}
