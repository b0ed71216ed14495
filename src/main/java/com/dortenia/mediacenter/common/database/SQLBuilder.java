package com.dortenia.mediacenter.common.database;

import com.dortenia.mediacenter.common.database.impl.DefaultRowCallback;

import java.util.LinkedList;
import java.util.List;

/**
 * SQL语句构造器
 */
public class SQLBuilder
{
    
    /**
     * 参数列表
     */
    private List<Object> arguments = new LinkedList<Object>();
    
    /**
     * 记录处理器
     */
    private RowCallback rowCallback = null;
    
    /**
     * SQL语句
     */
    private String sql;
    
    /**
     * @return the arguments
     */
    public List<Object> getArguments()
    {
        // Returns the live list, so changes made through it change this builder's arguments.
        return arguments;
    }
    
    /**
     * 取得记录处理器
     * 
     * @return 默认的记录处理器
     */
    public RowCallback getRowCallback()
    {
        // Created on first use, so this never returns null; setRowCallback(null) falls back to the
        // default again.
        if (rowCallback == null)
        {
            rowCallback = new DefaultRowCallback();
        }
        return rowCallback;
    }
    
    /**
     * @return the sql
     */
    public String getSql()
    {
        return sql;
    }
    
    /**
     * 重置SQL构造器
     */
    public void reset()
    {
        // The sql is kept; only the arguments and callback are cleared. For example, after reset
        // the same statement can be run again with new setXxx calls.
        rowCallback = null;
        arguments.clear();
    }
    
    /**
     * 设置参数
     * 
     * @param x BigDecimal
     * @return SQLBuilder
     */
    public SQLBuilder setBigDecimal(java.math.BigDecimal x)
    {
        arguments.add(x);
        return this;
    }
    
    /**
     * 设置参数
     * 
     * @param x Blob
     * @return SQLBuilder
     */
    public SQLBuilder setBlob(java.sql.Blob x)
    {
        arguments.add(x);
        return this;
    }
    
    /**
     * 设置参数
     * 
     * @param x Boolean
     * @return SQLBuilder
     */
    public SQLBuilder setBoolean(Boolean x)
    {
        arguments.add(x);
        return this;
    }
    
    /**
     * 设置参数
     * 
     * @param x byte
     * @return SQLBuilder
     */
    public SQLBuilder setByte(byte x)
    {
        // The primitive is boxed to Byte; setInt likewise stores an Integer.
        arguments.add(x);
        return this;
    }
    
    /**
     * 设置参数
     * 
     * @param x byte[]
     * @return SQLBuilder
     */
    public SQLBuilder setBytes(byte x[])
    {
        // The array is stored by reference, so later changes to it are seen when the statement
        // runs.
        arguments.add(x);
        return this;
    }
    
    /**
     * 设置参数
     * 
     * @param x Clob
     * @return SQLBuilder
     */
    public SQLBuilder setClob(java.sql.Clob x)
    {
        arguments.add(x);
        return this;
    }
    
    /**
     * 设置参数
     * 
     * @param x Date
     * @return SQLBuilder
     */
    public SQLBuilder setDate(java.util.Date x)
    {
        // Takes java.util.Date, so java.sql date types are accepted as subclasses.
        arguments.add(x);
        return this;
    }
    
    /**
     * 设置参数
     * 
     * @param x Double
     * @return SQLBuilder
     */
    public SQLBuilder setDouble(Double x)
    {
        arguments.add(x);
        return this;
    }
    
    /**
     * 设置参数
     * 
     * @param x Float
     * @return SQLBuilder
     */
    public SQLBuilder setFloat(Float x)
    {
        arguments.add(x);
        return this;
    }
    
    /**
     * 设置参数
     * 
     * @param x int
     * @return SQLBuilder
     */
    public SQLBuilder setInt(int x)
    {
        arguments.add(x);
        return this;
    }
    
    /**
     * 设置参数
     * 
     * @param x Integer
     * @return SQLBuilder
     */
    public SQLBuilder setInteger(Integer x)
    {
        arguments.add(x);
        return this;
    }
    
    /**
     * 设置参数
     * 
     * @param x Long
     * @return SQLBuilder
     */
    public SQLBuilder setLong(Long x)
    {
        arguments.add(x);
        return this;
    }
    
    /**
     * 设置参数
     * 
     * @param x Object
     * @return SQLBuilder
     */
    public SQLBuilder setObject(Object x)
    {
        // Arguments keep the order in which the setters are called, and null values are stored as
        // given.
        arguments.add(x);
        return this;
    }
    
    /**
     * 设置记录处理器
     * 
     * @param rowCallback 记录处理器
     * @return SQLBuilder
     */
    public SQLBuilder setRowCallback(RowCallback rowCallback)
    {
        this.rowCallback = rowCallback;
        return this;
    }
    
    /**
     * 设置SQL语句
     * 
     * @param sql SQL语句
     * @return SQLBuilder
     */
    public SQLBuilder setSql(String sql)
    {
        this.sql = sql;
        return this;
    }
    
    /**
     * 设置参数
     * 
     * @param x String
     * @return SQLBuilder
     */
    public SQLBuilder setString(String x)
    {
        arguments.add(x);
        return this;
    }
}
