/*
 * Small byte helpers that render byte arrays as text and turn a boolean into a byte.
 */
package com.dortenia.mediacenter.common.util;

/**
 * 字节相关操作类
 * 
 */
public class ByteUtils
{
    /**
     * 把字节数组按逆序逐个拼接为字符串 (低位先显示)
     * 
     * @param b 字节数组(输入)
     * @return 拼接后的字符串(输出)
     */
    public static String convertByteToBin(byte[] b)
    {
        StringBuilder result = new StringBuilder();
        // Walks from the last index down and appends each byte's signed decimal value with no
        // separator, so {1, -2} gives "-21".
        for (int i = b.length - 1; i >= 0; i--)
        {
            result.append(b[i]);
        }
        
        return result.toString();
    }
    
    /**
     * 将字节转为16进制字符串
     * 
     * @param b 字节数组
     * @return 16进制字符串
     */
    public static String convertByteToHex(byte[] b)
    {
        int hex = 0;
        for (int i = 0; i < b.length; i++)
        {
            int temp = b[i] << i;
            hex |= temp;
        }
        
        // Integer.toHexString treats the combined int as unsigned, so a negative result becomes
        // eight hex digits.
        String hexString = Integer.toHexString(hex).toUpperCase();
        /** 把位数不足的0补齐 */
        hexString = StringUtils.lpad(hexString, "0", b.length / 4);
        return hexString;
    }
    
    /**
     * 把布尔值转为字节值
     * 
     * @param bool 布尔值
     * @return 字节值,真(1),假(0)
     */
    public static byte convertBoolToByte(boolean bool)
    {
        return (byte)(bool == true ? 1 : 0);
    }
}
