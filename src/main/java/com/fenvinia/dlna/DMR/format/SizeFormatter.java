/*
 * Turns a byte count into short text: under 1024 it is the count plus "B", otherwise it is divided
 * by 1024 per step to K, M or G, with two decimals.
 */
package com.fenvinia.dlna.DMR.format;

import java.text.DecimalFormat;

public class SizeFormatter {

    public static String formatSize(long size) {

        String str = "";
        DecimalFormat decimalFormat = new DecimalFormat("########.00");

        // For example, 1536 gives 1536/1024f = 1.5, which is under 1024, so "1.50K"; 500 stays
        // "500B".
        if(size >= 1024){
            float fSize = size/1024f;
            if(fSize >= 1024){
                float fISize = fSize/1024;
                if (fISize >= 1024){
                    return str + decimalFormat.format(fISize/1024f) + "G";
                }
                return str + decimalFormat.format(fISize) + "M";
            }
            return str + decimalFormat.format(fSize)+"K";
        }
        return str + size + "B";
    }
}
