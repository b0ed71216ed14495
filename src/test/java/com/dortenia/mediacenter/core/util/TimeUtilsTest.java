package com.dortenia.mediacenter.core.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeUtilsTest {

    @Test
    public void playerTimesConvertBothWays() {
        assertEquals("01:02:05", TimeUtils.convertToRealTime(3725999));
        assertEquals("26:00:00", TimeUtils.convertToRealTime(26 * 3600 * 1000));
        assertEquals(3725000, TimeUtils.convertRealTimeToInt("1:02:05"));
        assertEquals(62500, TimeUtils.convertRealTimeToInt("0:01:02.500"));
        assertEquals(0, TimeUtils.convertRealTimeToInt("NOT_IMPLEMENTED"));
        assertEquals(0, TimeUtils.convertRealTimeToInt(null));
    }
}
