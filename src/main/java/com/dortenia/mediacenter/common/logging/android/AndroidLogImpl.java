/*
 * Sends log messages to the Android system log, tagged with the caller's simple class name, and
 * drops any message whose level is below one threshold shared by every instance.
 */
package com.dortenia.mediacenter.common.logging.android;

import com.dortenia.mediacenter.common.logging.Log;

/**
 * Android日志打印实现类
 * 
 */
public class AndroidLogImpl implements Log
{
    
    /**
     * This field is shared by all instances, so setDebugLevel changes filtering for every logger
     * at once. It is compared against the android.util.Log priority constants: for example, WARN
     * lets warn and error through but blocks debug.
     */
    private static int debugLevel = android.util.Log.DEBUG;
    
    private String TAG = "";
    
    /**
     * Uses the simple name only, so two classes with the same name in different packages share one
     * tag.
     */
    public AndroidLogImpl(Class clazz)
    {
        TAG = clazz.getSimpleName();
    }
    
    public static void setDebugLevel(int debugLevel)
    {
        AndroidLogImpl.debugLevel = debugLevel;
    }
    
    @Override
    public void debug(String log)
    {
        if (debugLevel <= android.util.Log.DEBUG)
        {
            android.util.Log.d(TAG, log);
        }
    }
    
    @Override
    public void error(String log, Throwable t)
    {
        if (debugLevel <= android.util.Log.ERROR)
        {
            android.util.Log.e(TAG, log, t);
        }
    }
    
    @Override
    public boolean isDebugEnabled()
    {
        // True for DEBUG and lower levels such as VERBOSE.
        if (debugLevel <= android.util.Log.DEBUG)
        {
            return true;
        }
        
        return false;
    }
    
    @Override
    public void warn(String log)
    {
        if (debugLevel <= android.util.Log.WARN)
        {
            android.util.Log.w(TAG, log);
        }
    }
    
    @Override
    public void error(String log)
    {
        if (debugLevel <= android.util.Log.ERROR)
        {
            android.util.Log.e(TAG, log);
        }
    }
}
