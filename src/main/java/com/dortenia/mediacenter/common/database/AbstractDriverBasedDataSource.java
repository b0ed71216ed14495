package com.dortenia.mediacenter.common.database;

import com.dortenia.mediacenter.common.util.Assert;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * 抽象的基于驱动的DataSource
 */
public abstract class AbstractDriverBasedDataSource extends AbstractDataSource
{
    
    /**
     * 连接属性
     */
    private Properties connectionProperties;
    
    /**
     * 密码
     */
    private String password;
    
    /**
     * URL
     */
    private String url;
    
    /**
     * 用户名
     */
    private String username;
    
    @Override
    public Connection getConnection() throws SQLException
    {
        return getConnectionFromDriver(getUsername(), getPassword());
    }
    
    /**
     * 从驱动中获取连接
     * 
     * @param username 用户名
     * @param password 密码
     * @return Connection
     * @throws SQLException SQLException
     */
    protected Connection getConnectionFromDriver(String username, String password)
        throws SQLException
    {
        // 设置属性 
        Properties mergedProps = new Properties(getConnectionProperties());
        
        // The configured properties become defaults of mergedProps rather than being copied, so
        // setting user or password here never changes the shared properties. A null
        // connectionProperties just means no defaults.
        if (username != null)
        {
            // A null username leaves any "user" entry from connectionProperties in effect; the
            // same applies to password below.
            mergedProps.setProperty("user", username);
        }
        
        if (password != null)
        {
            mergedProps.setProperty("password", password);
        }
        
        // 从驱动中获取连接
        return getConnectionFromDriver(mergedProps);
    }
    
    /**
     * 从驱动中获取连接
     * 
     * @param props 属性 
     * @return Connection
     * @throws SQLException SQLException
     */
    protected abstract Connection getConnectionFromDriver(Properties props) throws SQLException;
    
    /**
     * @return the connectionProperties
     */
    public Properties getConnectionProperties()
    {
        return connectionProperties;
    }
    
    /**
     * @return the password
     */
    public String getPassword()
    {
        return password;
    }
    
    /**
     * @return the url
     */
    public String getUrl()
    {
        return url;
    }
    
    /**
     * @return the username
     */
    public String getUsername()
    {
        return username;
    }
    
    /**
     * @param connectionProperties the connectionProperties to set
     */
    public void setConnectionProperties(Properties connectionProperties)
    {
        this.connectionProperties = connectionProperties;
    }
    
    /**
     * @param password the password to set
     */
    public void setPassword(String password)
    {
        this.password = password;
    }
    
    /**
     * @param url the url to set
     */
    public void setUrl(String url)
    {
        Assert.hasText(url, "Property 'url' must not be empty");
        // Stored trimmed, so surrounding spaces never reach the driver.
        this.url = url.trim();
    }
    
    /**
     * @param username the username to set
     */
    public void setUsername(String username)
    {
        this.username = username;
    }
    
    @Override
    public Connection getConnection(String username, String password) throws SQLException
    {
        // Explicit credentials override the configured ones only when they are non-null.
        return getConnectionFromDriver(username, password);
    }
    
}
