package com.dortenia.mediacenter.common.logging;

/**
 * 日志接口，由Android日志和Java日志两种实现
 * 
 */
public interface Log
{
    void debug(String message);
    
    void warn(String message);
    
    void error(String message);
    
    void error(String message, Throwable t);
    
    boolean isDebugEnabled();
}
