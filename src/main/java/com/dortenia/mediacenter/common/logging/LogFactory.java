package com.dortenia.mediacenter.common.logging;

import com.dortenia.mediacenter.common.logging.android.AndroidLogImpl;
import com.dortenia.mediacenter.common.logging.jdk14.Jdk14LoggingImpl;

/**
 * 日志工厂：在Android上返回Android日志，否则返回Java日志
 * 
 */
public final class LogFactory
{
    /**
     * True when the Android log class can be loaded, i.e. on a device (or under Robolectric).
     */
    private static final boolean ANDROID_LOG = isAndroidLogPresent();
    
    private LogFactory()
    {
    }
    
    private static boolean isAndroidLogPresent()
    {
        try
        {
            Class.forName("android.util.Log");
            return true;
        }
        catch (Throwable t)
        {
            return false;
        }
    }
    
    /**
     * 取得日志对象
     * 
     * @param clazz 使用日志的类，其简单类名作为Android日志的TAG
     * @return 日志对象
     */
    public static Log getLog(Class clazz)
    {
        if (ANDROID_LOG)
        {
            return new AndroidLogImpl(clazz);
        }
        return new Jdk14LoggingImpl(clazz);
    }
}
