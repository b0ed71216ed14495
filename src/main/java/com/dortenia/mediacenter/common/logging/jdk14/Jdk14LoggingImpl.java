/*
 * Maps the Log calls onto a java.util.logging Logger named by the class's fully qualified name, so
 * level settings for its package apply. Debug goes out at FINE, warn at WARNING and both error
 * forms at SEVERE.
 */
package com.dortenia.mediacenter.common.logging.jdk14;

import com.dortenia.mediacenter.common.logging.Log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Java日志打印实现
 * 
 */
public class Jdk14LoggingImpl implements Log
{
    private Logger log;
    
    public Jdk14LoggingImpl(Class clazz)
    {
        this.log = Logger.getLogger(clazz.getName());
    }
    
    @Override
    public void debug(String message)
    {
        this.log.log(Level.FINE, message);
    }
    
    @Override
    public void error(String message, Throwable t)
    {
        this.log.log(Level.SEVERE, message, t);
    }
    
    @Override
    public boolean isDebugEnabled()
    {
        // Asks the Logger rather than keeping a local flag, so the answer follows the level
        // configuration at runtime.
        return this.log.isLoggable(Level.FINE);
    }
    
    @Override
    public void warn(String message)
    {
        this.log.log(Level.WARNING, message);
    }
    
    @Override
    public void error(String message)
    {
        this.log.log(Level.SEVERE, message);
    }
}
