/*
 * Holds a DLNA protocolInfo string as node attributes and rebuilds it. The parsing constructor
 * splits the text on colons into a protocol, a MIME type and a semicolon-separated list of
 * name=value DLNA parameters, and stores each part as its own attribute. getProtocolInfo joins the
 * protocol, the MIME type and up to four known DLNA parameters back into one string. The suffix
 * and resource-type accessors read and write the DLNA.ORG_PN attribute.
 */
package com.dortenia.mediacenter.core.dlna.service.contentdirectory.object;

import com.dortenia.mediacenter.common.util.StringUtils;
import com.dortenia.mediacenter.core.xml.Node;

/**
 * ProtocolInfo属性节点
 */
public class ProtocolInfoFakeNode extends Node
{
    
    /** 冒号 */
    public static final String SPLIT_CHAR = ":";
    
    /** DLNA中间的;号 */
    public static final String DLNA_SPLIT_CHAR = ";";
    
    /** DLNA中间的等于号 */
    public static final String EQUAL_CHAR = "=";
    
    /** 协议 */
    public static final String PROTOCOL = "PROTOCOL";
    
    /** MIME类型 */
    public static final String MIME = "mime";
    
    /** DLNA命令 */
    public static final String DLNA_ORG_PN = "DLNA.ORG_PN";
    
    /** DLNA命令 */
    public static final String DLNA_ORG_OP = "DLNA.ORG_OP";
    
    /** DLNA命令 */
    public static final String DLNA_ORG_CI = "DLNA.ORG_CI";
    
    /** DLNA命令 */
    public static final String DLNA_ORG_FLAGS = "DLNA.ORG_FLAGS";
    
    public ProtocolInfoFakeNode()
    {
        // These defaults rebuild as "http-get:*:*:DLNA.ORG_CI=0". The parsing constructor sets
        // none of them, so any segment missing from its input stays unset.
        this.setAttribute(PROTOCOL, "http-get:*");
        this.setAttribute(MIME, "*");
        this.setAttribute(DLNA_ORG_CI, "0");
    }
    
    /**
     * Parses a three-segment string, so only the protocol "*:*" and the MIME "image/jpeg" are set,
     * then prints what getProtocolInfo rebuilds from them.
     */
    public static void main(String[] args)
    {
        ProtocolInfoFakeNode node = new ProtocolInfoFakeNode("*:*:image/jpeg");
        System.out.println(node.getProtocolInfo());
    }
    
    public ProtocolInfoFakeNode(String protocolInfo)
    {
        parseProtocolInfo(protocolInfo);
    }
    
    private void parseProtocolInfo(String protocolInfo)
    {
        // Empty or missing input leaves the node with no attributes.
        if (!StringUtils.hasLength(protocolInfo))
        {
            return;
        }
        // Example: "http-get:*:video/mp4:DLNA.ORG_PN=AVC;DLNA.ORG_OP=01" splits into four
        // segments. Only indexes 0 to 3 are read, so any text after a fourth colon is ignored.
        String[] values = protocolInfo.split(SPLIT_CHAR);
        
        // 协议部分由前两段组成，比如http-get:*
        if (values.length >= 2)
        {
            // The protocol itself contains a colon, so segments 0 and 1 are rejoined: "http-get"
            // and "*" give "http-get:*".
            this.setAttribute(PROTOCOL, values[0] + SPLIT_CHAR
                + values[1]);
        }
        
        // mime形式
        if (values.length >= 3)
        {
            this.setAttribute(MIME, values[2]);
        }
        // dlna部分还可能包含一些限制的信息等等
        if (values.length >= 4)
        {
            // 支持分号形式的命令
            String[] dlnaSegs = values[3].split(DLNA_SPLIT_CHAR);
            for (String dlnaCmd : dlnaSegs)
            {
                // 如果有等于号
                String[] dlnaCmdSegs = dlnaCmd.split(EQUAL_CHAR);
                // Only pairs with exactly one equals sign are kept, so a segment like "FLAG" or
                // "A=B=C" is skipped. Any key is stored, not only the four constants, but
                // getProtocolInfo outputs just those four.
                if (dlnaCmdSegs.length == 2)
                {
                    this.setAttribute(dlnaCmdSegs[0], dlnaCmdSegs[1]);
                }
            }
        }
        
    }
    
    /**
     * get mime type
     * @return String 节点的mime
     */
    public String getMIME()
    {
        return this.getAttributeValue(MIME);
    }
    
    /**
     * get protocol type
     * @return String 节点的协议
     */
    public String getProtocol()
    {
        return this.getAttributeValue(PROTOCOL);
    }
    
    /**
     * @return String 生成ProtocolInfo
     */
    public String getProtocolInfo()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(getAttributeValue(PROTOCOL));
        sb.append(SPLIT_CHAR);
        sb.append(getAttributeValue(MIME));
        // 是否已经添加了DLNA命令
        boolean addPN = false;
        if (StringUtils.hasLength(getAttributeValue(DLNA_ORG_PN)))
        {
            sb.append(SPLIT_CHAR);
            sb.append(DLNA_ORG_PN + EQUAL_CHAR
                + getAttributeValue(DLNA_ORG_PN));
            addPN = true;
        }
        if (StringUtils.hasLength(getAttributeValue(DLNA_ORG_OP)))
        {
            // addPN records whether any DLNA parameter has been written yet. The first one follows
            // the MIME type with a colon and later ones use a semicolon, so PN=AVC and CI=0 give
            // ":DLNA.ORG_PN=AVC;DLNA.ORG_CI=0". Parameters are always emitted in the order PN, OP,
            // CI, FLAGS, whatever order they were parsed in.
            sb.append(addPN ? DLNA_SPLIT_CHAR : SPLIT_CHAR);
            sb.append(DLNA_ORG_OP + EQUAL_CHAR
                + getAttributeValue(DLNA_ORG_OP));
            addPN = true;
        }
        if (StringUtils.hasLength(getAttributeValue(DLNA_ORG_CI)))
        {
            sb.append(addPN ? DLNA_SPLIT_CHAR : SPLIT_CHAR);
            sb.append(DLNA_ORG_CI + EQUAL_CHAR
                + getAttributeValue(DLNA_ORG_CI));
            addPN = true;
        }
        if (StringUtils.hasLength(getAttributeValue(DLNA_ORG_FLAGS)))
        {
            sb.append(addPN ? DLNA_SPLIT_CHAR : SPLIT_CHAR);
            sb.append(DLNA_ORG_FLAGS + EQUAL_CHAR
                + getAttributeValue(DLNA_ORG_FLAGS));
        }
        return sb.toString();
    }
    
    public String getResourceType()
    {
        return getAttributeValue(DLNA_ORG_PN);
    }
    
    /**
     * 获取后缀名
     * @return 小写的后缀名
     */
    public String getSuffix()
    {
        // The lowercase extension is taken from DLNA.ORG_PN before its first hyphen, so "ABC-DEF"
        // gives "abc". Otherwise it is the MIME subtype: "image/jpeg" gives "jpeg", a MIME with no
        // slash is used whole, and a "*" subtype gives an empty string.
        String reType = getAttributeValue(DLNA_ORG_PN);
        String result;
        if (reType != null && reType.indexOf("-") != -1)
        {
            // 取DLNA.ORG_PN中"-"前面的部分
            result = reType.substring(0, reType.indexOf("-"));
        }
        else
        {
            String mime = getAttributeValue(MIME);
            result = mime.substring(mime.indexOf("/") + 1);
            result = "*".equals(result) ? ""
                : result;
        }
        return result.toLowerCase();
    }
    
    /**
     * @param value String
     */
    public void setMIME(String value)
    {
        this.setAttribute(MIME, value);
    }
    
    /**
     * @param value String
     */
    public void setProtocol(String value)
    {
        this.setAttribute(PROTOCOL, value);
    }
    
    /**
     * @param type String
     */
    public void setResourceType(String type)
    {
        // setSuffix also writes this attribute, in uppercase, so getSuffix and getResourceType
        // read back whatever either setter stored.
        this.setAttribute(DLNA_ORG_PN, type);
    }
    
    /**
     * 设置后缀名
     * @param suffix
     */
    public void setSuffix(String suffix)
    {
        // 资源类型是大写
        this.setAttribute(DLNA_ORG_PN, suffix.toUpperCase());
    }
}
