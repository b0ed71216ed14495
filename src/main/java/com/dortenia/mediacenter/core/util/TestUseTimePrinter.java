/*
 * Prints the milliseconds elapsed between calls using a shared static timestamp and counter; each
 * print restarts the clock, and start() resets both.
 */
package com.dortenia.mediacenter.core.util;

public class TestUseTimePrinter {

    /**
     * Before start() is called this is 0, so a first print shows milliseconds since the epoch.
     */
    private static long t;
    private static int i;
    public static void print() {
        i++;
        System.out.println("===========Execute [" + i + "] used time: " + (System.currentTimeMillis() - t));
        t = System.currentTimeMillis();
    }
    public static void start() {
        i = 0;
        t = System.currentTimeMillis();
    }

    public static void print(String info){
        i++;
        System.out.println("===========Execute [" + info + "] used time: " + (System.currentTimeMillis() - t));
        t = System.currentTimeMillis();
    }
}
