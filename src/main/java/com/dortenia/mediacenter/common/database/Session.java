package com.dortenia.mediacenter.common.database;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Holds at most one connection, opened lazily. The transaction methods throw RuntimeException
 * until openConnection has been called.
 */
public class Session
{
    private Connection connection;
    
    /**
     * 开启事务
     * 
     * @throws SQLException
     */
    public void beginTransaction() throws SQLException
    {
        if(this.connection == null)
            throw new RuntimeException("Call openConnection method before call beginTransaction. ");
        // endTransaction commits and turns auto-commit back on, so later statements on
        // this session are no longer in a transaction.
        this.connection.setAutoCommit(false);
    }
    
    /**
     * 关闭链接 
     * 
     * @throws SQLException
     */
    public void close() throws SQLException
    {
        // The reference is cleared after close, so openConnection afterwards opens a new
        // connection.
        if(this.connection != null)
        {
            try
            {
                this.connection.close();
            }
            finally
            {
                this.connection = null;
            }
        }
    }
    
    /**
     * 结束事务
     * 
     * @throws SQLException
     */
    public void endTransaction() throws SQLException
    {
        if(this.connection == null)
            throw new RuntimeException("Call openConnection method before call endTransaction. ");
        this.connection.commit();
        this.connection.setAutoCommit(true);
    }
    
    /**
     * 打开连接
     * 
     * @return Connection
     * @throws SQLException
     */
    public Connection openConnection() throws SQLException
    {
        if(this.connection == null)
        {
            this.connection = ConnectionFactory.getConnection();
        }
        return this.connection;
    }
    
    /**
     * 回滚事务 
     * 
     * @throws SQLException
     */
    public void rollbackTransaction() throws SQLException
    {
        if(this.connection == null)
            throw new RuntimeException("Call openConnection method before call rollbackTransaction. ");
        this.connection.rollback();
        this.connection.setAutoCommit(true);
    }
}
