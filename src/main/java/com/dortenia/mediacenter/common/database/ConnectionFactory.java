/*
 * Hands out JDBC connections from one data source that is built on first use, shared by the whole
 * process and aimed at a fixed SQLite database file. getConnection builds it under a class lock
 * and reuses it afterwards; destroy drops the reference so the next call builds a new one.
 */
package com.dortenia.mediacenter.common.database;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * 数据库连接工厂
 */
public final class ConnectionFactory
{
    
    /**
     * 创建数据库
     */
    public static final String DATABASE_CREATE = "create";
    
    /**
     * 卸载数据库
     */
    public static final String DATABASE_SHUTDOWN = "shutdown";
    
    /**
     * 数据库名称
     */
    public static final String DEFAULT_DATABASE_NAME = "/data/data/com.dortenia.mediacenter/medialibrary.db";
    
    /**
     * 数据源
     */
    private static volatile DataSource dataSource;
    
    /**
     * 创建数据源
     * 
     * @return 数据源
     */
    private static DataSource createDataSource()
    {
        return createSQLiteDataSource();
    }
    
    /**
     * 创建数据源
     * 
     * @return 数据源
     */
    private static DataSource createSQLiteDataSource()
    {
        SQLiteDataSource ds = new SQLiteDataSource();
        // Replaces the URL set by the SQLiteDataSource constructor with one built from the fixed
        // file path.
        ds.setDatabaseName(DEFAULT_DATABASE_NAME);
        
        return ds;
    }
    
    /**
     * 销毁数据源
     */
    public static void destroy()
    {
        if (dataSource != null)
        {
            // Only the reference is cleared; nothing is closed here.
            dataSource = null;
        }
        
    }
    
    /**
     * 接口，获取连接
     * 
     * @return 数据库连接
     * @throws SQLException 异常
     */
    public static Connection getConnection() throws SQLException
    {
        DataSource ds = dataSource;
        if (ds == null)
        {
            synchronized (ConnectionFactory.class)
            {
                // Read again under the lock so that a thread which waited does not build a second
                // data source after another thread already set one.
                ds = dataSource;
                if (ds == null)
                {
                    ds = createDataSource();
                    dataSource = ds;
                }
            }
        }
        // Through DriverManagerDataSource each call opens a new connection, which the caller must
        // close.
        return ds.getConnection();
    }
    
    @Override
    protected void finalize() throws Throwable
    {
        destroy();
        super.finalize();
    }
    
}
