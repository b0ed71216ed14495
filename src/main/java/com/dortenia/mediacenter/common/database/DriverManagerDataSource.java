package com.dortenia.mediacenter.common.database;

import com.dortenia.mediacenter.common.util.Assert;
import com.dortenia.mediacenter.common.util.ClassUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * 基于DriverManager的DataSource实现
 */
public class DriverManagerDataSource extends AbstractDriverBasedDataSource
{
    
    /**
     * 无参构造函数
     */
    public DriverManagerDataSource()
    {
    }
    
    /**
     * 使用URL初始化 
     * 
     * @param url URL 
     */
    public DriverManagerDataSource(String url)
    {
        // Constructors without a driver class name depend on a driver already registered with
        // DriverManager.
        setUrl(url);
    }
    
    /**
     * 使用url,username和password初始化 
     * 
     * @param url URL 
     * @param username 用户名 
     * @param password 密码
     */
    public DriverManagerDataSource(String url, String username, String password)
    {
        setUrl(url);
        setUsername(username);
        setPassword(password);
    }
    
    /**
     * 使用url和connectionProperties初始化
     * 
     * @param url URL 
     * @param connectionProperties 连接属性
     */
    public DriverManagerDataSource(String url, Properties connectionProperties)
    {
        setUrl(url);
        setConnectionProperties(connectionProperties);
    }
    
    /**
     * 使用driver class name,url,username和password初始化
     * 
     * @param driverClassName driver class name
     * @param url URL
     * @param username 用户名
     * @param password 密码
     */
    public DriverManagerDataSource(String driverClassName, String url, String username, String password)
    {
        // The driver class is loaded first, so a bad driver name fails before any other property
        // is set.
        setDriverClassName(driverClassName);
        setUrl(url);
        setUsername(username);
        setPassword(password);
    }
    
    /**
     * The url is read on every call, so a later setUrl affects only connections opened afterwards.
     */
    @Override
    protected Connection getConnectionFromDriver(Properties props) throws SQLException
    {
        String url = getUrl();
        if (logger.isDebugEnabled())
        {
            // The debug check avoids building the message string when debug logging is off.
            logger.debug("Creating new JDBC DriverManager Connection to [" + url + "]");
        }
        return getConnectionFromDriverManager(url, props);
    }
    
    /**
     * 根据URL和属性从DriverManager中获取连接
     * 
     * @param url URL
     * @param props 属性
     * @return Connection
     * @throws SQLException SQLException 
     */
    protected Connection getConnectionFromDriverManager(String url, Properties props)
        throws SQLException
    {
        return DriverManager.getConnection(url, props);
    }
    
    /**
     * 设置driver class name
     * 
     * @param driverClassName driver class name
     */
    public void setDriverClassName(String driverClassName)
    {
        // The name is only used to load and initialise the driver class; it is not stored.
        Assert.hasText(driverClassName, "Property 'driverClassName' must not be empty");
        String driverClassNameToUse = driverClassName.trim();
        try
        {
            // 加载class
            Class.forName(driverClassNameToUse, true, ClassUtils.getDefaultClassLoader());
        }
        catch (ClassNotFoundException ex)
        {
            // ClassNotFoundException is rethrown unchecked, and initCause keeps the original
            // exception as the cause.
            IllegalStateException ise =
                new IllegalStateException("Could not load JDBC driver class ["
                    + driverClassNameToUse + "]");
            ise.initCause(ex);
            throw ise;
        }
    }
}
