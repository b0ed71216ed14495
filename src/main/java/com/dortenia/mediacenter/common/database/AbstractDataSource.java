package com.dortenia.mediacenter.common.database;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * 抽象DataSource：子类只需提供连接，日志写入logger
 */
public abstract class AbstractDataSource implements DataSource
{
    protected final Log logger = LogFactory.getLog(getClass());
    
    /**
     * 0: the driver's own timeout applies.
     */
    @Override
    public int getLoginTimeout() throws SQLException
    {
        return 0;
    }
    
    @Override
    public void setLoginTimeout(int timeout) throws SQLException
    {
        throw new UnsupportedOperationException("setLoginTimeout");
    }
    
    /**
     * Logging goes to logger, so there is no log writer.
     */
    @Override
    public PrintWriter getLogWriter()
    {
        return null;
    }
    
    @Override
    public void setLogWriter(PrintWriter pw) throws SQLException
    {
        throw new UnsupportedOperationException("setLogWriter");
    }
    
    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException("getParentLogger");
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        if (iface.isInstance(this))
        {
            return (T)this;
        }
        throw new SQLException("DataSource of type [" + getClass().getName()
            + "] cannot be unwrapped as [" + iface.getName() + "]");
    }
    
    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        return iface.isInstance(this);
    }
}
